// Stand-in for the Facebook SDK's Request, which can't be had here: nothing is posted; each
// request just calls its callback back on the UI thread.
package com.facebook;

import java.io.File;
import java.io.FileNotFoundException;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Request {
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	private Request(Callback callback) {
		this.callback = callback;
	}

	public static Request newMyUploadPhotoRequest(Session session, Bitmap image, String message, String place, Callback callback) {
		return new Request(callback);
	}

	public static void executeStatusUpdateRequestAsync(Session session, String message, Callback callback) {
		executeBatchAsync(new Request(callback));
	}

	public static void executeUploadPhotoRequestAsync(Session session, Bitmap image, Callback callback) {
		executeBatchAsync(new Request(callback));
	}

	public static void executeUploadPhotoRequestAsync(Session session, File file, Callback callback) throws FileNotFoundException {
		executeBatchAsync(new Request(callback));
	}

	/**
	 * Sends nothing, unlike the SDK, which posts each request to Facebook; each callback simply
	 * gets an empty Response on the UI thread.
	 */
	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Request r : requests)
					r.callback.onCompleted(new Response());
			}
		});
	}
}
