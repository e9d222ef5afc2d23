// Stand-in for the Facebook SDK's Session, which can't be had here: there is no Facebook
// sign-in, so a session never opens. openForRead hands the activity a cancelled login
// result (its onActivityResult, on the UI thread), and the session's onActivityResult then
// closes it as CLOSED_LOGIN_FAILED.
package com.facebook;

import java.lang.reflect.Method;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private boolean opening;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static final class OpenRequest {
		final Activity activity;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	/**
	 * Shows no login, unlike the SDK, which starts the Facebook login flow; the activity just
	 * receives a cancelled result back.
	 */
	public void openForRead(final OpenRequest openRequest) {
		state = SessionState.OPENING;
		opening = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(openRequest.activity, DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Any matching result closes the session as CLOSED_LOGIN_FAILED, whatever resultCode says, and
	 * no StatusCallback is called, unlike the SDK.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (!opening || requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE)
			return false;
		opening = false;
		state = SessionState.CLOSED_LOGIN_FAILED;
		return true;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}
}
