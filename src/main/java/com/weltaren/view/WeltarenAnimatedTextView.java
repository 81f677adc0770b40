package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Types its text one character every mDelay ms. After the last character it waits one more delay,
 * clears the text and starts again. This loops until stopAnimating is called or the view is detached.
 */
public class WeltarenAnimatedTextView extends TextView {

    private long mDelay = 350;

    private Paint mSquarePaint;

    private Handler mHandler = new Handler();
    /**
     * Each run shows one more character. For "abc" at 350 ms, it shows "a" at 350, "ab" at 700 and
     * "abc" at 1050, then restarts at 1400.
     */
    private Runnable mCharacterAdder = new Runnable() {
        @Override
        public void run() {
            if (!mStop) {
                setText(mText.subSequence(0, ++mIndex));
                if (mIndex < mText.length()) {
                    mHandler.postDelayed(mCharacterAdder, mDelay);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            // The check is repeated here because stopAnimating may be called
                            // during the final pause.
                            if (!mStop) {
                                animateText(mText);
                            }
                        }
                    }, mDelay);
                }
            }
        }
    };

    private CharSequence mText;

    private int mIndex;

    private boolean mStop;

    public WeltarenAnimatedTextView(Context context) {
        super(context);

        commonConstructor();

    }

    public WeltarenAnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        commonConstructor();

    }

    public WeltarenAnimatedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        commonConstructor();

    }

    private void commonConstructor() {

        mSquarePaint = new Paint();
        mSquarePaint.setColor(Color.WHITE);
        mSquarePaint.setStyle(Paint.Style.FILL);

    }

    /**
     * The text must hold at least one character, since the first step shows subSequence(0, 1).
     */
    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;

        setText("");
        mStop = false;
        // Dropping any pending step, the restart after the final pause included, keeps a repeated
        // call from running two typing chains at once.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mCharacterAdder, mDelay);
    }

    public void stopAnimating() {
        // This only sets a flag. Pending callbacks still fire but do nothing, and the partly typed
        // text stays shown.
        mStop = true;
    }

    /**
     * The new delay applies from the next scheduled step.
     */
    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view stops typing, so no pending step keeps it and its context alive.
        stopAnimating();
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
