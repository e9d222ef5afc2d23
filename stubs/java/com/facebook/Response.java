// Stand-in for the Facebook SDK's Response, which can't be had here: nothing is ever
// posted, so a response carries nothing, and no error.
package com.facebook;

public class Response {
	public FacebookRequestError getError() {
		return null;
	}
}
