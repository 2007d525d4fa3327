/*
 * Draws video thumbnails as a horizontal strip whose width grows with a total duration.
 * setTotalTime sets that width and the cover list, then asks for layout and a redraw. onMeasure
 * pads the width by getHalfScreen on each side. onDraw paints each cover as a tiled bitmap across
 * its time span, shifted right by the same padding.
 */
package com.garsaza.watermark.widget.videoseek;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.widget.TrackUtil;

import java.util.ArrayList;
import java.util.List;

public class FrameView extends View {

    private int mDurationWidth;
    private List<CoverImageInfo> mCoverImageInfoList = new ArrayList<>();
    private Paint mPaint = new Paint();

    /**
     * Pixels per time unit: the pixel size of 40dp divided by 1000, so 1000 units of startTime,
     * duration or totalDuration span 40dp.
     */
    private float msLength;

    public float getMsLength() {
        return msLength;
    }

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        msLength = (UIUtil.dip2px(BaseApplication.instance, 40.0) * 1.0f / 1000);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDurationWidth > 0) {
            canvas.save();
            // Limits drawing to the area inside the half-screen margins.
            canvas.clipRect(TrackUtil.getHalfScreen(), 0, getWidth() - TrackUtil.getHalfScreen(), getHeight());
            for (int i = 0; i < mCoverImageInfoList.size(); i++) {
                CoverImageInfo coverImageInfo = mCoverImageInfoList.get(i);
                // REPEAT tiling fills a span wider than the bitmap with copies, and the
                // translation to left starts the first copy at the span's edge rather than at x 0.
                BitmapShader bitmapShader = new BitmapShader(coverImageInfo.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Matrix matrix = new Matrix();
                // Example: with msLength 0.12, startTime 2000 and halfScreen 500, left is 740, and
                // a duration of 1000 makes right 860.
                int left = (int) (coverImageInfo.startTime * msLength + TrackUtil.getHalfScreen());
                int right = (int) (coverImageInfo.duration * msLength) + left;
                matrix.postTranslate(left, 0);
                bitmapShader.setLocalMatrix(matrix);
                RectF rectF = new RectF(left, 0, right, getHeight());
                mPaint.setShader(bitmapShader);
                canvas.drawRect(rectF, mPaint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mDurationWidth + TrackUtil.getHalfScreen() * 2;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setTotalTime(long totalDuration, List<CoverImageInfo> coverImageInfoList) {

        mDurationWidth = (int) (totalDuration * msLength);
        mCoverImageInfoList = coverImageInfoList;
        requestLayout();
        postInvalidate();
    }
}
