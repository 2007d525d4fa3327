/*
 * Draws a spinning ring: a grey track with an orange sweep gradient on top that fades to
 * transparent around the circle, and the whole canvas is turned by an angle. An infinite animator
 * is created when the view is attached to a window and cancelled when it is detached. The rotate
 * field is shared between them: the animator's listener writes it on each frame and invalidates,
 * and onDraw reads it to turn the canvas.
 */
package com.garsaza.watermark.dialog.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garsaza.watermark.utils.UIUtil;

public class ProgressView2 extends View {

    private Paint mPaint;
    private Paint mBGPaint;
    private RectF mOval;

    public ProgressView2(Context context) {
        this(context, null);
    }

    public ProgressView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ProgressView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    /**
     * Current rotation in degrees, from 0 to 360. The animator writes it and onDraw reads it.
     */
    private int rotate = 0;

    /**
     * The paints are set up as in the static ring; mPaint's colour is later overridden by the
     * shader set in onDraw.
     */
    private void initPaint(Context context) {
        int strokeWidth = UIUtil.dip2px(context, 5);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(Color.parseColor("#FE7122"));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);

        mBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBGPaint.setStrokeWidth(strokeWidth);
        mBGPaint.setColor(Color.parseColor("#E7E7E7"));
        mBGPaint.setStrokeCap(Paint.Cap.ROUND);
        mBGPaint.setStyle(Paint.Style.STROKE);
    }

    private ValueAnimator animator;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built on each attach and runs from 0 to 360 once per second, repeating
        // forever. Each update stores the angle and calls invalidate, so the ring makes one full
        // turn per second.
        animator = ValueAnimator.ofInt(0, 360);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int rotate = (int) animation.getAnimatedValue();
                ProgressView2.this.rotate = rotate;
                invalidate();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator only exists after an attach; cancelling it stops the update callbacks, so
        // there are no further invalidate calls once the view is off screen.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int strokeWidth = UIUtil.dip2px(getContext(), 5);
        int padding = (int) Math.ceil(1.0f * strokeWidth / 2);
        mOval = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);

        // The SweepGradient goes from opaque orange to the same orange with zero alpha around the
        // view centre, starting at the 3 o'clock direction, so the full-circle arc shows as a
        // comet-like tail. It is rebuilt on every frame from the current width and height.
        Shader mShader = new SweepGradient(getWidth() / 2, getHeight() / 2, Color.parseColor("#ff7122"), Color.parseColor("#00ff7122"));
        mPaint.setShader(mShader);

        // save and restore keep the rotation from affecting anything drawn on this canvas
        // afterwards, and the rotation pivots on the view centre so the ring spins in place.
        canvas.save();
        canvas.rotate(rotate, getWidth() / 2, getHeight() / 2);
        canvas.drawArc(mOval, -90, 360, false, mBGPaint);
        canvas.drawArc(mOval, -90, 360, false, mPaint);
        canvas.restore();
    }
}
