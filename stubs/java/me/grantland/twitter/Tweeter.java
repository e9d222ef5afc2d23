// Stand-in for the me.grantland Twitter library's Tweeter, which can't be had here: nothing
// is posted, so an upload answers UploadFailed on the UI thread.
package me.grantland.twitter;

import android.os.Handler;
import android.os.Looper;

public class Tweeter {
	public interface TwitterUploadDelegate {
		void UploadSuccessFully();

		void UploadFailed();
	}

	public Tweeter(String accessKey, String accessSecret, String consumerKey, String consumerSecret) {
	}

	public void UpdateStatus(String imagePath, String text, String twitpicKey, final TwitterUploadDelegate delegate) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				delegate.UploadFailed();
			}
		});
	}
}
