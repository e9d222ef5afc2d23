package com.galdebex.mgname.utills;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A ShapeDrawable with a fill and a border of the given thickness inside its
 * bounds.
 */
public class CustomShapeDrawable extends ShapeDrawable {

	private final Paint fillPaint;
	private final Paint strokePaint;

	public CustomShapeDrawable(Shape s, int fillColor, int strokeColor,
			int strokeWidth) {
		super(s);
		fillPaint = new Paint(this.getPaint());
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		// the stroke is centred on the shape's edge and the outer half is
		// clipped away, which leaves a border strokeWidth thick
		strokePaint.setStrokeWidth(strokeWidth * 2);
		strokePaint.setColor(strokeColor);
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		shape.draw(canvas, fillPaint);
		canvas.save();
		canvas.clipRect(0, 0, shape.getWidth(), shape.getHeight());
		shape.draw(canvas, strokePaint);
		canvas.restore();
	}
}
