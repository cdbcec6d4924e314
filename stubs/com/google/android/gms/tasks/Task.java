/*
 * Stand-in for Play services Tasks' Task: an already completed task, holding a result or the exception
 * it failed with. Listeners are called later on the activity's (main) thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;

public class Task<T> {
	private final T result;
	private final Exception exception;

	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
		if (exceptionType.isInstance(exception))
			throw exceptionType.cast(exception);
		if (exception != null)
			throw new IllegalStateException(exception);
		return result;
	}

	public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
		new Handler(activity.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}
}
