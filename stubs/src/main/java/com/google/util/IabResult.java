package com.google.util;

/*
 * Stand-in for the in-app billing helper's result: a response code (0 = success; the app reads
 * -1005 as "cancelled by the user") and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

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

	@Override
	public String toString() {
		return "response " + mResponse + ": " + mMessage;
	}
}
