/*
 * Keeps a crop rectangle inside the view's padded content area, sized to a target aspect ratio,
 * and can animate it so that it fills and centers in that area. Layout measures the content size.
 * On the first pass, or when a ratio arrived before measuring, layout calls setTargetAspectRatio,
 * which places the rectangle through setupCropBounds and rebuilds the eight handle points in
 * keyPoints. smoothToCenter runs 400 ms after resumeSmoothCenter; it tweens the rectangle toward
 * the fitted, centered rect and passes the matching scale and shift to the
 * OverlayViewChangeListener2 callback. getCurrentTouchIndex maps a point to a handle, and
 * updateCropViewRect resizes or moves the rectangle, either freely or keeping the ratio, depending
 * on the auto mode flag.
 */
package com.garsaza.watermark.tools.replaceCover.surfaceVideoView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.utils.callback.CropViewTouchListener;
import com.garsaza.watermark.tools.utils.callback.OverlayViewChangeListener2;
import com.yalantis.ucrop.util.RectUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View that holds the crop area and animates it back to the center.
 */
public class OverlaySurfaceView extends View {

    /**
     * Freestyle modes stored in mFreestyleCropMode. Only FREESTYLE_CROP_MODE_ENABLE lets a touch
     * inside the rectangle, away from every handle, become a move (index 8) in
     * getCurrentTouchIndex.
     */
    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;
    public static final int FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2;

    /**
     * Marks int parameters that are meant to hold one of the FREESTYLE_CROP_MODE constants. It is
     * kept in source only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FreestyleMode {
    }

    public static final boolean DEFAULT_CIRCLE_DIMMED_LAYER = false;
    public static final boolean DEFAULT_SHOW_CROP_FRAME = true;
    public static final boolean DEFAULT_SHOW_CROP_GRID = true;
    public static final boolean DEFAULT_DRAG_FRAME = true;
    public static final int DEFAULT_CROP_GRID_ROW_COUNT = 2;
    public static final int DEFAULT_CROP_GRID_COLUMN_COUNT = 2;
    public static final int DEFAULT_FREESTYLE_CROP_MODE = FREESTYLE_CROP_MODE_ENABLE;

    /**
     * The live crop rectangle, in view coordinates including padding. getCropViewRect and
     * getCropRectOf hand out this same object, so a caller's edits change the view's state
     * directly.
     */
    private final RectF mCropViewRect = new RectF();
    /**
     * Scratch rectangle where updateCropViewRect builds a candidate before the minimum-size check
     * decides whether to copy it into mCropViewRect.
     */
    private final RectF mTempRect = new RectF();
    /**
     * When true, handles resize each side freely. When false, resizing keeps mTargetAspectRatio
     * and clamps to the padded edges.
     */
    private boolean mAutoMode = true; //自动模式是否开启
    /**
     * Content width and height without padding, set in onLayout. A zero width makes
     * setTargetAspectRatio defer the bounds setup.
     */
    public int mThisWidth, mThisHeight;
    private float[] mGridPoints = null;

    private ValueAnimator smoothAnimator;
    private boolean mCircleDimmedLayer;
    private Path mCircularPath = new Path();
    private Paint mDimmedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCropGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCropFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCropFrameCornersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDimmedColor;

    private int mFreestyleCropMode = DEFAULT_FREESTYLE_CROP_MODE;

    private OverlayViewChangeListener2 mCallback;

    private boolean mShowCropFrame;
    private boolean mShowCropGrid;

    private int mCropGridRowCount, mCropGridColumnCount;
    private float mTargetAspectRatio;

