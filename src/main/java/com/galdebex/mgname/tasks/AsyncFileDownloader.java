/*
 * Streams an issue's zip from downloadUrl into saveToPath on a background thread, publishing a
 * percentage as it goes, then unpacks it with UnZipper.unzip into the folder
 * Utills.createMagazineContentPath gives for the issue and deletes the zip.
 * GlobalState.isDownloadInProgress is true from onPreExecute until onPostExecute, which hides the
 * progress views and relabels the button "Open" only when the task returned true.
 */
package com.galdebex.mgname.tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdebex.mgname.entity.Magazine;
import com.galdebex.mgname.etipboekmuziekoppapier.GlobalState;
import com.galdebex.mgname.utills.UnZipper;
import com.galdebex.mgname.utills.Utills;

/**
 * Downloads an issue's zip, showing the percent, and unpacks it into the
 * issue's MagazineContents folder.
 */
public class AsyncFileDownloader extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = "AsyncFileDownloader";
	private final ProgressBar progressBar;
	private final TextView progressTextView;
	private final String downloadUrl;
	private final String saveToPath;
	private final Magazine magazineEntity;
	private final Button downloadButton;
	private final Activity activity;

	public AsyncFileDownloader(ProgressBar progressBar, TextView progressTextView, String downloadUrl,
			String saveToPath, Magazine magazineEntity, Button downloadButton, Activity activity) {
		this.progressBar = progressBar;
		this.progressTextView = progressTextView;
		this.downloadUrl = downloadUrl;
		this.saveToPath = saveToPath;
		this.magazineEntity = magazineEntity;
		this.downloadButton = downloadButton;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		GlobalState.isDownloadInProgress = true;
		progressTextView.setVisibility(View.VISIBLE);
		progressTextView.setText("0%");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The zip is named by the issue id, so issue 101 lands at saveToPath/101.zip; the finally
		// below deletes it whether unpacking worked or not.
		File zipFile = new File(saveToPath, magazineEntity.id + ".zip");
		try {
			URLConnection connection = new URL(downloadUrl).openConnection();
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(zipFile);
				byte[] buffer = new byte[8192];
				long total = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
					// getContentLength is -1 when the server sends no length, and then no percent
					// is published.
					if (length > 0) {
						// total is a long, so total * 100 cannot overflow; 4096 of 8192 bytes
						// publishes 50.
						publishProgress((int) (total * 100 / length));
					}
				}
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
			}
			UnZipper.unzip(zipFile.getAbsolutePath(), Utills.createMagazineContentPath(magazineEntity.id, activity));
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download " + downloadUrl, e);
			return false;
		} finally {
			zipFile.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressBar.setProgress(values[0]);
		progressTextView.setText(values[0] + "%");
	}

	@Override
	protected void onPostExecute(Boolean done) {
		GlobalState.isDownloadInProgress = false;
		progressBar.setVisibility(View.INVISIBLE);
		progressTextView.setVisibility(View.INVISIBLE);
		if (done) {
			downloadButton.setText("Open");
		}
	}
}
