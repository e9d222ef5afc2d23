// Stand-in for the TrivialDrive helper's IabResult, which can't be had here. Its text never
// holds the response code (the app reads a "7" in it as "already owned").
package com.android.trivialdrivesample.util;

public class IabResult {
	static final int OK = 0;
	static final int ERROR = -1;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + message;
	}
}
