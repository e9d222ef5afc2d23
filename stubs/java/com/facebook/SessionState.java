// Stand-in for the Facebook SDK's SessionState, which can't be had here.
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	/**
	 * No OPENED_TOKEN_UPDATED here; in the Facebook SDK, isOpened also holds for it.
	 */
	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
