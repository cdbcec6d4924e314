/* Stand-in for the Facebook SDK's FacebookSdk: nothing here needs setting up, so initializing only logs. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
	}
}