    /**
     * Touch anchors. The down point chooses the dominant drag axis for ratio-locked corners, and
     * the previous point gives the per-step offset for a move.
     */
    private float mDownTouchX = -1, mDownTouchY = -1;
    private float mPreviousTouchX = -1, mPreviousTouchY = -1;
    /**
     * Handle index from getCurrentTouchIndex: 0 to 7 for corners and edge midpoints, 8 for moving
     * the whole rectangle, -1 for none.
     */
    private int mCurrentTouchCornerIndex = -1;
    /**
     * Largest distance, in pixels, at which a touch still counts as grabbing a handle.
     */
    private int mTouchPointThreshold = getResources()
            .getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_corner_touch_threshold);
    /**
     * Smallest width or height the rectangle may shrink to during a resize.
     */
    private int mCropRectMinSize = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_min_size);
    private int mCropRectCornerTouchAreaLineLength = getResources()
            .getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_corner_touch_area_line_length);
    private CropViewTouchListener mCropViewTouchListener;

    private int mDimmedBorderColor;
    private int mStrokeWidth = 1;


    private boolean mIsDragFrame = DEFAULT_DRAG_FRAME;

    /**
     * Set when a ratio arrives before layout has measured the content, so the next onLayout
     * applies it.
     */
    private boolean mShouldSetupCropBounds;
    /**
     * While true, every onLayout pass recomputes the crop bounds from the ratio, which replaces
     * any rectangle set by dragging or animation. setInitStatus(false) stops this.
     */
    private boolean bInitStatus = true;
    /**
     * Bound to the looper of the thread that builds the view. Delayed centering runs on that
     * thread.
     */
    private Handler smoothToCenterHandler = new Handler();

    public OverlaySurfaceView(Context context) {
        this(context, null);
    }

    public OverlaySurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlaySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs setTargetAspectRatio again with the stored ratio, so the rectangle is re-fitted to the
     * newly measured content size.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.i("zzzzT", "000 l = " + left + " top = " + top + " right = " + right + " bottom = " + bottom);
        // The size is recomputed only on a real change or when a bounds setup is still pending, so
        // layout passes that change nothing keep the current rectangle.
        if (changed || mShouldSetupCropBounds || bInitStatus) {
            mThisWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            mThisHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            Log.i("zzzzT", "onLayout mShouldSetupCropBounds = " +  mShouldSetupCropBounds);
            if (mShouldSetupCropBounds || bInitStatus) {
                // The flag is cleared before the call. setTargetAspectRatio would set it again
                // only if the width were still zero.
                mShouldSetupCropBounds = false;
                setTargetAspectRatio(mTargetAspectRatio);
            }
            Log.d("OverlayVideoView", "mThisWidth = " + mThisWidth + " mThisHeight = " + mThisHeight);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Consumes no touch events. Returning false for the down event means the rest of the gesture
     * is not delivered to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Finds the nearest handle within mTouchPointThreshold. keyPoints must already be built by
     * updateGridPoints. Because the comparison is strict, a point at exactly the threshold is not
     * a hit, and on equal distances the lower index wins. Example: threshold 30 and a touch 10 px
     * from the top-left corner gives 0.
     */
    private int getCurrentTouchIndex(float touchX, float touchY) {
        int closestPointIndex = -1;
        double closestPointDistance = mTouchPointThreshold;
        // Steps over the 16 floats as 8 x,y pairs. i / 2 turns the pair offset into the handle
        // index 0 to 7.
        for (int i = 0; i < 16; i += 2) {
            double distanceToCurrentPoint = Math.sqrt(Math.pow(touchX - keyPoints[i], 2) + Math.pow(touchY - keyPoints[i + 1], 2));

            if (distanceToCurrentPoint < closestPointDistance) {
                closestPointDistance = distanceToCurrentPoint;
                closestPointIndex = i / 2;
            }
        }

        // With no handle hit, a touch inside the rectangle becomes a move (index 8), but only in
        // plain FREESTYLE_CROP_MODE_ENABLE. Any other case returns -1.
        if (mFreestyleCropMode == FREESTYLE_CROP_MODE_ENABLE && closestPointIndex < 0 && mCropViewRect.contains(touchX, touchY)) {
            return 4 + 4; // Treat the move as a crop window move
        }
        return closestPointIndex;
    }

    /**
     * Sets up {@link #mDimmedStrokePaint}, {@link #mCropGridPaint}, {@link #mCropFramePaint}, {@link #mCropFrameCornersPaint} based on TypedArray values
     *
     * @param a - attribute set from xml layout
     */
    public void processStyledAttributes(@NonNull TypedArray a) {
        // Reads the style attributes. The stroke paint takes whatever mDimmedBorderColor holds at
        // this point, so setDimmedBorderColor must be called first for its color to apply here.
        mCircleDimmedLayer = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_circle_dimmed_layer, DEFAULT_CIRCLE_DIMMED_LAYER);
        mDimmedColor = a.getColor(R.styleable.ucrop_UCropView_ucrop_dimmed_color, getResources().getColor(R.color.ucrop_color_default_dimmed));
        mDimmedStrokePaint.setColor(mDimmedBorderColor);
        mDimmedStrokePaint.setStyle(Paint.Style.STROKE);
        mDimmedStrokePaint.setStrokeWidth(mStrokeWidth);
        initCropFrameStyle(a);
        mShowCropFrame = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_show_frame, DEFAULT_SHOW_CROP_FRAME);
        initCropGridStyle(a);
        mShowCropGrid = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_show_grid, DEFAULT_SHOW_CROP_GRID);
    }

    private void initCropFrameStyle(@NonNull TypedArray a) {
        int cropFrameStrokeSize = a.getDimensionPixelSize(R.styleable.ucrop_UCropView_ucrop_frame_stroke_size,
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width));
        int cropFrameColor = a.getColor(R.styleable.ucrop_UCropView_ucrop_frame_color, getResources().getColor(R.color.ucrop_color_default_crop_frame));
        mCropFramePaint.setStrokeWidth(cropFrameStrokeSize);
        mCropFramePaint.setColor(cropFrameColor);
        mCropFramePaint.setStyle(Paint.Style.STROKE);
        // Corner strokes are drawn three times as thick as the frame line. For example, a 2 px
        // frame gives 6 px corners.
        mCropFrameCornersPaint.setStrokeWidth(cropFrameStrokeSize * 3);
        mCropFrameCornersPaint.setColor(cropFrameColor);
        mCropFrameCornersPaint.setStyle(Paint.Style.STROKE);
    }

    private void initCropGridStyle(@NonNull TypedArray a) {
        int cropGridStrokeSize = a.getDimensionPixelSize(R.styleable.ucrop_UCropView_ucrop_grid_stroke_size,
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width));
        int cropGridColor = a.getColor(R.styleable.ucrop_UCropView_ucrop_grid_color, getResources().getColor(R.color.ucrop_color_default_crop_grid));
        mCropGridPaint.setStrokeWidth(cropGridStrokeSize);
        mCropGridPaint.setColor(cropGridColor);
        // Changing the grid counts through the setters also clears mGridPoints, so the grid is
        // rebuilt for the new counts.
        mCropGridRowCount = a.getInt(R.styleable.ucrop_UCropView_ucrop_grid_row_count, DEFAULT_CROP_GRID_ROW_COUNT);
        mCropGridColumnCount = a.getInt(R.styleable.ucrop_UCropView_ucrop_grid_column_count, DEFAULT_CROP_GRID_COLUMN_COUNT);
    }


    /**
     * Each call queues its own centering run 400 ms later, so repeated calls without
     * stopSmoothCenter run smoothToCenter more than once.
     */
    public void resumeSmoothCenter() {
        smoothToCenterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothToCenter();
            }
        }, 400);
    }

    /**
     * A null token removes every pending callback and message on this handler, which cancels all
     * queued centering runs.
     */
    public void stopSmoothCenter() {
        smoothToCenterHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fits a rectangle with the current crop ratio into the content area, fully using one
     * dimension and centering the other. It then animates the crop toward that rectangle and
     * reports the scale and shift to the callback. Example: content 1000x800 with a 200x100 crop
     * gives ratio 2 and a target height of 500 (not above 800), so the target is full width, 500
     * high, starting at top 150, and the scale is 1000/200 = 5.
     */
    private void smoothToCenter() {
        // Center of the padded content area: halfway between paddingLeft and width minus
        // paddingRight, and likewise vertically.
        Point centerPoint = new Point((getWidth() - getPaddingRight() + getPaddingLeft()) / 2,
                (getPaddingTop() + getHeight() - getPaddingBottom()) / 2);
        int dy = (int) (centerPoint.y - mCropViewRect.centerY());
        int dx = (int) (centerPoint.x - mCropViewRect.centerX());
        RectF startRect = new RectF(mCropViewRect);
        RectF toRect = new RectF();
        // A zero-height rectangle makes this ratio infinite or NaN, and the int casts below then
        // produce extreme or zero sizes.
        float rectRatio = (mCropViewRect.right - mCropViewRect.left) / (mCropViewRect.bottom - mCropViewRect.top);
        Log.d("OverlayVideoView", "setupCropBounds mThisWidth = " + mThisWidth + " mThisHeight = " + mThisHeight);
        int top, bottom, left, right;
        // Despite the name, this is the height that full content width would need at the crop's
        // ratio. If it is more than the content height, the fit is done by height instead.
        int newW = (int) (mThisWidth / rectRatio);
        if (newW > mThisHeight) {
            int newRW = (int) (mThisHeight * rectRatio);
            int space = (mThisWidth - newRW) / 2;
            left = space;
            right = left + newRW;
            toRect.set(left + getPaddingLeft(), getPaddingTop(), right + getPaddingLeft(), getPaddingTop() + mThisHeight);
        } else {
            int space = (mThisHeight - newW) / 2;
            top = space;
            bottom = top + newW;
            toRect.set(getPaddingLeft(), top + getPaddingTop(), getPaddingLeft() + mThisWidth, getPaddingTop() + bottom);
        }
        // Deltas are truncated to whole pixels, so the animated end rect can differ from toRect by
        // less than a pixel.
        int deltaLeft = (int) (toRect.left - mCropViewRect.left);
        int deltaTop = (int) (toRect.top - mCropViewRect.top);
        int deltaRight = (int) (toRect.right - mCropViewRect.right);
        int deltaBottom = (int) (toRect.bottom - mCropViewRect.bottom);
        final float scale = (toRect.right - toRect.left) / (mCropViewRect.right - mCropViewRect.left) ;
        Log.d("pisa", "pre" + mCropViewRect);
        Log.d("pisa", "after" + new RectF(toRect));
        // Nothing to animate when the crop already matches the target. In that case no callback is
        // made either.
        if (mCropViewRect.left == toRect.left && mCropViewRect.top == toRect.top &&
                mCropViewRect.right == toRect.right && mCropViewRect.bottom == toRect.bottom) {
            return;
        }

        // Cancelling the running animation lets the new one start from the rectangle's current,
        // possibly mid-animation, position.
        if (smoothAnimator != null) smoothAnimator.cancel();
        smoothAnimator = ValueAnimator.ofFloat(0, 1);
        smoothAnimator.setDuration(800);
        // The overshoot interpolator takes the fraction past 1 before settling, so the rectangle
        // briefly grows beyond the target.
        smoothAnimator.setInterpolator(new OvershootInterpolator());
        smoothAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each side moves by its own delta times the fraction, measured from the snapshot
                // in startRect, not from the rectangle's current value.
                float dl = deltaLeft * (Float) animation.getAnimatedValue();
                float dt = deltaTop * (Float) animation.getAnimatedValue();
                float dr = deltaRight * (Float) animation.getAnimatedValue();
                float db = deltaBottom * (Float) animation.getAnimatedValue();
                getCropRectOf(OverlaySurfaceView.this).set (new RectF (startRect.left + dl,  startRect.top + dt,
                         startRect.right + dr, startRect.bottom + db));
                // Handle points and the circle path are rebuilt every frame, so hit tests during
                // the animation match what is drawn.
                refreshGridPoints(OverlaySurfaceView.this);
                postInvalidate();
            }
        });

        smoothAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end of the animation is reported as a crop update. A cancelled
                // animation reports nothing.
                if (getListenerOf(OverlaySurfaceView.this) != null)
                    getListenerOf(OverlaySurfaceView.this).onCropRectUpdated(getCropRectOf(OverlaySurfaceView.this));
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        smoothAnimator.start();
        // The scale and translate are sent right after start, using the rectangle's center at that
        // moment, not its animated end state.
        if (mCallback != null) {
            mCallback.postScale(scale, mCropViewRect.centerX(), mCropViewRect.centerY());
            mCallback.postTranslate(dx, dy);
        }
    }

    /**
     * Static accessors used by the animator listeners to reach the view's private state.
     */
    public static OverlayViewChangeListener2 getListenerOf(OverlaySurfaceView overlayView) {
        return overlayView.mCallback;
    }

    public static RectF getCropRectOf(OverlaySurfaceView o) {
        return o.mCropViewRect;
    }

    public static void runSmoothToCenter(OverlaySurfaceView o) {
        o.smoothToCenter();
    }

    public static void refreshGridPoints(OverlaySurfaceView o) {
        o.updateGridPoints();
    }


    /**
     * Eight x,y handle pairs from updateGridPoints. The array is null until the first bounds
     * setup, and getCurrentTouchIndex reads it without a check.
     */
    public float[] keyPoints;

    /**
     * Based on the {@code mCurrentTouchCornerIndex} value it changes crop window size
     * and/or position.
     */
    private void updateCropViewRect(float touchX, float touchY) {
        // The candidate starts as a copy, so cases that change nothing, or an index of -1, leave
        // it equal to the current rectangle.
        mTempRect.set(mCropViewRect);

        switch (mCurrentTouchCornerIndex) {
            case 0:
                // With frame dragging off, the resize cases leave the candidate unchanged.
                if (isDragFrame()) {
                    // Free mode moves the grabbed corner straight to the touch point, even past
                    // the opposite corner.
                    if (mAutoMode) {
                        mTempRect.set(touchX,touchY, mCropViewRect.right, mCropViewRect.bottom);

                    } else {
                        // Ratio mode follows whichever axis moved farther since the down touch and
                        // derives the other from the ratio. Example: rect (100,100,500,300), ratio
                        // 2, touch (200,120) from down (100,100) gives y = 300 - 300/2 = 150, so
                        // the new rect is (200,150,500,300).
                        if (Math.abs(touchX - mDownTouchX) > Math.abs(touchY - mDownTouchY)) {
                            float y = mCropViewRect.bottom - (mCropViewRect.right - touchX) / mTargetAspectRatio;
                            float x = touchX;
                            // If the derived edge would pass the top padding, it is pinned there
                            // and the other coordinate is recomputed from the ratio.
                            if (y < getPaddingTop()) {
                                y = getPaddingTop();
                                x = mCropViewRect.right - (mCropViewRect.bottom - y) * mTargetAspectRatio;
                            }
                            mTempRect.set(x, y, mCropViewRect.right, mCropViewRect.bottom);
                        } else {
                            float x = mCropViewRect.right - (mCropViewRect.bottom - touchY) * mTargetAspectRatio;
                            float y = touchY;
                            if (x < getPaddingLeft()) {
                                x = getPaddingLeft();
                                y = mCropViewRect.bottom - (mCropViewRect.right - x) / mTargetAspectRatio;
                            }
                            mTempRect.set(x, y, mCropViewRect.right, mCropViewRect.bottom);
                        }
                    }
                }
                break;
            case 1:
                if (isDragFrame()) {

                    if (mAutoMode) {
                        mTempRect.set(mCropViewRect.left, touchY, mCropViewRect.right, mCropViewRect.bottom);
                    } else {
                        float y = touchY;
                        // A top-edge drag in ratio mode keeps the horizontal center. Example: rect
                        // (100,100,500,300), ratio 2, touchY 200 gives half-width (300-200)*2/2 =
                        // 100, so the new rect is (200,200,400,300).
                        float dx = (mCropViewRect.bottom - y) * mTargetAspectRatio / 2;
                        float left = mCropViewRect.centerX() - dx;
                        float right = mCropViewRect.centerX() + dx;
                        // Only the left side is clamped. Since the rectangle is symmetric about
                        // its center, pinning left also sets right and the height.
                        if (left < getPaddingLeft()) {
                            left = getPaddingLeft();
                            right = mCropViewRect.centerX() + (mCropViewRect.centerX() - left);
                            y = mCropViewRect.bottom - (right - left) / mTargetAspectRatio;
                        }
                        mTempRect.set(left, y, right, mCropViewRect.bottom);
                    }
                }
                break;
            case 2:
                if (isDragFrame()) {
                   if (mAutoMode) {
                       mTempRect.set(mCropViewRect.left, touchY, touchX, mCropViewRect.bottom);
                   } else {
                       if (Math.abs(touchX - mDownTouchX) > Math.abs(touchY - mDownTouchY)) {
                           float y = mCropViewRect.bottom - (touchX - mCropViewRect.left) / mTargetAspectRatio;
                           float x = touchX;
                           if (y < getPaddingTop()) {
                               y = getPaddingTop();
                               x = mCropViewRect.left + (mCropViewRect.bottom - y) * mTargetAspectRatio;
                           }
                           mTempRect.set(mCropViewRect.left, y, x, mCropViewRect.bottom);
                       } else {
                           float x = mCropViewRect.left + (mCropViewRect.bottom - touchY) * mTargetAspectRatio;
                           float y = touchY;
                           if (x > getWidth() - getPaddingRight()) {
                               x = getWidth() - getPaddingRight();
                               y = mCropViewRect.bottom - (x - mCropViewRect.left) / mTargetAspectRatio;
                           }
                           mTempRect.set(mCropViewRect.left, y, x, mCropViewRect.bottom);
                       }
                   }
                }
                break;
            case 3:
                if (isDragFrame()) {
                    if (mAutoMode) {
                        mTempRect.set(mCropViewRect.left, mCropViewRect.top, touchX, mCropViewRect.bottom);
                    } else {
                        float x = touchX;
                        // Right-edge drag in ratio mode: the new width sets the height through the
                        // ratio, split evenly around the vertical center. Only the top is checked
                        // against the padding.
                        float dy = (x - mCropViewRect.left) / mTargetAspectRatio / 2;
                        float top = mCropViewRect.centerY() - dy;
                        float bottom = mCropViewRect.centerY() + dy;
                        if (top < getPaddingTop()) {
                            top = getPaddingTop();
                            bottom = mCropViewRect.centerY() + (mCropViewRect.centerY() - top);
                            x = mCropViewRect.left + (bottom - top) * mTargetAspectRatio;
                        }
                        mTempRect.set(mCropViewRect.left, top, x, bottom);
                    }
                }
                break;
            case 4:
                if (isDragFrame()) {
                    if (mAutoMode) {
                        mTempRect.set(mCropViewRect.left, mCropViewRect.top, touchX, touchY);
                    } else {
                        if (Math.abs(touchX - mDownTouchX) > Math.abs(touchY - mDownTouchY)) {
                            float y = mCropViewRect.top + (touchX - mCropViewRect.left) / mTargetAspectRatio;
                            float x = touchX;
                            if (y > getHeight() - getPaddingBottom()) {
                               y = getHeight() - getPaddingBottom();
                               x = mCropViewRect.left + (y - mCropViewRect.top) * mTargetAspectRatio;
                            }
                            mTempRect.set(mCropViewRect.left, mCropViewRect.top, x, y);
                        } else {
                            float x = mCropViewRect.left + (touchY - mCropViewRect.top) * mTargetAspectRatio;
                            float y = touchY;
                            if (x > getWidth() - getPaddingRight()) {
                                x = getWidth() - getPaddingRight();
                                y = mCropViewRect.top + (x - mCropViewRect.left) / mTargetAspectRatio;
                            }
                            mTempRect.set(mCropViewRect.left, mCropViewRect.top, x, y);
                        }
                    }
                }
                break;
            case 5:
                if (isDragFrame()) {
                    if (mAutoMode) {
                        mTempRect.set(mCropViewRect.left, mCropViewRect.top, mCropViewRect.right, touchY);
                    } else {
                        float y = touchY;
                        float dx = (y - mCropViewRect.top) * mTargetAspectRatio / 2;
                        float left = mCropViewRect.centerX() - dx;
                        float right = mCropViewRect.centerX() + dx;
                        if (left < getPaddingLeft()) {
                            left = getPaddingLeft();
                            right = mCropViewRect.centerX() + (mCropViewRect.centerX() - left);
                            y = mCropViewRect.top + (right - left) / mTargetAspectRatio;
                        }
                        mTempRect.set(left, mCropViewRect.top, right, y);
                    }
                }
                break;
            case 6:
                if (isDragFrame()) {
                    if (mAutoMode) {
                        mTempRect.set(touchX, mCropViewRect.top, mCropViewRect.right, touchY);
                    } else {
                        if (Math.abs(touchX - mDownTouchX) > Math.abs(touchY - mDownTouchY)) {
                            float y = mCropViewRect.top + (mCropViewRect.right - touchX) / mTargetAspectRatio;
                            float x = touchX;
                            if (y > getHeight() - getPaddingBottom()) {
                               y = getHeight() - getPaddingBottom();
                               x = mCropViewRect.right - (y - mCropViewRect.top) * mTargetAspectRatio;
                            }
                            mTempRect.set(x, mCropViewRect.top, mCropViewRect.right, y);
                        } else {
                            float x = mCropViewRect.right - (touchY - mCropViewRect.top) * mTargetAspectRatio;
                            float y = touchY;
                            if (x < getPaddingLeft()) {
                                x = getPaddingLeft();
                                y = mCropViewRect.top + (mCropViewRect.right - x) / mTargetAspectRatio;
                            }
                            mTempRect.set(x, mCropViewRect.top, mCropViewRect.right, y);
                        }
                    }
                }
                break;
            case 7:
                if (isDragFrame()) {
                    if (mAutoMode) {
                        mTempRect.set(touchX, mCropViewRect.top, mCropViewRect.right, mCropViewRect.bottom);
                    } else {
                        float x = touchX;
                        float dy = (mCropViewRect.right - x) / mTargetAspectRatio / 2;
                        float top = mCropViewRect.centerY() - dy;
                        float bottom = mCropViewRect.centerY() + dy;
                        if (top < getPaddingTop()) {
                            top = getPaddingTop();
                            bottom = mCropViewRect.centerY() + (mCropViewRect.centerY() - top);
                            x = mCropViewRect.right - (bottom - top) * mTargetAspectRatio;
                        }
                        mTempRect.set(x, top, mCropViewRect.right, bottom);
                    }
                }
                break;
            case 8:
                // A move shifts the rectangle by the step since the previous touch and keeps its
                // size. It skips the minimum-size check.
                mTempRect.offset(touchX - mPreviousTouchX, touchY - mPreviousTouchY);
                // The shift is accepted only if the whole rectangle stays strictly inside getLeft,
                // getTop, getRight and getBottom. Otherwise this step is dropped.
                if (mTempRect.left > getLeft() && mTempRect.top > getTop()
                        && mTempRect.right < getRight() && mTempRect.bottom < getBottom()) {
                    mCropViewRect.set(mTempRect);

                    updateGridPoints();
                    postInvalidate();
                }
                return;
        }

        // Each axis passes if the candidate still meets mCropRectMinSize on it.
        boolean changeHeight = mTempRect.height() >= mCropRectMinSize;
        boolean changeWidth = mTempRect.width() >= mCropRectMinSize;
        // Free mode applies each passing axis on its own, so a too-narrow drag can still change
        // the height.
        if (mAutoMode) {
            mCropViewRect.set(
                    changeWidth ? mTempRect.left : mCropViewRect.left,
                    changeHeight ? mTempRect.top : mCropViewRect.top,
                    changeWidth ? mTempRect.right : mCropViewRect.right,
                    changeHeight ? mTempRect.bottom : mCropViewRect.bottom);
        } else {
            // Ratio mode applies the candidate only when both axes pass, because applying one axis
            // alone would break the ratio.
            if (changeHeight && changeWidth) {
                mCropViewRect.set(mTempRect);
            }
        }

        // The rectangle is redrawn only if at least one axis passed. If neither did, the rectangle
        // is left as it was.
        if (changeHeight || changeWidth) {
            updateGridPoints();
            postInvalidate();
        }
    }

    /**
     * Rebuilds the derived geometry and must follow every change to mCropViewRect. It clears
     * mGridPoints so the grid is recomputed, and builds a circle path whose radius is half the
     * shorter side.
     */
    private void updateGridPoints() {
        // corners and edge midpoints clockwise from the top-left, as x,y pairs
        RectF r = mCropViewRect;
        keyPoints = new float[]{r.left, r.top, r.centerX(), r.top, r.right, r.top, r.right, r.centerY(),
                r.right, r.bottom, r.centerX(), r.bottom, r.left, r.bottom, r.left, r.centerY()};
        RectUtils.getCenterFromRect(mCropViewRect);
        mGridPoints = null;
        mCircularPath.reset();
        mCircularPath.addCircle(mCropViewRect.centerX(), mCropViewRect.centerY(),
                Math.min(mCropViewRect.width(), mCropViewRect.height()) / 2.f, Path.Direction.CW);
    }

    public void setCropFrameColor(@ColorInt int color) {
        mCropFramePaint.setColor(color);
    }

    public void setCropFrameStrokeWidth(@IntRange(from = 0) int width) {
        mCropFramePaint.setStrokeWidth(width);
    }

    public void setCropGridRowCount(@IntRange(from = 0) int count) {
        // Clearing mGridPoints makes the grid lines be rebuilt for the new count.
        mCropGridRowCount = count;
        mGridPoints = null;
    }

    public void setCropGridColumnCount(@IntRange(from = 0) int count) {
        mCropGridColumnCount = count;
        mGridPoints = null;
    }

    public void setCropGridColor(@ColorInt int color) {
        mCropGridPaint.setColor(color);
    }

    public void setCropGridStrokeWidth(@IntRange(from = 0) int width) {
        mCropGridPaint.setStrokeWidth(width);
    }

    public void setDimmedBorderColor(@ColorInt int dimmedColor) {
        mDimmedBorderColor = dimmedColor;
        if (mDimmedStrokePaint != null) {
            mDimmedStrokePaint.setColor(mDimmedBorderColor);
        }
    }

    public void setDimmedColor(@ColorInt int dimmedColor) {
        mDimmedColor = dimmedColor;
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        mCircleDimmedLayer = circleDimmedLayer;
    }

    public void setShowCropFrame(boolean show) {
        mShowCropFrame = show;
    }


    public void setShowCropGrid(boolean show) {
        mShowCropGrid = show;
        invalidate();
    }

    public OverlayViewChangeListener2 getOverlayViewChangeListener() {
        return mCallback;
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener2 listener) {
        mCallback = listener;
    }


    @NonNull
    public RectF getCropViewRect() {
        return mCropViewRect;
    }


    /**
     * Stores the ratio (width divided by height). Once the content width is known, the bounds are
     * placed now. Otherwise placement waits for the next onLayout.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        if (mThisWidth > 0) {
            setupCropBounds();
            postInvalidate();
        } else {
            mShouldSetupCropBounds = true;
        }
        Log.i("zzzzT", "setTargetAspectRatio");
    }

    public void setTouchListener(CropViewTouchListener listener) {
        mCropViewTouchListener = listener;
    }

    public void setDimmedStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        if (mDimmedStrokePaint != null) {
            mDimmedStrokePaint.setStrokeWidth(strokeWidth);
        }
    }

    public boolean getInitStatus() {
        return bInitStatus;
    }

    public void setInitStatus(boolean bInitStatus) {
        this.bInitStatus = bInitStatus;
    }

    public void setDragFrame(boolean mIsDragFrame) {
        this.mIsDragFrame = mIsDragFrame;
    }

    public boolean isDragFrame() {
        return mIsDragFrame;
    }

    public void setAutoMode(boolean autoMode) {
        mAutoMode = autoMode;
    }

    /**
     * Places the largest rectangle with mTargetAspectRatio that fits the content area, centered in
     * the spare dimension. Example: content 1000x800 at ratio 1 needs height 1000, which is above
     * 800, so width = 800 and halfDiff = 100, giving left 100, right 900, full height. At ratio 2
     * the height is 500, halfDiff = 150, and the rect is full width from 150 to 650.
     */
    public void setupCropBounds() {
        Log.i("onCropRectUpdated", "mThisWidth = " + mThisWidth + " mThisHeight " + mThisHeight);
        Log.d("OverlayVideoView", "setupCropBounds mThisWidth = " + mThisWidth + " mThisHeight = " + mThisHeight);
        // A ratio of 0, the field's default, makes this infinite, and the int cast gives
        // Integer.MAX_VALUE. The height branch then produces a zero-width rectangle at the
        // horizontal center.
        int height = (int) (mThisWidth / mTargetAspectRatio);
        int top, bottom, left, right;
        if (height > mThisHeight) {
            int width = (int) (mThisHeight * mTargetAspectRatio);
            int halfDiff = (mThisWidth - width) / 2;
            left = halfDiff;
            right = left + width;
            mCropViewRect.set(left + getPaddingLeft(), getPaddingTop(), right + getPaddingLeft(), getPaddingTop() + mThisHeight);
        } else {
            int halfDiff = (mThisHeight - height) / 2;
            top = halfDiff;
            bottom = top + height;
            mCropViewRect.set(getPaddingLeft(), top + getPaddingTop(), getPaddingLeft() + mThisWidth, getPaddingTop() + bottom);
        }

        // The callback is told before updateGridPoints runs, so keyPoints and the circle path
        // still hold the old rectangle during the callback.
        if (mCallback != null) {
            mCallback.onCropRectUpdated(mCropViewRect);
        }

        updateGridPoints();
    }

    /**
     * Enables or disables the freestyle crop mode.
     *
     * @deprecated use {@link #setFreestyleCropMode(int)} or {@link #setTargetAspectRatio(float)}
     */
    @Deprecated
    public void setFreestyleCropEnabled(boolean enabled) {
        // Disabling maps to FREESTYLE_CROP_MODE_DISABLE. This flag can never select the
        // pass-through mode.
        mFreestyleCropMode = enabled ? FREESTYLE_CROP_MODE_ENABLE : FREESTYLE_CROP_MODE_DISABLE;
    }

    @Deprecated
    public boolean isFreestyleCropEnabled() {
        return mFreestyleCropMode == FREESTYLE_CROP_MODE_ENABLE;
    }

    /**
     * Requests a redraw so a mode change shows at once. The value is not checked against the three
     * constants.
     */
    public void setFreestyleCropMode(@FreestyleMode int mode) {
        mFreestyleCropMode = mode;
        postInvalidate();
    }

    public int getFreestyleCropMode() {
        return mFreestyleCropMode;
    }

}
