/*
 * Draws a flat bar: each onDraw first paints the whole view in the background colour, then paints
 * a rectangle from the left edge whose width is the progress share of the view width. setProgress
 * stores the value and calls invalidate so that the next draw uses it.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A flat horizontal bar filled from the left by the progress, 0 to 100.
 */
public class WeltarenProgressBar extends View {

    private static final int BACKGROUND_COLOR = 0xFF3C4548;
    private static final int PROGRESS_COLOR = 0xFF00FFC6;
    private final Paint mPaint = new Paint();
    private int mProgress;

    public WeltarenProgressBar(Context context) {
        super(context);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(BACKGROUND_COLOR);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        // Dividing by 100f keeps fractional widths, and mProgress is used as given with no
        // clamping: for example, 50 on a 200-px view fills 100 px.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
