/*
 * Shows a bitmap letterboxed into the view, lets the user drag a fixed-size translucent red square
 * over it, and repaints what lies under that square with OpenCV inpainting. setImagePath loads the
 * bitmap and sets srcRect, while onMeasure and setImagePath both call measureDrawRegion to fit
 * drawRect. Touches move maskRect in view coordinates. removeWaterMark maps maskRect into bitmap
 * pixels, builds a repair mask from that region, saves the repaired image and shows it in place of
 * the old bitmap. Drawing and repair both need a loaded bitmap, and repair also needs at least one
 * touch to have created maskRect.
 */
package com.garsaza.watermark.tools.removeWatermark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.OutlineUtils;
import androidx.annotation.Nullable;

import com.garsaza.watermark.utils.FileUtils;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class RegionSelectView extends View {

    private static final String TAG = "RegionSelectView";

    public final Paint maskPaint = new Paint();
    private Bitmap bitmap;
    private Rect srcRect = new Rect();
    private Rect drawRect = new Rect();
    /**
     * Created on the first touch; while null, onDraw draws no square and removeWaterMark does
     * nothing.
     */
    private Rect maskRect;

    /**
     * Square size in view pixels; halves come from a shift, so 200 puts 100 pixels on each side of
     * the finger.
     */
    private int maskWidth = 200, maskHeight = 200;

    public RegionSelectView(Context context) {
        this(context, null);
    }

    public RegionSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegionSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RegionSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    private void initView() {
        maskPaint.setStyle(Paint.Style.FILL);
        //draw alpha color
        maskPaint.setColor(Color.parseColor("#80ff0000"));
        Log.i(TAG, "initView");
    }

    private void measureDrawRegion() {
        int containerWidth = getMeasuredWidth();
        int containerHeight = getMeasuredHeight();
        Log.i(TAG, "this = " + hashCode() + " containerWidth = " + containerWidth + " containerHeight = " + containerHeight + " bitmap" + bitmap);
        // drawRect is left unchanged until the view has a size and a live bitmap, so whichever of
        // onMeasure or setImagePath runs last does the fit.
        if (containerWidth > 0 && containerHeight > 0 && bitmap != null && !bitmap.isRecycled()) {
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();

            // 根据宽高比较初始化缩放参数
            if (containerWidth * bitmapHeight > containerHeight * bitmapWidth) {
                // 图片宽度需要缩放
                int left = (containerWidth - containerHeight * bitmapWidth / bitmapHeight) / 2;
                // Cross-multiplying compares aspect ratios without floating point. Example: a
                // 1000x500 view with a 400x400 bitmap gives 400000 > 200000, so the image is 500
                // wide, left = 250, and drawRect is 250..750 by 0..500.
                drawRect.set(left, 0, containerWidth - left, containerHeight);
            } else {
                // 图片高度需要缩放
                int top = (containerHeight - containerWidth * bitmapHeight / bitmapWidth) / 2;
                // Here the width fills the view and bars go above and below; a 500x1000 view with
                // a 400x400 bitmap gives top = 250.
                drawRect.set(0, top, containerWidth, containerHeight - top);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null && !bitmap.isRecycled() && drawRect.width() > 0 && drawRect.height() > 0) {
            // srcRect spans the whole bitmap, so it is scaled into drawRect; the square is drawn
            // afterwards, in view coordinates, on top of the image.
            canvas.drawBitmap(bitmap, srcRect, drawRect, null);
            if (maskRect != null) {
                canvas.drawRect(maskRect,maskPaint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureDrawRegion();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking strips the pointer-index bits, leaving only the kind of action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX(event.getActionIndex());
        float y = event.getY(event.getActionIndex());

        if (maskRect == null) maskRect = new Rect();
        switch (action) {
            default:
                return true;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                maskRect.set((int) x - (maskWidth >> 1), (int) y - (maskHeight >> 1), (int) x + (maskWidth >> 1), (int) y + (maskHeight >> 1));
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger going down returns false, so that event is not consumed here.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                maskRect.set((int) x - (maskWidth >> 1), (int) y - (maskHeight >> 1), (int) x + (maskWidth >> 1), (int) y + (maskHeight >> 1));
                invalidate();
                return true;
        }
    }

    public void removeWaterMark(String dstPath) {
        if (bitmap != null && !bitmap.isRecycled() && maskRect != null) {
            OutlineUtils.logInfo("dstPath = ", dstPath, TAG);
            //1 源图和绘制图的比例
            float multiple = bitmap.getWidth() * 1.0f / drawRect.width();

            // One scale factor serves both axes because drawRect keeps the bitmap's aspect ratio.
            // Example: a 400-pixel-wide bitmap in a 500-wide drawRect gives 0.8, so a square edge
            // at view x 350 with drawRect.left 250 maps to bitmap x 80.
            int left = (int) Math.floor((maskRect.left - drawRect.left) * multiple);
            int top = (int) Math.floor((maskRect.top - drawRect.top) * multiple);
            // Flooring the start and taking the ceiling of the end rounds outward, so the region
            // covers the whole square; 200 view pixels at 0.8 span 160 bitmap pixels.
            int right = (int) Math.ceil(maskRect.width() * multiple + left);
            int bottom = (int) Math.ceil(maskRect.height() * multiple + top);
            Rect r = new Rect(left, top, right, bottom);

            // The new bitmap starts fully transparent, and only region r is copied from the source
            // at the same coordinates. Everything outside r is therefore zero in grey and cannot
            // pass the threshold.
            Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);

            canvas.drawBitmap(bitmap, r, r, null);

            Log.i(TAG, "");

            Mat dst = new Mat();
            Utils.bitmapToMat(mask, dst);
            Mat gray = new Mat();
            Imgproc.cvtColor(dst, gray, Imgproc.COLOR_RGBA2GRAY);

            // With THRESH_OTSU the threshold is picked from the histogram and 150 is ignored;
            // pixels above it become 255 and mark what will be repainted.
            Imgproc.threshold(gray, gray, 150, 255, Imgproc.THRESH_OTSU);

            Mat srcMat = new Mat();
            Utils.bitmapToMat(bitmap, srcMat);
            Mat dstMat = new Mat();
            // Alpha is dropped because inpainting works on this 3-channel image.
            Imgproc.cvtColor(srcMat, dstMat, Imgproc.COLOR_RGBA2RGB);

            Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(20, 20));
            // A 20 by 20 dilation widens the marked pixels so the edges and halos of the marks are
            // repainted too.
            Imgproc.dilate(gray, gray, kernel);

            Mat result = new Mat();
            // Telea inpainting with radius 5 fills every marked pixel from its surroundings and
            // leaves all other pixels as they were.
            Photo.inpaint(dstMat, gray, result, 5, Photo.INPAINT_TELEA);
            Mat bgr = new Mat();
            Imgproc.cvtColor(result, bgr, Imgproc.COLOR_RGB2RGBA);
            // Reuses the full-size ARGB_8888 mask bitmap, whose size already matches the result.
            Utils.matToBitmap(bgr, mask);
            // The repaired image is saved to dstPath and replaces the one shown.
            FileUtils.saveJPEG(mask, dstPath);

            // Native Mat memory is freed here rather than left to garbage collection.
            dst.release();
            gray.release();
            srcMat.release();
            dstMat.release();
            kernel.release();
            result.release();
            bgr.release();
            // As in setImagePath, the old bitmap is not recycled, since a draw may still hold it.
            bitmap = mask;
            // postInvalidate lets this method run off the UI thread; drawRect still fits because
            // the size is unchanged.
            postInvalidate();

            Log.i(TAG, "");
        }
    }

    public void setImagePath(String dstPath) {
        bitmap = BitmapFactory.decodeFile(dstPath);
        // srcRect always spans the whole new bitmap, and drawRect is refitted because the aspect
        // ratio may differ.
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        measureDrawRegion();
        invalidate();
    }
}
