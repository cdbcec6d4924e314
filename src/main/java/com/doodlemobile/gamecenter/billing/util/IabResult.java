package com.doodlemobile.gamecenter.billing.util;

/**
 * The outcome of a billing operation: a response code (0 is success; the billing service's codes
 * are positive, IabHelper's own are negative) and a message for the log.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
