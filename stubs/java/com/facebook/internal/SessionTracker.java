// Stand-in for the Facebook SDK's internal SessionTracker, which can't be had here: it just
// holds a session (or, without one, answers the active session).
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {
	private Session session;

	/**
	 * The callback and startTracking are ignored; the Facebook SDK's tracker reports session
	 * changes to the callback.
	 */
	public SessionTracker(Context context, Session.StatusCallback callback, Session session, boolean startTracking) {
		this.session = session;
	}

	public Session getSession() {
		return session != null ? session : Session.getActiveSession();
	}

	public void setSession(Session newSession) {
		session = newSession;
	}
}
