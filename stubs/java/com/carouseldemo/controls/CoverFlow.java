// Stand-in for com.carouseldemo.controls.CoverFlow, the carousel demo's cover flow, which
// can't be had here (no registry this project reaches serves it): the framework's Gallery
// shows the covers in a row with the selected one centred, and the covers beside it are
// turned about their upright axis, up to the rotation angle. Its LayoutParams are
// Gallery.LayoutParams.
package com.carouseldemo.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.SpinnerAdapter;

public class CoverFlow extends CoverAdapterView<SpinnerAdapter> {
	// how far in front of the covers the eye is, in pixels, as android.graphics.Camera's default
	private static final float EYE_DISTANCE = 576f;
	// the largest turn, in degrees, where the caller sets none
	private int rotationAngle = 60;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param angle : the most, in degrees, that a cover beside the selected one is turned
	 */
	public void setRotationAngle(int angle) {
		rotationAngle = angle;
		invalidate();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int width = child.getWidth();
		int height = child.getHeight();
		if (width == 0) {
			return true;
		}
		// how far the cover's centre is from the carousel's, in cover widths
		float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float offset = (center - (child.getLeft() + width / 2f)) / width;
		offset = Math.max(-1f, Math.min(1f, offset));

		// turned about the upright axis through the cover's centre, seen in perspective, so
		// that its outer edge looks the nearer (written out: Robolectric leaves Camera a no-op)
		double angle = Math.toRadians(offset * rotationAngle);
		Matrix matrix = t.getMatrix();
		matrix.setValues(new float[] { (float) Math.cos(angle), 0, 0, 0, 1, 0,
				(float) Math.sin(angle) / EYE_DISTANCE, 0, 1 });
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		return true;
	}
}
