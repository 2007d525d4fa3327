/*
 * Draws a circular progress ring: a full light-grey circle as the track, with an orange arc on top
 * that starts at 12 o'clock and runs clockwise for a share of the circle set by a progress value
 * from 0 to 100. setProgress clamps the value and requests a redraw, and onDraw rebuilds the oval
 * from the current size each time.
 */
package com.garsaza.watermark.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.garsaza.watermark.utils.UIUtil;

public class ProgressView extends View {

    private  Paint mPaint;
    private Paint mBGPaint;
    private RectF mOval;

    public ProgressView(Context context) {
        this(context,null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    private int progress =0;

    /**
     * Both paints share a 5dp stroke width, round caps and stroke style, and differ only in
     * colour.
     */
    private void initPaint(Context context) {
        int strokeWidth = UIUtil.dip2px(context,5);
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
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int strokeWidth = UIUtil.dip2px(getContext(),5);
        // A stroke is centred on its path, so the oval is inset by half the stroke width, rounded
        // up, to keep the ring inside the view; if dip2px returns 10, the padding is 5.
        int padding = (int)Math.ceil(1.0f * strokeWidth/2);
        mOval = new RectF(padding,padding,getWidth()-padding,getHeight()-padding);
        // -90 degrees is the top of the circle, and a 360-degree sweep draws the whole grey track.
        canvas.drawArc(mOval, -90, 360, false, mBGPaint);

        // The multiplication is done before the integer division, so small values are not lost:
        // progress 33 gives 11880 / 100 = 118 degrees.
        canvas.drawArc(mOval, -90, 360 * progress /100, false, mPaint);
    }
    public void setProgress(int progress){
        // Values below 0 become 0 and values above 100 become 100, so the sweep always stays
        // between 0 and 360.
        if(progress <0) progress =0;

        this.progress = Math.min(progress, 100);
        invalidate();
    }
}
