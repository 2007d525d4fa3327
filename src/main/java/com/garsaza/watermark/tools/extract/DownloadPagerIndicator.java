/*
 * Draws the selected tab marker of a MagicIndicator navigator as a background drawable with a
 * small bitmap icon inside it. The navigator first hands over tab positions through
 * onPositionDataProvide; each onPageScrolled then interpolates a rectangle between the current and
 * next tab, widened by the horizontal and vertical paddings, and invalidates so onDraw paints both
 * drawables into that rectangle. Scroll events that arrive before position data, or with an empty
 * list, leave the rectangle unchanged.
 */
package com.garsaza.watermark.tools.extract;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;

import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * 下载的indicator
 */
public class DownloadPagerIndicator extends View
        implements IPagerIndicator {

    private float mRoundRadius;
    private Paint mPaint;
    private List<PositionData> mPositionDataList;
    /**
     * Both interpolators default to linear, and their setters replace null with a new linear one,
     * so onPageScrolled never calls through a null.
     */
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private int mFillColor;
    private RectF mRect = new RectF();
    private boolean mRoundRadiusSet;

    private GradientDrawable shapeDrawable;
    private BitmapDrawable bitmapDrawable;
    private int mHorizontalPadding;
    private int mVerticalPadding;

    public DownloadPagerIndicator(Context context) {
        super(context);
        // The default radius is 8 dp converted to pixels through the application instance rather
        // than the given context.
        mRoundRadius = UIUtil.dip2px(BaseApplication.instance, 8);
        init(context);
    }

    private void init(Context context) {
        // Both drawables are loaded from the application and cast to their concrete types; onDraw
        // dereferences them, so init must run before any draw.
        shapeDrawable = (GradientDrawable) ContextCompat.getDrawable(BaseApplication.instance, R.drawable.shape_fbfcfe_10_top);
        bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(BaseApplication.instance, R.mipmap.icon_indicator_shape);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public Interpolator getEndInterpolator() {
        return mEndInterpolator;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getHorizontalPadding() {
        return mHorizontalPadding;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public float getRoundRadius() {
        return mRoundRadius;
    }

    public Interpolator getStartInterpolator() {
        return mStartInterpolator;
    }

    public int getVerticalPadding() {
        return mVerticalPadding;
    }

    @Override
    public final void onDraw( Canvas canvas) {
        mPaint.setColor(mFillColor);

        shapeDrawable.setBounds((int) mRect.left, (int) mRect.top, (int) mRect.right, (int) mRect.bottom);
        shapeDrawable.draw(canvas);
        // The icon is placed by fractions of the rectangle: for an 84 by 48 pixel rectangle at the
        // origin it spans x 34 to 70 and y 27 to 36, and it scales proportionally for other sizes.
        bitmapDrawable.setBounds(
                (int) (mRect.left + mRect.width() * 34 / 84),
                (int) (mRect.top + mRect.height() * 27 / 48),
                (int) (mRect.left + mRect.width() * 70 / 84),
                (int) (mRect.top + mRect.height() * 36 / 48)
        );
        bitmapDrawable.draw(canvas);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }

        PositionData current = FragmentContainerHelper.getImitativePositionData(mPositionDataList, position);
        PositionData next = FragmentContainerHelper.getImitativePositionData(mPositionDataList, position + 1);
        
        // The left edge uses the end interpolator and the right edge the start interpolator, each
        // scaled by positionOffset: with current left 100, next left 300, padding 10 and offset
        // 0.5 under linear interpolation, left is 90 + 100 = 190.
        mRect.left = (current.mLeft - mHorizontalPadding) + ((next.mLeft - current.mLeft) * mEndInterpolator.getInterpolation(positionOffset));
        // Top and bottom come only from the current tab, so the height does not animate between
        // tabs of different heights.
        mRect.top = current.mTop - mVerticalPadding;
        mRect.right = (current.mRight + mHorizontalPadding) + ((next.mRight - current.mRight) * mStartInterpolator.getInterpolation(positionOffset));
        mRect.bottom = current.mBottom + mVerticalPadding;
        // Requests a redraw so onDraw paints at the new rectangle.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator;
        if (mEndInterpolator == null) {
            mEndInterpolator = new LinearInterpolator();
        }
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public void setHorizontalPadding(int mHorizontalPadding) {
        this.mHorizontalPadding = mHorizontalPadding;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        mRoundRadiusSet = true;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator;
        if (mStartInterpolator == null) {
            mStartInterpolator = new LinearInterpolator();
        }
    }

    public void setVerticalPadding(int mVerticalPadding) {
        this.mVerticalPadding = mVerticalPadding;
    }
}
