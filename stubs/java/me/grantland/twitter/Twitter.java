// Stand-in for the me.grantland Twitter library's Twitter, which can't be had here: there
// is no Twitter sign-in, so authorize answers onCancel on the UI thread.
package me.grantland.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Twitter {
	public interface DialogListener {
		void onComplete(String accessKey, String accessSecret);

		void onError(TwitterError e);

		void onCancel();
	}

	public Twitter(String consumerKey, String consumerSecret) {
	}

	public void authorize(Activity activity, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
