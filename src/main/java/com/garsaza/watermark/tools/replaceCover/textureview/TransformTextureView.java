package com.garsaza.watermark.tools.replaceCover.textureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yalantis.ucrop.util.RectUtils;

/**
 * TextureView whose content transform lives in currentMatrix; after every change the view
 * rectangle's corners and center are remapped through it.
 */
public class TransformTextureView extends TextureView {
    private static final String TAG = "TransformImageView";
    private static final int RECT_CORNER_POINTS_COORDS = 8;
    private static final int RECT_CENTER_POINT_COORDS = 2;
    private static final int MATRIX_VALUES_COUNT = 9;
    /**
     * Four corners as x,y pairs (8 floats), refreshed on every setImageMatrix call.
     */
    public final float[] currentImageCorners = new float[RECT_CORNER_POINTS_COORDS];
    public final float[] currentImageCenter = new float[RECT_CENTER_POINT_COORDS];
    private final float[] mMatrixValues = new float[MATRIX_VALUES_COUNT];
    public final Matrix currentMatrix = new Matrix();
    /**
     * These only gate ready(); initImage builds its rectangle from getWidth and getHeight, not
     * from these values.
     */
    private int initialWidth, initialHeight;
    private float[] mInitialImageCorners;
    private float[] mInitialImageCenter;
    public TransformImageListener transformListener;

    public boolean imageLoaded = false;
    public int thisWidth, thisHeight;

    public TransformTextureView(final Context context) {
        this(context, null);
    }

    public TransformTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformTextureView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
    }

    /**
     * When image size is changed (on layout) additional calculations are needed. Scale parameter may change.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.i("OverlayView", "123 mThisWidth = " + thisWidth);
        Log.i("OverlayView", "123 mThisHeight = " + thisHeight);
        // Recomputed only when bounds changed. The content size excludes padding: a width of 1080
        // with 20 of padding on each side gives 1040.
        if (changed) {
            int paddingLeft = getPaddingLeft(), paddingTop = getPaddingTop();
            int width = getWidth() - getPaddingRight(), height = getHeight() - getPaddingBottom();
            this.thisWidth = width - paddingLeft;
            this.thisHeight = height - paddingTop;

            initImage();
        }
    }

    /**
     * Setup image corners values, scale, angle
     */
    public void initImage() {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();

        // Nothing is reset or reported until both setInitialWidth and setInitialHeight have
        // received positive values.
        if (!ready()) {
            return;
        }
        // This resets only currentMatrix; the transform already applied to the TextureView stays
        // until the next setImageMatrix.
        currentMatrix.reset();

        Log.d(TAG, String.format("Image size: [%d:%d]", (int) viewWidth, (int) viewHeight));

        // The rectangle covers the whole view, padding included, in view coordinates. For
        // 1080x1920 the center is (540, 960).
        RectF initialImageRect = new RectF(0, 0, viewWidth, viewHeight);
        mInitialImageCorners = RectUtils.getCornersFromRect(initialImageRect);
        mInitialImageCenter = RectUtils.getCenterFromRect(initialImageRect);

        // The flag and corners are set before the listener runs, so onLoadComplete can read them.
        imageLoaded = true;
        if (null != transformListener) {
            transformListener.onLoadComplete();
        }
    }

    public float getCurrentAngle() {
        return getMatrixAngle(currentMatrix);
    }

    public float getCurrentScale() {
        return getMatrixScale(currentMatrix);
    }

    /**
     * Returns the current view size, not the value given to setInitialHeight.
     */
    public int getInitialHeight() {
        return getHeight();
    }

    public int getInitialWidth() {
        return getWidth();
    }

    /**
     * This method calculates rotation angle for given Matrix object.
     */
    public float getMatrixAngle(@NonNull Matrix matrix) {
        // This shares the mMatrixValues scratch array with getMatrixScale, so calls must stay on
        // one thread.
        matrix.getValues(mMatrixValues);
        // For a rotation θ, MSKEW_X is -sin θ and MSCALE_X is cos θ. At 90° this gives atan2(-1,
        // 0) = -90, which is negated to 90 degrees.
        return (float) -(Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    /**
     * This method calculates scale value for given Matrix object.
     */
    public float getMatrixScale(@NonNull Matrix matrix) {
        matrix.getValues(mMatrixValues);
        // Uniform scale s with rotation θ stores s·cos θ and s·sin θ, so this returns s. At 2x and
        // 90° it gives sqrt(0² + 2²) = 2.
        return (float) Math.sqrt(Math.pow(mMatrixValues[Matrix.MSCALE_X], 2) + Math.pow(mMatrixValues[Matrix.MSKEW_Y], 2));
    }

    @Nullable
    public Bitmap getViewBitmap() {
        return getBitmap();
    }

    /**
     * This method changes image's center point. Current image will be moved by the given X and Y params.
     *
     * @param deltaX - move by X axis
     * @param deltaY - move by Y axis
     */
    public void postTranslate(float deltaX, float deltaY) {
        // A zero move skips the matrix update and the redraw.
        if (deltaX != 0 || deltaY != 0) {
            currentMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(currentMatrix);
        }
    }

    /**
     * This method rotates current image.
     *
     * @param deltaAngle - rotation angle
     * @param px         - rotation center X
     * @param py         - rotation center Y
     */
    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            // This is currentMatrix itself, not a copy, so the rotation is applied in place.
            Matrix tempMatrix = currentMatrix;
            tempMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(tempMatrix);
            if (transformListener != null) {
                // The listener gets the total angle after rotating, not the delta.
                transformListener.onRotate(getMatrixAngle(tempMatrix));
            }

        }
    }

    /**
     * This method scales current image.
     *
     * @param deltaScale - scale value
     * @param px         - scale center X
     * @param py         - scale center Y
     */
    public void postScale(float deltaScale, float px, float py) {
        // deltaScale is a multiplier: 1 leaves the size unchanged, and 0 is skipped.
        if (deltaScale != 0) {
            Matrix tempMatrix = currentMatrix;
            tempMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(tempMatrix);
            if (transformListener != null) {
                // The listener gets the total scale, not the factor just applied.
                transformListener.onScale(getMatrixScale(tempMatrix));
            }
        }
    }

    public boolean ready() {
        return initialWidth > 0 && initialHeight > 0;
    }

    public void setImageMatrix(Matrix matrix) {
        // The order matters: apply to the view, store, remap the points from the stored matrix,
        // then redraw. postInvalidate may be called off the UI thread.
        super.setTransform(matrix);
        currentMatrix.set(matrix);
        updateCurrentImagePoints();
        postInvalidate();
    }

    public void setInitialHeight(int initialHeight) {
        this.initialHeight = initialHeight;
    }

    public void setInitialWidth(int initialWidth) {
        this.initialWidth = initialWidth;
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        this.transformListener = transformImageListener;
    }

    /**
     * This method updates current image corners and center points that are stored in
     * {@link #currentImageCorners} and {@link #currentImageCenter} arrays.
     * Those are used for several calculations.
     */
    private void updateCurrentImagePoints() {
        // This relies on initImage having set the initial corner and center arrays.
        currentMatrix.mapPoints(currentImageCorners, mInitialImageCorners);
        currentMatrix.mapPoints(currentImageCenter, mInitialImageCenter);
    }

    public interface TransformImageListener {

        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);

    }

}
