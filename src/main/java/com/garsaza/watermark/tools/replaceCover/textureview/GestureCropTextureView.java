package com.garsaza.watermark.tools.replaceCover.textureview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.utils.callback.CropBoundsChangeListener;
import com.garsaza.watermark.utils.ScaleGestureDetector;
import com.yalantis.ucrop.util.RectUtils;

/**
 * TextureView content under a crop frame: one finger moves it, two fingers scale it, and when the
 * gesture ends it is moved (and grown when needed) back over the whole crop rectangle.
 */
public class GestureCropTextureView extends TransformTextureView {

    private final RectF mCropRect = new RectF();
    /**
     * 0 stands for the view's own width / height.
     */
    private float mTargetAspectRatio;
    private CropBoundsChangeListener mCropBoundsChangeListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private float mMidPntX, mMidPntY;

    public GestureCropTextureView(Context context) {
        super(context);
    }

    public GestureCropTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureCropTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        }, null, true);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), mMidPntX, mMidPntY);
                return true;
            }
        });
    }

    /**
     * Reads the target ratio from ucrop_aspect_ratio_x / _y; either missing means the view's own
     * ratio.
     */
    public void processStyledAttributes(@NonNull TypedArray a) {
        float x = Math.abs(a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_x, 0));
        float y = Math.abs(a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_y, 0));
        mTargetAspectRatio = x == 0 || y == 0 ? 0 : x / y;
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener cropBoundsChangeListener) {
        mCropBoundsChangeListener = cropBoundsChangeListener;
    }

    /**
     * Once the size is known the content rectangle is the whole view, and the overlay is told the
     * ratio so that it answers with the crop rectangle.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        setInitialWidth(w);
        setInitialHeight(h);
        initImage();
        // initImage resets the matrix without applying it; applying it fills the corner points.
        setImageMatrix(currentMatrix);
        if (mCropBoundsChangeListener != null) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(mTargetAspectRatio > 0 ? mTargetAspectRatio : (float) w / h);
        }
    }

    public void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        wrapCropBounds();
    }

    @Override
    public void postTranslate(float deltaX, float deltaY) {
        if (imageLoaded) {
            super.postTranslate(deltaX, deltaY);
        }
    }

    @Override
    public void postScale(float deltaScale, float px, float py) {
        if (imageLoaded) {
            super.postScale(deltaScale, px, py);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            mMidPntX = (event.getX(0) + event.getX(1)) / 2;
            mMidPntY = (event.getY(0) + event.getY(1)) / 2;
        }
        mGestureDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            wrapCropBounds();
        }
        return true;
    }

    /**
     * Grows the content about the crop centre until it is large enough, then moves it by the
     * uncovered strips.
     */
    private void wrapCropBounds() {
        if (!imageLoaded || mCropRect.isEmpty()) {
            return;
        }
        RectF imageRect = RectUtils.trapToRect(currentImageCorners);
        float scale = Math.max(mCropRect.width() / imageRect.width(), mCropRect.height() / imageRect.height());
        if (scale > 1) {
            postScale(scale, mCropRect.centerX(), mCropRect.centerY());
            imageRect = RectUtils.trapToRect(currentImageCorners);
        }
        float dx = 0;
        float dy = 0;
        if (imageRect.left > mCropRect.left) {
            dx = mCropRect.left - imageRect.left;
        } else if (imageRect.right < mCropRect.right) {
            dx = mCropRect.right - imageRect.right;
        }
        if (imageRect.top > mCropRect.top) {
            dy = mCropRect.top - imageRect.top;
        } else if (imageRect.bottom < mCropRect.bottom) {
            dy = mCropRect.bottom - imageRect.bottom;
        }
        postTranslate(dx, dy);
    }
}
