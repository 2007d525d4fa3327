package com.garsaza.watermark.tools.removeWatermark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garsaza.watermark.R;

/**
 * A box drawn over the video preview: the area outside it is dimmed, its corners and edges can be
 * dragged and, with auto move, the whole box can be dragged from inside. The box stays inside the
 * shown video (setDisplayRect), and the listener receives it relative to the video's top-left
 * corner, in preview pixels.
 */
public class OverlayView extends View {

    public interface OverlayViewListener {
        void onCropRectUpdated(RectF cropRect);

        void onTouchStart(View view);

        void onTouchEnd(View view);
    }

    /**
     * Where the video is shown, in this view's coordinates.
     */
    protected final Rect mThisRect = new Rect();
    protected final RectF mCropViewRect = new RectF();
    /**
     * The box relative to the shown video, as handed to the listener.
     */
    protected final RectF mMapRectF = new RectF();
    /**
     * Maps view coordinates to coordinates relative to the shown video.
     */
    protected final Matrix mTransformMatrix = new Matrix();
    protected OverlayViewListener mCallback;

    private final RectF mTempRect = new RectF();
    /**
     * Corners and edge midpoints clockwise from the top-left, as x,y pairs.
     */
    private final float[] mKeyPoints = new float[16];
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mDimmedColor;
    private final int mTouchPointThreshold;
    private final int mCropRectMinSize;
    private final int mCornerLength;
    /**
     * 0 means no fixed ratio.
     */
    private float mTargetAspectRatio;
    /**
     * true resizes each side freely; false keeps mTargetAspectRatio and offers only the corners.
     */
    private boolean mAutoMode = true;
    private boolean mAutoMove;
    /**
     * -1 none, 0 to 7 a key point, 8 the whole box.
     */
    private int mCurrentTouchIndex = -1;
    private float mPreviousTouchX, mPreviousTouchY;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchPointThreshold = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_corner_touch_threshold);
        mCropRectMinSize = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_min_size);
        mCornerLength = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_corner_touch_area_line_length);
        mDimmedColor = getResources().getColor(R.color.ucrop_color_default_dimmed);
        int frameWidth = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(frameWidth);
        mFramePaint.setColor(getResources().getColor(R.color.ucrop_color_default_crop_frame));
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(frameWidth * 3);
        mCornerPaint.setColor(mFramePaint.getColor());
    }

    public void setOverlayViewChangeListener(OverlayViewListener listener) {
        mCallback = listener;
    }

    public void setAutoMode(boolean autoMode) {
        mAutoMode = autoMode;
    }

    public void setAutoMove(boolean autoMove) {
        mAutoMove = autoMove;
    }

    /**
     * Sets the ratio (width / height) and rebuilds the box once the video's place is known.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        if (!mThisRect.isEmpty()) {
            setupCropBounds();
        }
    }

    /**
     * Where the player shows the video; a new video starts again from the default box. It may be
     * called from the drawing thread, so the box is built on the UI thread.
     */
    public void setDisplayRect(Rect rect) {
        final Rect displayRect = new Rect(rect);
        post(() -> {
            mThisRect.set(displayRect);
            mTransformMatrix.setTranslate(-displayRect.left, -displayRect.top);
            setupCropBounds();
        });
    }

    /**
     * Inset that keeps the thick corner marks inside the shown video.
     */
    protected int getPadding() {
        return (int) Math.ceil(mCornerPaint.getStrokeWidth() / 2);
    }

    /**
     * The largest box of the target ratio (or the whole video without one), centred in the shown
     * video.
     */
    public void setupCropBounds() {
        int width = mThisRect.width() - getPadding() * 2;
        int height = mThisRect.height() - getPadding() * 2;
        int cropWidth = width;
        int cropHeight = height;
        if (mTargetAspectRatio > 0) {
            cropHeight = (int) (width / mTargetAspectRatio);
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = (int) (height * mTargetAspectRatio);
            }
        }
        int left = mThisRect.left + getPadding() + (width - cropWidth) / 2;
        int top = mThisRect.top + getPadding() + (height - cropHeight) / 2;
        mCropViewRect.set(left, top, left + cropWidth, top + cropHeight);

        if (null != mCallback) {
            mTransformMatrix.mapRect(mMapRectF, mCropViewRect);
            mCallback.onCropRectUpdated(mMapRectF);
        }

        updateCropState();
        invalidate();
    }

    /**
     * Refreshes the touch points after the box changed.
     */
    protected void updateCropState() {
        RectF r = mCropViewRect;
        float[] points = {r.left, r.top, r.centerX(), r.top, r.right, r.top, r.right, r.centerY(),
                r.right, r.bottom, r.centerX(), r.bottom, r.left, r.bottom, r.left, r.centerY()};
        System.arraycopy(points, 0, mKeyPoints, 0, mKeyPoints.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropViewRect.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.clipRect(mCropViewRect, Region.Op.DIFFERENCE);
        canvas.drawColor(mDimmedColor);
        canvas.restore();
        canvas.drawRect(mCropViewRect, mFramePaint);
        // An L of the thick paint at each corner.
        float l = mCropViewRect.left, t = mCropViewRect.top, r = mCropViewRect.right, b = mCropViewRect.bottom;
        float[] lines = {l, t, l + mCornerLength, t, l, t, l, t + mCornerLength,
                r, t, r - mCornerLength, t, r, t, r, t + mCornerLength,
                r, b, r - mCornerLength, b, r, b, r, b - mCornerLength,
                l, b, l + mCornerLength, b, l, b, l, b - mCornerLength};
        canvas.drawLines(lines, mCornerPaint);
    }

    /**
     * The nearest key point within reach (only corners when the ratio is fixed), else 8 for a
     * touch inside the box when it may be moved, else -1.
     */
    private int getCurrentTouchIndex(float x, float y) {
        int closestIndex = -1;
        double closestDistance = mTouchPointThreshold;
        for (int i = 0; i < 8; i++) {
            if (!mAutoMode && i % 2 == 1) {
                continue;
            }
            double distance = Math.hypot(x - mKeyPoints[i * 2], y - mKeyPoints[i * 2 + 1]);
            if (distance < closestDistance) {
                closestDistance = distance;
                closestIndex = i;
            }
        }
        if (closestIndex < 0 && mAutoMove && mCropViewRect.contains(x, y)) {
            return 8;
        }
        return closestIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropViewRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentTouchIndex = getCurrentTouchIndex(x, y);
                if (mCurrentTouchIndex < 0) {
                    return false;
                }
                mPreviousTouchX = x;
                mPreviousTouchY = y;
                if (mCallback != null) {
                    mCallback.onTouchStart(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentTouchIndex >= 0 && event.getPointerCount() == 1) {
                    x = Math.min(Math.max(x, mThisRect.left + getPadding()), mThisRect.right - getPadding());
                    y = Math.min(Math.max(y, mThisRect.top + getPadding()), mThisRect.bottom - getPadding());
                    updateCropViewRect(x, y);
                    mPreviousTouchX = x;
                    mPreviousTouchY = y;
                }
                return mCurrentTouchIndex >= 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentTouchIndex < 0) {
                    return false;
                }
                mCurrentTouchIndex = -1;
                if (mCallback != null) {
                    mTransformMatrix.mapRect(mMapRectF, mCropViewRect);
                    mCallback.onCropRectUpdated(mMapRectF);
                    mCallback.onTouchEnd(this);
                }
                return true;
            default:
                return mCurrentTouchIndex >= 0;
        }
    }

    /**
     * Moves the touched point to (x, y), which is already inside the shown video. A box smaller
     * than the minimum size is refused.
     */
    private void updateCropViewRect(float x, float y) {
        float minLeft = mThisRect.left + getPadding();
        float minTop = mThisRect.top + getPadding();
        float maxRight = mThisRect.right - getPadding();
        float maxBottom = mThisRect.bottom - getPadding();
        if (mCurrentTouchIndex == 8) {
            float dx = Math.min(Math.max(x - mPreviousTouchX, minLeft - mCropViewRect.left), maxRight - mCropViewRect.right);
            float dy = Math.min(Math.max(y - mPreviousTouchY, minTop - mCropViewRect.top), maxBottom - mCropViewRect.bottom);
            mCropViewRect.offset(dx, dy);
            updateCropState();
            invalidate();
            return;
        }
        mTempRect.set(mCropViewRect);
        boolean left = mCurrentTouchIndex == 0 || mCurrentTouchIndex == 6 || mCurrentTouchIndex == 7;
        boolean top = mCurrentTouchIndex == 0 || mCurrentTouchIndex == 1 || mCurrentTouchIndex == 2;
        boolean right = mCurrentTouchIndex == 2 || mCurrentTouchIndex == 3 || mCurrentTouchIndex == 4;
        boolean bottom = mCurrentTouchIndex == 4 || mCurrentTouchIndex == 5 || mCurrentTouchIndex == 6;
        if (left) {
            mTempRect.left = x;
        }
        if (top) {
            mTempRect.top = y;
        }
        if (right) {
            mTempRect.right = x;
        }
        if (bottom) {
            mTempRect.bottom = y;
        }
        if (!mAutoMode && mTargetAspectRatio > 0) {
            // The opposite corner stays; the width follows the finger and the height the ratio,
            // both shrunk when the height would leave the video.
            float width = mTempRect.width();
            float height = width / mTargetAspectRatio;
            float maxHeight = top ? mCropViewRect.bottom - minTop : maxBottom - mCropViewRect.top;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * mTargetAspectRatio;
            }
            if (left) {
                mTempRect.left = mTempRect.right - width;
            } else {
                mTempRect.right = mTempRect.left + width;
            }
            if (top) {
                mTempRect.top = mTempRect.bottom - height;
            } else {
                mTempRect.bottom = mTempRect.top + height;
            }
        }
        if (mTempRect.width() >= mCropRectMinSize && mTempRect.height() >= mCropRectMinSize) {
            mCropViewRect.set(mTempRect);
            updateCropState();
            invalidate();
        }
    }
}
