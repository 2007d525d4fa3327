package com.garsaza.watermark.tools.cropVideo.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonDrawable;
import com.garsaza.watermark.tools.utils.callback.BitmapCropMessageCallback;
import com.garsaza.watermark.tools.utils.callback.CropBoundsChangeListener;
import com.yalantis.ucrop.util.RectUtils;

import java.util.Arrays;

/**
 * The crop layer of the video surface. It keeps the drawable's matrix (scale, rotation and offset
 * from the drawable's own pixels to the view) and a crop rectangle in view coordinates, and moves
 * the picture back so that it always covers the crop rectangle. GestureCropSurfaceView drives it
 * from touches, UCropSurfaceView from the overlay.
 */
public class CropSurfaceView extends VideoSurfaceView {

    /**
     * A target ratio of 0 stands for the drawable's own width / height.
     */
    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;
    private static final float DEFAULT_MAX_SCALE_MULTIPLIER = 10.0f;
    private static final long WRAP_CROP_BOUNDS_DURATION = 500;

    private final float[] mCurrentImageCorners = new float[8];
    private final float[] mCurrentImageCenter = new float[2];
    private final float[] mMatrixValues = new float[9];
    private final Matrix mCurrentImageMatrix = new Matrix();
    private final Matrix mTempMatrix = new Matrix();
    private final RectF mCropRect = new RectF();
    private float[] mInitialImageCorners;
    private float[] mInitialImageCenter;
    /**
     * Set once the drawable has been placed in the laid-out view; the corner points are valid only
     * from then on.
     */
    private boolean mImageLaidOut;
    private float mTargetAspectRatio = SOURCE_IMAGE_ASPECT_RATIO;
    private float mMinScale, mMaxScale;
    private CropBoundsChangeListener mCropBoundsChangeListener;
    private ValueAnimator mWrapAnimator;

    public CropSurfaceView(Context context) {
        super(context);
        init();
    }

    public CropSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Hook run once from the constructor, for subclasses.
     */
    public void init() {
    }

