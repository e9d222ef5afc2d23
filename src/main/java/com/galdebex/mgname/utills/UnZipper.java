/*
 * Unpacks a zip into a folder, either synchronously through the static unzip or on an AsyncTask
 * through an instance, whose observers then receive the Boolean result on the UI thread.
 */
package com.galdebex.mgname.utills;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Unpacks <name>.zip from a folder into a destination off the UI thread, then
 * tells its observers on the UI thread.
 */
public class UnZipper extends Observable {
	private static final String TAG = "UnZipper";
	private final String mFileName, mFilePath, mDestinationPath;

	public UnZipper(String fileName, String filePath, String destinationPath) {
		mFileName = fileName;
		mFilePath = filePath;
		mDestinationPath = destinationPath;
	}

	public void unzip() {
		// The parts are joined without a separator, so filePath must end in one: "/a/b/" and "101"
		// give "/a/b/101.zip".
		new UnZipTask().execute(mFilePath + mFileName + ".zip", mDestinationPath);
	}

	/** unpacks the zip at zipPath into the folder destinationPath */
	public static void unzip(String zipPath, String destinationPath) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[8192];
			// The trailing separator keeps a sibling folder such as dest2 from passing the prefix
			// test for dest; an entry that resolves outside the folder stops the unpack with an
			// IOException.
			String destination = new File(destinationPath).getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(destinationPath, entry.getName());
				if (!(file.getCanonicalPath() + File.separator).startsWith(destination)) {
					throw new IOException("entry outside " + destinationPath + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A zip may list files without entries for their folders, so the parent is created
				// here.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int count;
					// read returns -1 at the end of the current entry, not at the end of the whole
					// zip.
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	private class UnZipTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				unzip(params[0], params[1]);
				return true;
			} catch (IOException e) {
				Log.e(TAG, "unzip " + params[0], e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Observable.notifyObservers does nothing unless setChanged was called first.
			setChanged();
			notifyObservers(result);
		}
	}
}
