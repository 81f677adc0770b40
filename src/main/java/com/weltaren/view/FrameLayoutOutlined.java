/*
 * A FrameLayout that draws its border in dispatchDraw, with a color and stroke width fixed at
 * construction.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * A FrameLayout with a border drawn over its children, inset by half the stroke so the whole line
 * stays inside the view.
 */
public class FrameLayoutOutlined extends FrameLayout {

	private final Paint mOutlinePaint;
	private final int mStrokeWidth;

	public FrameLayoutOutlined(Context context, int borderColor, int strokeWidth) {
		super(context);
		mStrokeWidth = strokeWidth;
		mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setColor(borderColor);
		mOutlinePaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after super puts the border over the children, not under them.
		super.dispatchDraw(canvas);
		// A stroke is centered on its path, so with a stroke width of 4 the rectangle runs from 2
		// to width-2 and the line covers pixels 0 through 4 at each edge.
		float half = mStrokeWidth / 2f;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mOutlinePaint);
	}
}
