/*
 * Draws one image watermark. The constructor loads the bitmap through BitmapUtil at a display size
 * taken from the host surface, and wires the view's touch callbacks to an ImageTouchListener,
 * passing the mark. drawContent paints the bitmap at the layout's center, sized by size times
 * scale, rotated about its middle and optionally mirrored. release hands the bitmap back to the
 * shared ResourceManager by path.
 */
package com.garsaza.watermark.tools.touch.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.resource.ImageWMark;

/**
 * @Description: ImageWMark 的 view，负责绘制
 */

public class ImageAnimationView extends SmartView {
    private static final String TAG = "ImageAnimationView";
    private Rect drawSrc = new Rect();
    private Bitmap mBitmap;
    private ImageTouchListener mListener;
    private String mPath;

    public ImageAnimationView(Context context, ImageWMark mark, CoolViewListener listener) {
        super(context, listener);
        mPath = mark.getPath();
        // The host width and height come through the listener, so a null listener gives 0 and a
        // zero display size; this call also writes that size into the mark's layout.
        mBitmap = BitmapUtil.createBitmap(mark.getPath(),
                getListenerWidth(),
                getListenerHeight(),
                mark.getLayoutAttributes());

        // The source rectangle covers the whole bitmap; it stays empty when loading failed, and
        // drawContent returns early in that case.
        if (mBitmap != null) drawSrc.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        setLayoutAttributes(mark.getLayoutAttributes());
        setFlipDrawable(ContextCompat.getDrawable(this.getContext(), R.mipmap.icon_flip));
        setSmartViewListener(new SmartViewListener() {
            @Override
            public void onTouchDown(SmartView view1) {
                mListener.onTouchDown(mark);
            }

            @Override
            public void onTouchUp(SmartView view1, boolean isOperateView) {
                // 7：翻转按钮，6：不通知抬起
                if (currentMode == 7) {
                    // A flip toggles the reflection and counts as an operation on the view even if
                    // the caller passed false.
                    getLayoutAttributes().setHorizontallyReflected(!getLayoutAttributes().isHorizontallyReflected());
                    isOperateView = true;
                }
                if (currentMode == 6) {
                    return;
                }
                if (mListener != null) {
                    mListener.onTouchUp(mark, isOperateView);
                }
            }

            @Override
            public void onSelect(SmartView view1) {
                if (mListener != null) {
                    mListener.onSelect(mark);
                }
            }

            @Override
            public void onDelete(SmartView view1) {
                if (mListener != null) {
                    mListener.onDelete(mark);
                }
            }
        });
    }

    @Override
    public void drawContent(Canvas canvas) {
        // A null bitmap draws nothing.
        if (mBitmap == null) return;
        // Holds this view's monitor while it reads the layout and draws.
        synchronized (this) {
            EPointF center = layoutAttributes.getCenter();
            float scaleX = layoutAttributes.getScale().getX();
            float scaleY = layoutAttributes.getScale().getY();
            float rotation = layoutAttributes.getRotation();

            // The drawn size is BitmapUtil's display size times the scale; for example, 360x270 at
            // scale 1.5 gives 540x405.
            float materialWidth = (layoutAttributes.getSizeF().getWidth() * scaleX);
            float materialHeight = (layoutAttributes.getSizeF().getHeight() * scaleY);
            Log.i(TAG, "materialWidth = " + materialWidth + "materialHeight = " + materialHeight);
            float centerX = center.x;
            float halfWidth = materialWidth / 2;
            float centerY = center.y;
            float halfHeight = materialHeight / 2;
            boolean horizontallyReflected = layoutAttributes.isHorizontallyReflected();
            canvas.save();
            // Moves the origin to the image's top-left corner, so rotating about half the size
            // turns the image about its center.
            canvas.translate(centerX - halfWidth, centerY - halfHeight);
            canvas.rotate(rotation, halfWidth, halfHeight);
            if (horizontallyReflected) {
                // Translating, mirroring and translating back reflects about the vertical line
                // through the middle: with width 200 a local x maps to 200 - x, so 0 and 200 swap.
                canvas.translate(halfWidth, 0);
                canvas.scale(-1, 1);
                canvas.translate(-materialWidth / 2, 0);
            }
            // Rounded to whole pixels because Rect takes ints.
            Rect dest = new Rect(0, 0, Math.round(materialWidth), Math.round(materialHeight));
            canvas.drawBitmap(mBitmap, drawSrc, dest, null);
            canvas.restore();
        }
    }

    @Override
    public void release() {
        // Released by path because bitmaps are shared per path in ResourceManager.
        ResourceManager.getInstance().releaseBitmap(mPath);
    }

    public void setViewListener(ImageTouchListener imageTouchListener) {
        this.mListener = imageTouchListener;
    }
}
