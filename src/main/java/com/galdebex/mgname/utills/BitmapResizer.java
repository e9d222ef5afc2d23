package com.galdebex.mgname.utills;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdebex.mgname.etipboekmuziekoppapier.GlobalState;

/**
 * Decodes page and layer images sampled down to the size they are shown at.
 */
public class BitmapResizer {

	// Page image for the portrait reader: the page keeps its aspect ratio and
	// fits into reqWidth x reqHeight; the size it is shown at goes to
	// GlobalState.resizedPageWidth / resizedPageHeight
	public static Bitmap decodeSampledBitmapFromResource(String path,
			int reqWidth, int reqHeight) {
		return decodeFitted(path, reqWidth, reqHeight);
	}

	// Page image for the landscape reader, fitted the same way into its
	// reqWidth x reqHeight
	public static Bitmap decodeSampledBitmapFromResourceLandscape(String path,
			int reqWidth, int reqHeight) {
		return decodeFitted(path, reqWidth, reqHeight);
	}

	// Layer image sampled down by powers of two while it stays at least size
	// wide and high
	public static Bitmap decodeFile(File f, int size) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);

		int width = o.outWidth;
		int height = o.outHeight;
		int scale = 1;
		if (size > 0) {
			// Example: 1600x1200 with size 300 gives scale 4 (400x300). A size of zero or less
			// decodes at full size.
			while (width / 2 >= size && height / 2 >= size) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
	}

	private static Bitmap decodeFitted(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// outWidth and outHeight stay non-positive when the file cannot be decoded.
		if (width <= 0 || height <= 0) {
			return null;
		}

		// the page's size once fitted into the box
		int shownWidth;
		int shownHeight;
		// Cross-multiplied in long to compare aspect ratios without int overflow. Example:
		// 2000x3000 fitted into 800x1000 is shown at 667x1000.
		if ((long) width * reqHeight > (long) height * reqWidth) {
			shownWidth = reqWidth;
			shownHeight = Math.round((float) height * reqWidth / width);
		} else {
			shownHeight = reqHeight;
			shownWidth = Math.round((float) width * reqHeight / height);
		}
		// createScaledBitmap rejects a zero width or height.
		shownWidth = Math.max(1, shownWidth);
		shownHeight = Math.max(1, shownHeight);

		int inSampleSize = 1;
		// Largest power of two that still leaves the decode at least the shown size. The 2000x3000
		// example gives 2, decoding at 1000x1500.
		while (width / (inSampleSize * 2) >= shownWidth
				&& height / (inSampleSize * 2) >= shownHeight) {
			inSampleSize *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		Bitmap sampled = BitmapFactory.decodeFile(path, options);
		if (sampled == null) {
			return null;
		}
		Bitmap shown = Bitmap.createScaledBitmap(sampled, shownWidth,
				shownHeight, true);
		// createScaledBitmap can return the same bitmap, and recycling it then would free the
		// result.
		if (shown != sampled) {
			sampled.recycle();
		}

		GlobalState.resizedPageWidth = shownWidth;
		GlobalState.resizedPageHeight = shownHeight;
		return shown;
	}
}
