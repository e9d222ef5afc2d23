package com.galdebex.mgname.utills;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.util.Log;

/**
 * Packs an issue's contents into a zip, and removes folders.
 */
public class Zipper {
	private static final String TAG = "Zipper";

	/**
	 * zips the folder at sourcePath into zipPath; entries are relative to the
	 * folder's parent, so that they unpack into a folder of the same name
	 */
	public boolean zipFileAtPath(String sourcePath, String zipPath) {
		File source = new File(sourcePath);
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
			try {
				addToZip(out, source, source.getParentFile().getAbsolutePath().length() + 1);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "zipFileAtPath " + sourcePath, e);
			return false;
		}
	}

	private void addToZip(ZipOutputStream out, File file, int baseLength) throws IOException {
		String name = file.getAbsolutePath().substring(baseLength);
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			for (File child : file.listFiles()) {
				addToZip(out, child, baseLength);
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}
}
