/*
 * Draws three coloured balls spaced evenly on a circle. The spin comes from rotating the whole
 * view with a view animation, so onDraw never moves the balls itself.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * A few coloured balls on a circle that spin around the view's centre.
 */
public class SpinningTokenBalls extends View {

    private static final int[] BALL_COLORS = { 0xFF00FFC6, 0xFFFFC600, 0xFFFF5A5A };
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpinningTokenBalls(Context context) {
        super(context);
    }

    /**
     * Spins the balls endlessly, one turn every 1.5 seconds.
     */
    public void startAnimation() {
        // This no-argument method overloads View.startAnimation(Animation) and calls it with a
        // rotation pivoting on the view's centre. The linear interpolator keeps the speed even
        // across turns.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(1500);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float ballRadius = Math.min(getWidth(), getHeight()) / 10f;
        // orbit plus ballRadius is half the shorter side, so every ball stays inside the view. A
        // 200 x 100 view gives radius 10 and orbit 40, so the first ball, at angle 0, sits at
        // (140, 50).
        float orbit = Math.min(getWidth(), getHeight()) / 2f - ballRadius;
        for (int i = 0; i < BALL_COLORS.length; i++) {
            double angle = 2 * Math.PI * i / BALL_COLORS.length;
            mPaint.setColor(BALL_COLORS[i]);
            canvas.drawCircle(centerX + (float) (orbit * Math.cos(angle)),
                    centerY + (float) (orbit * Math.sin(angle)), ballRadius, mPaint);
        }
    }
}
