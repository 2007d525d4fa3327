/*
 * Shows a brush-size preview: one round orange dot centred in the view, whose diameter follows the
 * stroke width given to setPaintWidth, which redraws the view at once.
 */
package com.garsaza.watermark.tools.removeWatermark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class PaintWidthView extends View {

    private Paint mPaint;

    public PaintWidthView(Context context) {
        this(context, null);
    }

    public PaintWidthView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintWidthView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PaintWidthView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#FE7122"));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // With the round cap, drawPoint renders a filled circle whose diameter equals the stroke
        // width, so the dot starts 81 pixels across.
        mPaint.setStrokeWidth(81);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before layout gives a size; integer halves put the dot at (50, 40) in a
        // 100 by 80 view.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            canvas.drawPoint(getMeasuredWidth() / 2,getMeasuredHeight() / 2,mPaint);
        }
    }

    public void setPaintWidth(float width) {
        mPaint.setStrokeWidth(width);
        invalidate();
    }
}