    @Override
    public void setDrawable(CommonDrawable drawable) {
        super.setDrawable(drawable);
        mImageLaidOut = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !mImageLaidOut) {
            onImageLaidOut();
        }
    }

    /**
     * Fits the crop rectangle of the target ratio into the padded view and scales the drawable so
     * that it just covers it, centred.
     */
    private void onImageLaidOut() {
        Drawable drawable = getDrawable();
        int thisWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int thisHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || thisWidth <= 0 || thisHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        RectF initialImageRect = new RectF(0, 0, drawableWidth, drawableHeight);
        mInitialImageCorners = RectUtils.getCornersFromRect(initialImageRect);
        mInitialImageCenter = RectUtils.getCenterFromRect(initialImageRect);
        mImageLaidOut = true;

        if (mTargetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO) {
            mTargetAspectRatio = drawableWidth / drawableHeight;
        }
        int height = (int) (thisWidth / mTargetAspectRatio);
        if (height > thisHeight) {
            int width = (int) (thisHeight * mTargetAspectRatio);
            int halfDiff = (thisWidth - width) / 2;
            mCropRect.set(getPaddingLeft() + halfDiff, getPaddingTop(),
                    getPaddingLeft() + halfDiff + width, getPaddingTop() + thisHeight);
        } else {
            int halfDiff = (thisHeight - height) / 2;
            mCropRect.set(getPaddingLeft(), getPaddingTop() + halfDiff,
                    getPaddingLeft() + thisWidth, getPaddingTop() + halfDiff + height);
        }
        calculateImageScaleBounds(drawableWidth, drawableHeight);
        setupInitialImagePosition(drawableWidth, drawableHeight);
        if (mCropBoundsChangeListener != null) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(mTargetAspectRatio);
        }
    }

    private void calculateImageScaleBounds(float drawableWidth, float drawableHeight) {
        float widthScale = Math.min(mCropRect.width() / drawableWidth, mCropRect.width() / drawableHeight);
        float heightScale = Math.min(mCropRect.height() / drawableHeight, mCropRect.height() / drawableWidth);
        mMinScale = Math.max(widthScale, heightScale);
        mMaxScale = mMinScale * DEFAULT_MAX_SCALE_MULTIPLIER;
    }

    private void setupInitialImagePosition(float drawableWidth, float drawableHeight) {
        float initialScale = Math.max(mCropRect.width() / drawableWidth, mCropRect.height() / drawableHeight);
        float tw = (mCropRect.width() - drawableWidth * initialScale) / 2.0f + mCropRect.left;
        float th = (mCropRect.height() - drawableHeight * initialScale) / 2.0f + mCropRect.top;
        mCurrentImageMatrix.reset();
        mCurrentImageMatrix.postScale(initialScale, initialScale);
        mCurrentImageMatrix.postTranslate(tw, th);
        applyImageMatrix();
    }

    private void applyImageMatrix() {
        setImageMatrix(mCurrentImageMatrix);
        if (mImageLaidOut) {
            mCurrentImageMatrix.mapPoints(mCurrentImageCorners, mInitialImageCorners);
            mCurrentImageMatrix.mapPoints(mCurrentImageCenter, mInitialImageCenter);
        }
    }

    /**
     * Reads the target ratio from ucrop_aspect_ratio_x / _y; either missing means the drawable's
     * own ratio.
     */
    public void processStyledAttributes(@NonNull TypedArray a) {
        float targetAspectRatioX = Math.abs(a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_x, 0));
        float targetAspectRatioY = Math.abs(a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_y, 0));
        mTargetAspectRatio = targetAspectRatioX == 0 || targetAspectRatioY == 0
                ? SOURCE_IMAGE_ASPECT_RATIO : targetAspectRatioX / targetAspectRatioY;
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener cropBoundsChangeListener) {
        mCropBoundsChangeListener = cropBoundsChangeListener;
    }

    /**
     * Stores the ratio and tells the listener (the overlay), which answers with the new crop
     * rectangle through setCropRect. Without a drawable the ratio is only kept for the layout.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            mTargetAspectRatio = targetAspectRatio;
            return;
        }
        mTargetAspectRatio = targetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO
                ? drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight() : targetAspectRatio;
        if (mCropBoundsChangeListener != null) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(mTargetAspectRatio);
        }
    }

    /**
     * Takes the overlay's crop rectangle (view coordinates) and moves the picture to cover it.
     */
    public void setCropRect(RectF cropRect) {
        mTargetAspectRatio = cropRect.width() / cropRect.height();
        mCropRect.set(cropRect);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            calculateImageScaleBounds(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        setImageToWrapCropBounds();
    }

    /**
     * Like setCropRect, but puts the picture back at a saved matrix instead of moving it.
     */
    public void setInitCropRect(RectF cropRect, Matrix matrix) {
        mTargetAspectRatio = cropRect.width() / cropRect.height();
        mCropRect.set(cropRect);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            calculateImageScaleBounds(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mCurrentImageMatrix.set(matrix);
        applyImageMatrix();
    }

    public float getCurrentScale() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        return (float) Math.sqrt(Math.pow(mMatrixValues[Matrix.MSCALE_X], 2)
                + Math.pow(mMatrixValues[Matrix.MSKEW_Y], 2));
    }

    public float getCurrentAngle() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        return (float) -(Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    public float getMinScale() {
        return mMinScale;
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            mCurrentImageMatrix.postTranslate(deltaX, deltaY);
            applyImageMatrix();
        }
    }

    /**
     * Scales about (px, py), but never past the maximum scale when growing nor below the minimum
     * when shrinking.
     */
    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale > 1 && getCurrentScale() * deltaScale <= getMaxScale()
                || deltaScale < 1 && getCurrentScale() * deltaScale >= getMinScale()) {
            mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            applyImageMatrix();
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            mCurrentImageMatrix.postRotate(deltaAngle, px, py);
            applyImageMatrix();
        }
    }

    private void zoomInImage(float scale, float centerX, float centerY) {
        if (scale <= getMaxScale()) {
            postScale(scale / getCurrentScale(), centerX, centerY);
        }
    }

    public void cancelAllAnimations() {
        if (mWrapAnimator != null) {
            mWrapAnimator.cancel();
            mWrapAnimator = null;
        }
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(true);
    }

    /**
     * If the picture leaves part of the crop rectangle uncovered, moves it back, and scales it up
     * when moving alone can't cover the rectangle.
     */
    public void setImageToWrapCropBounds(boolean animate) {
        if (!mImageLaidOut || mCropRect.isEmpty() || isImageWrapCropBounds(mCurrentImageCorners)) {
            return;
        }
        final float oldX = mCurrentImageCenter[0];
        final float oldY = mCurrentImageCenter[1];
        final float oldScale = getCurrentScale();
        float deltaX = mCropRect.centerX() - oldX;
        float deltaY = mCropRect.centerY() - oldY;
        float deltaScale = 0;

        mTempMatrix.reset();
        mTempMatrix.setTranslate(deltaX, deltaY);
        float[] tempCurrentImageCorners = Arrays.copyOf(mCurrentImageCorners, mCurrentImageCorners.length);
        mTempMatrix.mapPoints(tempCurrentImageCorners);
        final boolean willImageWrapCropBoundsAfterTranslate = isImageWrapCropBounds(tempCurrentImageCorners);
        if (willImageWrapCropBoundsAfterTranslate) {
            // Moving is enough: shift only by the uncovered strips.
            float[] imageIndents = calculateImageIndents();
            deltaX = -(imageIndents[0] + imageIndents[2]);
            deltaY = -(imageIndents[1] + imageIndents[3]);
        } else {
            RectF tempCropRect = new RectF(mCropRect);
            mTempMatrix.reset();
            mTempMatrix.setRotate(getCurrentAngle());
            mTempMatrix.mapRect(tempCropRect);
            float[] currentImageSides = RectUtils.getRectSidesFromCorners(mCurrentImageCorners);
            deltaScale = Math.max(tempCropRect.width() / currentImageSides[0],
                    tempCropRect.height() / currentImageSides[1]);
            deltaScale = deltaScale * oldScale - oldScale;
        }

        cancelAllAnimations();
        if (!animate) {
            postTranslate(deltaX, deltaY);
            if (!willImageWrapCropBoundsAfterTranslate) {
                zoomInImage(oldScale + deltaScale, mCropRect.centerX(), mCropRect.centerY());
            }
            return;
        }
        final float endX = deltaX;
        final float endY = deltaY;
        final float endScale = deltaScale;
        mWrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        mWrapAnimator.setDuration(WRAP_CROP_BOUNDS_DURATION);
        mWrapAnimator.setInterpolator(new DecelerateInterpolator());
        mWrapAnimator.addUpdateListener(animation -> {
            float fraction = (Float) animation.getAnimatedValue();
            // Each step moves by what is left between the path so far and the target offset, so
            // the zoom about the crop centre does not add up.
            postTranslate(endX * fraction - (mCurrentImageCenter[0] - oldX),
                    endY * fraction - (mCurrentImageCenter[1] - oldY));
            if (!willImageWrapCropBoundsAfterTranslate) {
                zoomInImage(oldScale + endScale * fraction, mCropRect.centerX(), mCropRect.centerY());
            }
        });
        mWrapAnimator.start();
    }

    private boolean isImageWrapCropBounds(float[] imageCorners) {
        mTempMatrix.reset();
        mTempMatrix.setRotate(-getCurrentAngle());
        float[] unrotatedImageCorners = Arrays.copyOf(imageCorners, imageCorners.length);
        mTempMatrix.mapPoints(unrotatedImageCorners);
        float[] unrotatedCropBoundsCorners = RectUtils.getCornersFromRect(mCropRect);
        mTempMatrix.mapPoints(unrotatedCropBoundsCorners);
        return RectUtils.trapToRect(unrotatedImageCorners).contains(RectUtils.trapToRect(unrotatedCropBoundsCorners));
    }

    /**
     * The uncovered strips on the left, top, right and bottom of the crop rectangle, in the
     * picture's rotation.
     */
    private float[] calculateImageIndents() {
        mTempMatrix.reset();
        mTempMatrix.setRotate(-getCurrentAngle());
        float[] unrotatedImageCorners = Arrays.copyOf(mCurrentImageCorners, mCurrentImageCorners.length);
        float[] unrotatedCropBoundsCorners = RectUtils.getCornersFromRect(mCropRect);
        mTempMatrix.mapPoints(unrotatedImageCorners);
        mTempMatrix.mapPoints(unrotatedCropBoundsCorners);
        RectF unrotatedImageRect = RectUtils.trapToRect(unrotatedImageCorners);
        RectF unrotatedCropRect = RectUtils.trapToRect(unrotatedCropBoundsCorners);
        float deltaLeft = unrotatedImageRect.left - unrotatedCropRect.left;
        float deltaTop = unrotatedImageRect.top - unrotatedCropRect.top;
        float deltaRight = unrotatedImageRect.right - unrotatedCropRect.right;
        float deltaBottom = unrotatedImageRect.bottom - unrotatedCropRect.bottom;
        float[] indents = new float[4];
        indents[0] = deltaLeft > 0 ? deltaLeft : 0;
        indents[1] = deltaTop > 0 ? deltaTop : 0;
        indents[2] = deltaRight < 0 ? deltaRight : 0;
        indents[3] = deltaBottom < 0 ? deltaBottom : 0;
        mTempMatrix.reset();
        mTempMatrix.setRotate(getCurrentAngle());
        mTempMatrix.mapPoints(indents);
        return indents;
    }

    /**
     * Reports the crop rectangle in the drawable's own pixels: left, top, width and height. The
     * picture is first settled over the crop rectangle. Nothing is reported before the drawable
     * has been laid out.
     */
    public void cropImage(BitmapCropMessageCallback callback) {
        cancelAllAnimations();
        setImageToWrapCropBounds(false);
        if (!mImageLaidOut) {
            return;
        }
        RectF currentImageRect = RectUtils.trapToRect(mCurrentImageCorners);
        float currentScale = getCurrentScale();
        callback.onBitmapCropMessage((mCropRect.left - currentImageRect.left) / currentScale,
                (mCropRect.top - currentImageRect.top) / currentScale,
                mCropRect.width() / currentScale, mCropRect.height() / currentScale);
    }
}
