/*
 * Draws a crop frame over video content and lets the user resize it by dragging its four corners
 * and four edge midpoints, either freely or locked to a target width/height ratio. Layout measures
 * the padded content area into thisWidth and thisHeight, and setupCropBounds fits the largest rect
 * of the target ratio into it. onDraw dims everything outside that rect and draws grid, frame and
 * handles from it. Touches pick a handle with getCurrentTouchIndex, reshape mCropViewRect through
 * updateCropViewRect and refresh keyPoints and the circle path via updateGridPoints. After a touch
 * ends, a delayed task animates the rect to fill the padded area at its current ratio and reports
 * the implied scale and translation to the OverlayViewChangeListener2.
 */
package com.garsaza.watermark.tools.cropVideo.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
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

public class OverlaySurfaceView extends View {

    /**
     * Width of the content area inside the padding, in pixels; it is 0 until the first onLayout,
     * and setTargetAspectRatio defers the crop setup while it stays 0.
     */
    public int thisWidth;

    /**
     * Height of the content area inside the padding; with thisWidth it bounds both the fitted rect
     * in setupCropBounds and the recentring target in smoothToCenter.
     */
    public int thisHeight;
    /**
     * Sixteen floats, x then y, for the eight handles clockwise from the top-left corner:
     * top-left, top middle, top-right, right middle, bottom-right, bottom middle, bottom-left,
     * left middle. Pair i / 2 is the handle number held in mCurrentTouchCornerIndex. Null until
     * updateGridPoints first runs.
     */
    public float[] keyPoints;

    /**
     * Crop frame in view coordinates, padding included. The same instance is returned by
     * getCropViewRect and passed to listener callbacks, so it is always updated in place rather
     * than replaced.
     */
    private final RectF mCropViewRect = new RectF();
    /**
     * Scratch rect shared by updateCropViewRect, which builds the candidate frame in it, and
     * onDraw, which reuses it for handle clip areas; neither relies on its contents between calls.
     */
    private final RectF mTempRect = new RectF();
    /**
     * True lets each edge move on its own; false keeps the frame at mTargetAspectRatio, width over
     * height, while resizing.
     */
    private boolean mAutoMode = true;
    /**
     * Cached grid line endpoints, built lazily in onDraw; setting it to null forces a rebuild on
     * the next draw.
     */
    private float[] mGridPoints = null;
    /**
     * Circle inscribed in the crop rect, used as the undimmed area when mCircleDimmedLayer is set.
     */
    private Path mCircularPath = new Path();
    private Paint mDimmedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCropGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCropFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Same colour as the frame paint but three times its stroke width once processStyledAttributes
     * has run; used only for the handle segments.
     */
    private Paint mCropFrameCornersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Retention(RetentionPolicy.SOURCE)
    public @interface FreestyleMode {
    }

    /**
     * Mode 0 ignores all touches and hides the handles. Mode 1 allows handle drags and also
     * reports touches inside the frame as whole-frame moves (index 8). Mode 2 allows handle drags,
     * but a touch inside the frame away from any handle is not claimed.
     */
    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;
    public static final int FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2;
    public static final boolean DEFAULT_CIRCLE_DIMMED_LAYER = false;
    public static final boolean DEFAULT_SHOW_CROP_FRAME = true;
    public static final boolean DEFAULT_SHOW_CROP_GRID = true;
    public static final boolean DEFAULT_DRAG_FRAME = true;
    public static final int DEFAULT_CROP_GRID_ROW_COUNT = 2;
    public static final int DEFAULT_CROP_GRID_COLUMN_COUNT = 2;
    public static final int DEFAULT_FREESTYLE_CROP_MODE = FREESTYLE_CROP_MODE_ENABLE;

    private int mDimmedColor;

    private int mFreestyleCropMode = DEFAULT_FREESTYLE_CROP_MODE;

    private OverlayViewChangeListener2 mCallback;

    /**
     * Set when a ratio arrives before layout has measured the content area; onLayout clears it and
     * applies the stored ratio.
     */
    private boolean mShouldSetupCropBounds;

    /**
     * Width divided by height, used by setupCropBounds and, when mAutoMode is false, by every
     * resize branch.
     */
    private float mTargetAspectRatio;

    private int mDimmedBorderColor;
    private boolean mCircleDimmedLayer;
    private boolean mShowCropFrame;
    private boolean mShowCropGrid;
    private int mCropGridRowCount, mCropGridColumnCount;

    /**
     * Position of the ACTION_DOWN that grabbed a handle, or -1 when no handle gesture is active.
     * Fixed-ratio corner drags compare the total x and y travel from here to choose which axis
     * drives.
     */
    private float mDownTouchX = -1;
    private float mDownTouchY = -1;
    /**
     * Last clamped touch position, or -1 between gestures; the whole-frame move offsets the frame
     * by the distance from this point.
     */
    private float mPreviousTouchX = -1, mPreviousTouchY = -1;
    /**
     * -1 for none, 0 to 7 for a handle in keyPoints order, 8 for the whole frame.
     */
    private int mCurrentTouchCornerIndex = -1;
    /**
     * Touch radius in pixels: a handle is picked only when the touch is strictly closer than this.
     */
    private int mTouchPointThreshold;
    /**
     * Smallest width or height, in pixels, that a resize may leave.
     */
    private int mCropRectMinSize;
    /**
     * Half the side of each corner square, and half the width of each midpoint strip, that onDraw
     * clips handle segments to.
     */
    private int mCropRectCornerTouchAreaLineLength;
    private int mStrokeWidth = 1; // 描边 默认值为1
    private boolean mIsDragFrame = true; // 默认为可拖拽
    /**
     * While true, every onLayout pass rebuilds the crop bounds, discarding any user edit;
     * setInitStatus(false) limits rebuilds to pending setups.
     */
    private boolean bInitStatus = true;

    private CropViewTouchListener mCropViewTouchListener;

    /**
     * Bound to the looper of the thread that built the view; carries the delayed recentring tasks,
     * and removeCallbacksAndMessages(null) drops all of them at once.
     */
    private Handler smoothToCenterHandler = new Handler();

    /**
     * Most recent recentring animation, kept so a new recentre can cancel it and a new touch can
     * end it.
     */
    private ValueAnimator smoothAnimator;

    public OverlaySurfaceView(Context context) {
        this(context, null);
    }

    public OverlaySurfaceView(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only reads handle sizes from dimension resources; paints, colours and grid counts stay at
     * their field defaults until processStyledAttributes or the setters run.
     */
    public OverlaySurfaceView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTouchPointThreshold = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_corner_touch_threshold);
        mCropRectMinSize = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_min_size);
        mCropRectCornerTouchAreaLineLength = getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_rect_corner_touch_area_line_length);
    }

    /**
     * Returns the handle under the touch, 8 for the whole frame, or -1. All eight handles are
     * scanned and the nearest one strictly inside mTouchPointThreshold wins; on a tie the earlier
     * handle wins. With threshold 30 and frame (100,100,300,200), a touch at (105,98) is about 5.4
     * px from the top-left corner and returns 0, while (200,150) is 50 px from the nearest handle
     * and returns 8 in mode 1 but -1 in mode 2. keyPoints must already be filled.
     */
    private int getCurrentTouchIndex(float touchX, float touchY) {
        int closestPointIndex = -1;
        double closestPointDistance = mTouchPointThreshold;
        // 8 key points (corners and edge midpoints), two coordinates each
        for (int i = 0; i < 16; i += 2) {
            double distanceToCorner = Math.sqrt(Math.pow(touchX - keyPoints[i], 2)
                    + Math.pow(touchY - keyPoints[i + 1], 2));
            if (distanceToCorner < closestPointDistance) {
                closestPointDistance = distanceToCorner;
                closestPointIndex = i / 2;
            }
        }

        // The whole-frame index is offered only in mode 1, only when no handle matched, and only
        // for a touch inside the frame.
        if (mFreestyleCropMode == FREESTYLE_CROP_MODE_ENABLE && closestPointIndex < 0
                && mCropViewRect.contains(touchX, touchY)) {
            return 8;
        }
        return closestPointIndex;
    }

    /**
     * Reads frame stroke width and colour from styled-attribute positions 5 and 4, falling back to
     * dimension and colour resources.
     */
    private void initCropFrameStyle(@NonNull TypedArray a) {
        int cropFrameStrokeSize = a.getDimensionPixelSize(5,
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width));
        int cropFrameColor = a.getColor(4,
                getResources().getColor(R.color.ucrop_color_default_crop_frame));

        mCropFramePaint.setStrokeWidth(cropFrameStrokeSize);
        mCropFramePaint.setColor(cropFrameColor);
        mCropFramePaint.setStyle(Paint.Style.STROKE);

        // The handle segments use this paint, so they stand out thicker than the frame line.
        mCropFrameCornersPaint.setStrokeWidth(cropFrameStrokeSize * 3);
        mCropFrameCornersPaint.setColor(cropFrameColor);
        mCropFrameCornersPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Reads grid stroke width (position 9), colour (6), row count (8) and column count (7); the
     * counts fall back to 2, which draws a three-by-three grid.
     */
    private void initCropGridStyle(@NonNull TypedArray a) {
        int cropGridStrokeSize = a.getDimensionPixelSize(9,
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width));
        int cropGridColor = a.getColor(6,
                getResources().getColor(R.color.ucrop_color_default_crop_grid));
        mCropGridPaint.setStrokeWidth(cropGridStrokeSize);
        mCropGridPaint.setColor(cropGridColor);
        mCropGridRowCount = a.getInt(8, DEFAULT_CROP_GRID_ROW_COUNT);
        mCropGridColumnCount = a.getInt(7, DEFAULT_CROP_GRID_COLUMN_COUNT);
    }

    /**
     * Animates the frame to the largest centred rect of its current shape that fits the padded
     * area, and tells the listener how the content should scale and move. With no padding,
     * thisWidth 1000, thisHeight 800 and frame (100,100,400,400): ratio 1 would need height 1000 >
     * 800, so height 800, width 800, x offset 100, target (100,0,900,800). scaleDelta is 800/300 ≈
     * 2.67, and dx, dy are 250 and 150 from frame centre (250,250) to view centre (500,400).
     */
    private void smoothToCenter() {
        // Centre of the padded area: halfway between paddingLeft and width minus paddingRight, and
        // likewise vertically.
        Point viewCenter = new Point(
                (getWidth() - getPaddingRight() + getPaddingLeft()) / 2,
                (getPaddingTop() + getHeight() - getPaddingBottom()) / 2);
        int dy = (int) (viewCenter.y - mCropViewRect.centerY());
        int dx = (int) (viewCenter.x - mCropViewRect.centerX());
        final RectF startRect = new RectF(mCropViewRect);
        RectF targetRect = new RectF();
        // The frame's own shape is kept, not mTargetAspectRatio, so a freely resized frame
        // recentres with its own proportions.
        float aspectRatio = (mCropViewRect.right - mCropViewRect.left) / (mCropViewRect.bottom - mCropViewRect.top);

        Log.i("OverlayVideoView","setupCropBounds mThisWidth = " + thisWidth + " mThisHeight = " + thisHeight);
        int cropWidth = thisWidth;
        int cropHeight = (int) (cropWidth / aspectRatio);
        if (cropHeight > thisHeight) {
            cropHeight = thisHeight;
            cropWidth = (int) (cropHeight * aspectRatio);
            int cropX = (thisWidth - cropWidth) / 2;
            int cropY = 0;
            targetRect.set(cropX + getPaddingLeft(), cropY + getPaddingTop(), cropWidth + cropX + getPaddingLeft(), cropHeight + cropY + getPaddingTop());
        } else {
            int cropX = 0;
            int cropY = (thisHeight - cropHeight) / 2;
            targetRect.set(cropX + getPaddingLeft(), cropY + getPaddingTop(), cropWidth + cropX + getPaddingLeft(), cropHeight + cropY + getPaddingTop());
        }

        // Edge deltas are truncated to whole pixels, so the settled frame can differ from
        // targetRect by under a pixel per edge.
        final int dLeft = (int) (targetRect.left - mCropViewRect.left);
        final int dTop = (int) (targetRect.top - mCropViewRect.top);
        final int dRight = (int) (targetRect.right - mCropViewRect.right);
        final int dBottom = (int) (targetRect.bottom - mCropViewRect.bottom);
        float scaleDelta = (targetRect.right - targetRect.left) / (mCropViewRect.right - mCropViewRect.left);

        Log.d("pisa","pre" + mCropViewRect);
        Log.d("pisa","after" + new RectF(targetRect));

        // When the frame already sits exactly on the target, nothing is animated and the listener
        // is not called.
        if(mCropViewRect.left == targetRect.left
                && mCropViewRect.top == targetRect.top
                && mCropViewRect.right == targetRect.right
                && mCropViewRect.bottom == targetRect.bottom) return;

        // 如果存在动画则先取消
        if (smoothAnimator != null) {
            // For an animation still running, Android's cancel also fires onAnimationEnd, so the
            // interrupted run reports the frame where it stopped.
            smoothAnimator.cancel();
        }

        // Progress runs from 0 to 1 over 800 ms; the overshoot interpolator carries it briefly
        // past 1, so the frame passes the target before settling on it.
        smoothAnimator = ValueAnimator.ofFloat(0f, 1f);
        smoothAnimator.setDuration(800);
        smoothAnimator.setInterpolator(new OvershootInterpolator());
        smoothAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each edge moves from its start by its own delta times progress, so all edges
                // arrive together even when they travel different distances.
                float moveLeft = dLeft * (Float) animation.getAnimatedValue();
                float moveTop = dTop * (Float) animation.getAnimatedValue();
                float moveRight = dRight * (Float) animation.getAnimatedValue();
                float moveBottom = dBottom * (Float) animation.getAnimatedValue();

                mCropViewRect.set(new RectF(
                    startRect.left +  moveLeft,
                    startRect.top  +  moveTop,
                    startRect.right + moveRight,
                    startRect.bottom + moveBottom));
                // Refreshes keyPoints and the circle so touches and drawing follow the animated
                // frame.
                updateGridPoints();
                float scale = scaleDelta * (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        smoothAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reports the frame once it has settled, or, through cancel or end, wherever it
                // stopped.
                if (mCallback != null) {
                    mCallback.onCropRectUpdated(mCropViewRect);
                }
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
        // The content transform is sent once, at the start: a scale about the old frame centre,
        // then the centre offset; only the frame itself is animated here.
        if (mCallback != null) {
            mCallback.postScale(scaleDelta, mCropViewRect.centerX(), mCropViewRect.centerY());
            mCallback.postTranslate(dx, dy);
        }
    }

    /**
     * This method changes crop bounds for the currently touched point.
     * Accepts coords system relative to the View.
     *
     * @param currentX - new X coord
     * @param currentY - new Y coord
     */
    private void updateCropViewRect(float currentX, float currentY) {
        // Builds the candidate frame in mTempRect from the current one, then applies it under the
        // minimum-size rule below. Each handle branch leaves the candidate unchanged unless
        // dragging is enabled; the whole-frame move ignores that flag. Coordinates arrive already
        // clamped to the padded area by onTouchEvent.
        mTempRect.set(mCropViewRect);
        switch (mCurrentTouchCornerIndex) {
            case 0:
                // Top-left corner
                if(isDragFrame()){
                  if(mAutoMode){
                      mTempRect.set(currentX, currentY, mCropViewRect.right, mCropViewRect.bottom);
                  }else{
                      // Fixed-ratio corner: the axis with the larger total travel since
                      // ACTION_DOWN drives, and the other edge is derived so the ratio holds. With
                      // ratio 2 and frame (100,100,300,200), dragging left to x 60 gives top 200 -
                      // 240/2 = 80, so the candidate is (60,80,300,200), 240 by 120.
                      if(Math.abs(currentX - mDownTouchX) > Math.abs(currentY - mDownTouchY)){
                          // Derive the top edge from x
                          float currentbTopY =
                                  mCropViewRect.bottom - ((mCropViewRect.right - currentX) / mTargetAspectRatio);

                          // A derived top above the top padding is pinned there and x is
                          // recomputed from the remaining height, keeping the ratio.
                          if(currentbTopY < getPaddingTop()){
                              currentbTopY = getPaddingTop();
                              currentX  = mCropViewRect.right - (mCropViewRect.bottom - currentbTopY) * mTargetAspectRatio;
                          }

                          mTempRect.set(currentX, currentbTopY, mCropViewRect.right, mCropViewRect.bottom);
                      }
                      else{
                          // Derive the left edge from y

                          float currentTopX =
                                  mCropViewRect.right - ((mCropViewRect.bottom - currentY) * mTargetAspectRatio);

                          // The left edge is pinned at the padding the same way, with y recomputed
                          // from the remaining width.
                          if(currentTopX < getPaddingLeft()){
                              currentTopX = getPaddingLeft();
                              currentY  = mCropViewRect.bottom - (mCropViewRect.right - currentTopX) / mTargetAspectRatio;
                          }
                          mTempRect.set(currentTopX, currentY ,mCropViewRect.right, mCropViewRect.bottom);
                      }
                  }
                }
                break;

            case 1:
                // Top edge
                if(isDragFrame()){
                    if(mAutoMode){
                        mTempRect.set(mCropViewRect.left, currentY,mCropViewRect.right, mCropViewRect.bottom);
                    }else{
                        // Fixed-ratio top edge: the new height sets the width, split evenly about
                        // the current centre x. With ratio 2, frame (100,100,300,200) and y 80,
                        // the half-width is 120*2/2 = 120, giving left 80 and right 320.
                        float currentbWidth = ((mCropViewRect.bottom - currentY) * mTargetAspectRatio) / 2;
                        float currentlX = mCropViewRect.centerX() - currentbWidth;
                        float currentrX = mCropViewRect.centerX() + currentbWidth;
                        // Each side is checked against the padding. When one is clamped, the
                        // other side mirrors it about the centre and y is re-derived from the
                        // new width.
                        if(currentlX < getPaddingLeft()){
                            currentlX = getPaddingLeft();
                            currentrX = mCropViewRect.centerX() + (mCropViewRect.centerX() - currentlX);
                            // Continuing that example with paddingLeft 90: left becomes 90, right
                            // mirrors to 310, and y becomes 200 - 220/2 = 90.
                            currentY = mCropViewRect.bottom - (currentrX - currentlX) / mTargetAspectRatio;

                        }
                        if(currentrX > getWidth() - getPaddingRight()){
                            currentrX = getWidth() - getPaddingRight();
                            currentlX = mCropViewRect.centerX() - (currentrX - mCropViewRect.centerX());
                            currentY = mCropViewRect.bottom - (currentrX - currentlX) / mTargetAspectRatio;
                        }
                        mTempRect.set(currentlX, currentY, currentrX,mCropViewRect.bottom);
                    }
                }
                break;
            case 2:
                // Top-right corner
                if(isDragFrame()){
                    if(mAutoMode){
                        mTempRect.set(mCropViewRect.left, currentY, currentX, mCropViewRect.bottom);
                    }else{
                        // Same axis choice as the top-left corner, mirrored: the left and bottom
                        // edges stay fixed.
                        if(Math.abs(currentX - mDownTouchX) > Math.abs(currentY - mDownTouchY)){
                            // Derive the top edge from x
                            float currentTopY =
                                    mCropViewRect.bottom - ((currentX - mCropViewRect.left) / mTargetAspectRatio);
                            if(currentTopY < getPaddingTop()){
                                currentTopY = getPaddingTop();
                                currentX  = mCropViewRect.left + (mCropViewRect.bottom - currentTopY) * mTargetAspectRatio;
                            }

                            mTempRect.set(mCropViewRect.left, currentTopY, currentX, mCropViewRect.bottom);

                        }
                        else{
                            // Derive the right edge from y
                            float currentRightX = mCropViewRect.left + ((mCropViewRect.bottom - currentY) * mTargetAspectRatio);
                            // Pinned to the right padding edge, with y recomputed so the ratio
                            // still holds.
                            if(currentRightX > (this.getWidth() - this.getPaddingRight())){
                                currentRightX = (this.getWidth() - this.getPaddingRight());
                                currentY  = mCropViewRect.bottom - (currentRightX - mCropViewRect.left) / mTargetAspectRatio;
                            }
                            mTempRect.set(mCropViewRect.left,currentY, currentRightX, mCropViewRect.bottom);
                        }
                    }
                }
                break;
            case 3:
                // Right edge
                if(isDragFrame()){
                   if(mAutoMode){
                       mTempRect.set(mCropViewRect.left,mCropViewRect.top, currentX, mCropViewRect.bottom);
                   }else{
                       // Fixed-ratio right edge: the new width sets the height, split evenly about
                       // the current centre y; an overflow on either side pins it, mirrors the
                       // other about the centre and re-derives x.
                       float currentbXWidth = ((currentX - mCropViewRect.left) / mTargetAspectRatio) / 2;
                       float currenttY = mCropViewRect.centerY() - currentbXWidth;
                       float currentbY = mCropViewRect.centerY() + currentbXWidth;
                       if(currenttY < getPaddingTop()){
                           currenttY = getPaddingTop();
                           currentbY = mCropViewRect.centerY() + (mCropViewRect.centerY() - currenttY) ;
                           currentX = mCropViewRect.left + (currentbY - currenttY) * mTargetAspectRatio;
                       }
                       if(currentbY > getHeight() - getPaddingBottom()){
                           currentbY = getHeight() - getPaddingBottom();
                           currenttY = mCropViewRect.centerY() - (currentbY - mCropViewRect.centerY());
                           currentX = mCropViewRect.left + (currentbY - currenttY) * mTargetAspectRatio;
                       }
                       mTempRect.set(mCropViewRect.left, currenttY, currentX , currentbY);
                   }
                }
                break;
            case 4:
                // Bottom-right corner
                if(isDragFrame()) {
                    if (mAutoMode) {
                        mTempRect.set(mCropViewRect.left, mCropViewRect.top, currentX, currentY);
                    } else {
                        // Here the top-left corner stays put; only the bottom padding (x-driven)
                        // or the right padding (y-driven) is checked.
                        if (Math.abs(currentX - mDownTouchX) > Math.abs(currentY - mDownTouchY)) {
                            float currentbY = mCropViewRect.top + ((currentX - mCropViewRect.left)/ mTargetAspectRatio);
                            if (currentbY > getHeight() - this.getPaddingBottom()) {
                                currentbY = getHeight() - this.getPaddingBottom();
                                currentX = mCropViewRect.left + (currentbY - mCropViewRect.top) * mTargetAspectRatio;
                            }
                            mTempRect.set(mCropViewRect.left, mCropViewRect.top, currentX, currentbY);
                        } else {
                            // Derive the right edge from y
                            float currentRightX = mCropViewRect.left + ((currentY - mCropViewRect.top) * mTargetAspectRatio);
                            if (currentRightX > (this.getWidth() - this.getPaddingRight())) {
                                currentRightX = (this.getWidth() - this.getPaddingRight());
                                currentY = mCropViewRect.top + (currentRightX - mCropViewRect.left) / mTargetAspectRatio;
                            }
                            mTempRect.set(mCropViewRect.left, mCropViewRect.top, currentRightX, currentY);
                        }
                    }
                }
                break;
            case 5:
                // Bottom edge
                if(isDragFrame()) {
                    if (mAutoMode) {
                        mTempRect.set(mCropViewRect.left, mCropViewRect.top, mCropViewRect.right, currentY);
                    } else {
                        // Mirror of the top edge: height grows downward from the fixed top, and
                        // the width is split about the centre x.
                        float currentRX = ((currentY - mCropViewRect.top) * mTargetAspectRatio) / 2;
                        float currentbX = mCropViewRect.centerX() - currentRX;
                        float currentrX = mCropViewRect.centerX() + currentRX;
                        if (currentbX < getPaddingLeft()) {
                            currentbX = getPaddingLeft();
                            currentrX = mCropViewRect.centerX() + (mCropViewRect.centerX() - currentbX);
                            currentY = mCropViewRect.top + (currentrX - currentbX) / mTargetAspectRatio;
                        }
                        if (currentrX > getWidth() - getPaddingRight()) {
                            currentrX = getWidth() - getPaddingRight();
                            currentbX = mCropViewRect.centerX() - (currentrX - mCropViewRect.centerX());
                            currentY = mCropViewRect.top + (currentrX - currentbX) / mTargetAspectRatio;
                        }

                        mTempRect.set(currentbX, mCropViewRect.top, currentrX, currentY);
                    }
                }
                break;
            case 6:
                // Bottom-left corner
                if(isDragFrame()){
                    if(mAutoMode){
                        mTempRect.set(currentX, mCropViewRect.top, mCropViewRect.right, currentY);
                    }else{
                        // Right and top edges stay fixed; the x-driven branch checks the bottom
                        // padding and the y-driven branch the left padding.
                        if(Math.abs(currentX - mDownTouchX) > Math.abs(currentY - mDownTouchY)){
                            // Derive the bottom edge from x
                            float currentTopY = mCropViewRect.top + ((mCropViewRect.right - currentX)/ mTargetAspectRatio);
                            if(currentTopY > (this.getHeight() - this.getPaddingBottom())){
                                currentTopY = (this.getHeight() - this.getPaddingBottom());
                                currentX  = mCropViewRect.right - (currentTopY - mCropViewRect.top) * mTargetAspectRatio;
                            }

                            mTempRect.set(currentX, mCropViewRect.top, mCropViewRect.right, currentTopY);
                        }
                        else{
                            // Derive the left edge from y
                            float currentLeftX = mCropViewRect.right - ((currentY - mCropViewRect.top) * mTargetAspectRatio);
                            if(currentLeftX < this.getPaddingLeft()){
                                currentLeftX = this.getPaddingLeft();
                                currentY  = mCropViewRect.top + (mCropViewRect.right - currentLeftX) / mTargetAspectRatio;
                            }
                            mTempRect.set(currentLeftX,mCropViewRect.top, mCropViewRect.right, currentY);
                        }
                    }
                }
                break;
            case 7:
                // Left edge
                if(isDragFrame()){
                  if(mAutoMode){
                      mTempRect.set(currentX, mCropViewRect.top, mCropViewRect.right, mCropViewRect.bottom);
                  }else{
                      // Mirror of the right edge: the width measured from the fixed right edge
                      // sets a height split about the centre y.
                      float currentbXWidth = ((mCropViewRect.right - currentX) / mTargetAspectRatio) / 2;

                      float currenttY = mCropViewRect.centerY() - currentbXWidth;
                      float currentbY = mCropViewRect.centerY() + currentbXWidth;
                      if(currenttY < getPaddingTop()){
                          currenttY = getPaddingTop();
                          currentbY = mCropViewRect.centerY() + (mCropViewRect.centerY() - currenttY);
                          currentX = mCropViewRect.right - (currentbY - currenttY)  * mTargetAspectRatio;
                      }
                      if(currentbY > getHeight() - getPaddingBottom()){
                          currentbY = getHeight() - getPaddingBottom();
                          currenttY = mCropViewRect.centerY() - (currentbY - mCropViewRect.centerY());
                          currentX = mCropViewRect.right - (currentbY - currenttY)  * mTargetAspectRatio;
                      }
                      mTempRect.set(currentX, currenttY, mCropViewRect.right,currentbY);
                  }
                }
                break;
            case 8:
                // Move the entire crop area
                mTempRect.offset(currentX - mPreviousTouchX, currentY - mPreviousTouchY);
                // The moved frame is applied only if it lies strictly inside the view's bounds as
                // given by getLeft, getTop, getRight and getBottom, which are positions in the
                // parent; otherwise this step is dropped. The early return skips the size rule,
                // since a move keeps the size.
                if (mTempRect.left > getLeft() && mTempRect.top > getTop()
                        && mTempRect.right < getRight() && mTempRect.bottom < getBottom()) {
                    mCropViewRect.set(mTempRect);
                    updateGridPoints();
                    postInvalidate();
                }
                return;
        }

        // Minimum-size rule. Free mode applies each axis on its own: with min size 50, a drag
        // leaving width 200 but height 40 takes the new left and right and keeps the old top and
        // bottom. Fixed-ratio mode accepts the candidate only if both sides pass, since taking one
        // axis alone would break the ratio.
        boolean changeHeight = mTempRect.height() >= mCropRectMinSize;
        boolean changeWidth = mTempRect.width() >= mCropRectMinSize;
        if (mAutoMode) {
            mCropViewRect.set(
                    changeWidth ? mTempRect.left : mCropViewRect.left,
                    changeHeight ? mTempRect.top : mCropViewRect.top,
                    changeWidth ? mTempRect.right : mCropViewRect.right,
                    changeHeight ? mTempRect.bottom : mCropViewRect.bottom);
        } else if (changeHeight && changeWidth) {
            mCropViewRect.set(mTempRect);
        }

        // Handle points and the redraw are refreshed whenever at least one axis passed the size
        // check.
        if (changeHeight || changeWidth) {
            updateGridPoints();
            postInvalidate();
        }
    }

    /**
     * 更新九宫格的位置信息，在拖动或改变尺寸过程中调用
     */
    private void updateGridPoints() {
        RectF r = mCropViewRect;
        // Rebuilds keyPoints in the handle order getCurrentTouchIndex expects; a new array is made
        // each call, so a reference to the old one keeps old values.
        keyPoints = new float[]{r.left, r.top, r.centerX(), r.top, r.right, r.top, r.right, r.centerY(),
                r.right, r.bottom, r.centerX(), r.bottom, r.left, r.bottom, r.left, r.centerY()};
        float[] centerPoints = RectUtils.getCenterFromRect(mCropViewRect);

        // Dropping the cached grid makes onDraw rebuild it for the new frame.
        mGridPoints = null;
        mCircularPath.reset();
        // The radius is half the shorter side, so the circle fits inside the frame.
        mCircularPath.addCircle(mCropViewRect.centerX(), mCropViewRect.centerY(),
                Math.min(mCropViewRect.width(), mCropViewRect.height()) / 2.f, Path.Direction.CW);
    }

    /**
     * 裁剪框矩形
     */
    @NonNull
    public RectF getCropViewRect() {
        // Returns the live rect; changing it directly bypasses updateGridPoints, so keyPoints and
        // the circle keep the old frame until the next update.
        return mCropViewRect;
    }

    /**
     * Recommended to use {@link #setFreestyleCropMode(int)}
     */
    @Deprecated
    public boolean isFreestyleCropEnabled() {
        // True only for mode 1; mode 2 also allows resizing but reports false here.
        return mFreestyleCropMode == FREESTYLE_CROP_MODE_ENABLE;
    }

    public int getFreestyleCropMode() {
        return mFreestyleCropMode;
    }

    public OverlayViewChangeListener2 getOverlayViewChangeListener() {
        return mCallback;
    }

    public void resumeSmoothCenter() {
        // Recentres after 400 ms unless stopSmoothCenter or a new touch clears the handler first.
        smoothToCenterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothToCenter();
            }
        }, 400);
    }

    public void stopSmoothCenter() {
        // Removes every pending task on the handler, including the 1000 ms recentre posted when a
        // touch ends; an animation already running is not stopped.
        smoothToCenterHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the color of the stroke drawn around the dimmed layer when
     * {@link #setCircleDimmedLayer} is set to <b>true</b>.
     *
     * @param circleDimmedBorderColor - color int
     */
    public void setDimmedBorderColor(@ColorInt int circleDimmedBorderColor) {
        mDimmedBorderColor = circleDimmedBorderColor;
        if (mDimmedStrokePaint != null) {
            mDimmedStrokePaint.setColor(mDimmedBorderColor);
        }
    }

    /**
     * Setter for {@link #mCircleDimmedLayer} variable.
     *
     * @param circleDimmed - set it to true if you want dimmed layer to be an circle
     */
    public void setCircleDimmedLayer(boolean circleDimmed) {
        mCircleDimmedLayer = circleDimmed;
    }

    /**
     * Setter for {@link #mDimmedColor} variable.
     *
     * @param dimmedColor - set it to any color you want
     */
    public void setDimmedColor(@ColorInt int dimmedColor) {
        mDimmedColor = dimmedColor;
    }

    /**
     * Setter for {@link #mShowCropFrame} variable.
     *
     * @param showCropFrame - set to true if you want to see a crop frame rectangle on top of an image
     */
    public void setShowCropFrame(boolean showCropFrame) {
        mShowCropFrame = showCropFrame;
    }

    /**
     * Setter for {@link #mCropGridRowCount} variable.
     *
     * @param cropGridRowCount - crop grid rows count
     */
    public void setCropGridRowCount(@IntRange(from = 0) int cropGridRowCount) {
        mCropGridRowCount = cropGridRowCount;
        // The cached grid is cleared so it is rebuilt with the new count on the next draw; no
        // redraw is requested here.
        mGridPoints = null;
    }

    /**
     * Setter for {@link #mCropGridColumnCount} variable.
     *
     * @param cropGridColumnCount - crop grid columns count
     */
    public void setCropGridColumnCount(@IntRange(from = 0) int cropGridColumnCount) {
        mCropGridColumnCount = cropGridColumnCount;
        mGridPoints = null;
    }

    /**
     * Setter for {@link #mShowCropGrid} variable.
     *
     * @param showCropGrid - set to true if you want to see a crop grid/guidelines on top of an image
     */
    public void setShowCropGrid(boolean showCropGrid) {
        mShowCropGrid = showCropGrid;
        // Unlike most setters here, this one requests a redraw.
        invalidate();
    }

    /**
     * This method setups the crop bounds rectangle for the target aspect ratio,
     * centered inside the padded area of the view.
     *
     */
    public void setupCropBounds() {

        Log.i("onCropRectUpdated","mThisWidth = " + thisWidth + " mThisHeight " + thisHeight);
        Log.i("OverlayVideoView","setupCropBounds mThisWidth = " + thisWidth + " mThisHeight = " + thisHeight);
        // Tries full width first; if the matching height overflows, it uses full height and
        // centres horizontally, otherwise it centres vertically. With no padding, thisWidth 1080,
        // thisHeight 600 and ratio 16/9: height (int)(1080/1.778) = 607 > 600, so height 600,
        // width (int)1066.7 = 1066, x offset (1080-1066)/2 = 7, giving (7,0,1073,600).
        int cropWidth = thisWidth;
        int cropHeight = (int) (cropWidth / mTargetAspectRatio);
        // With a ratio of 0 the float division gives infinity, the int cast saturates, and this
        // branch yields a zero-width rect at the horizontal centre, which onTouchEvent treats as
        // empty.
        if (cropHeight > thisHeight) {
            cropHeight = thisHeight;
            cropWidth = (int) (cropHeight * mTargetAspectRatio);
            int cropX = (thisWidth - cropWidth) / 2;
            int cropY = 0;
            mCropViewRect.set(cropX + getPaddingLeft(), cropY + getPaddingTop(), cropWidth + cropX + getPaddingLeft(), cropHeight + cropY + getPaddingTop());
        } else {
            int cropX = 0;
            int cropY = (thisHeight - cropHeight) / 2;
            mCropViewRect.set(cropX + getPaddingLeft(), cropY + getPaddingTop(), cropWidth + cropX + getPaddingLeft(), cropHeight + cropY + getPaddingTop());
        }

        // The listener hears of the new frame before keyPoints are rebuilt; setTargetAspectRatio
        // requests the redraw after this returns.
        if (mCallback != null) {
            mCallback.onCropRectUpdated(mCropViewRect);
        }

        updateGridPoints();

    }

    /**
     * Sets the target aspect ratio. The crop bounds are set up right away if the view
     * has been laid out, otherwise on the next layout.
     *
     * @param targetAspectRatio - width / height ratio of the crop frame
     */
    public void setTargetAspectRatio(final float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        // thisWidth above 0 means onLayout has measured the content area; before that, setup waits
        // for it.
        if (thisWidth > 0) {
            setupCropBounds();
            postInvalidate();
        } else {
            mShouldSetupCropBounds = true;
        }

        Log.i("zzzzT","setTargetAspectRatio");
    }

    /**
     * Sets {@link #mCallback} to given listener.
     *
     * @param overlayViewChangeListener - callback
     */
    public void setOverlayViewChangeListener(OverlayViewChangeListener2 overlayViewChangeListener) {
        mCallback = overlayViewChangeListener;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.i("zzzzT","000 l = " + left + " top = " + top + " right = " + right + " bottom = " + bottom);
        // A size change alone only refreshes thisWidth and thisHeight; the frame is rebuilt only
        // when a setup is pending or bInitStatus is still true.
        if (changed || mShouldSetupCropBounds || bInitStatus) {
            // 获取具体的padding大小
            int left1 = getPaddingLeft();
            int top1 = getPaddingTop();
            int right1 = getWidth() - getPaddingRight();
            int bottom1 = getHeight() - getPaddingBottom();
            // 获取宽高
            thisWidth = right1 - left1;
            thisHeight = bottom1 - top1;
            Log.i("zzzzT","onLayout mShouldSetupCropBounds = " + mShouldSetupCropBounds);
            // The flag is cleared before setTargetAspectRatio runs; with thisWidth just set, that
            // call runs setupCropBounds at once, or marks the setup pending again if the padded
            // width is 0.
            if (mShouldSetupCropBounds || bInitStatus) {
                mShouldSetupCropBounds = false;
                setTargetAspectRatio(mTargetAspectRatio);
            }
            Log.i("OverlayVideoView","mThisWidth = " + thisWidth + " mThisHeight = " + thisHeight);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clipping with DIFFERENCE removes the frame, or its inscribed circle, from the drawable
        // area, so drawColor dims only the outside; restore drops the clip before the rest is
        // drawn.
        canvas.save();
        if (mCircleDimmedLayer) {
            canvas.clipPath(mCircularPath, Region.Op.DIFFERENCE);
        } else {
            canvas.clipRect(mCropViewRect, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(mDimmedColor);
        canvas.restore();

        if (mCircleDimmedLayer) { // Stroke around the circular dimmed layer
            canvas.drawCircle(mCropViewRect.centerX(), mCropViewRect.centerY(),
                    Math.min(mCropViewRect.width(), mCropViewRect.height()) / 2.f, mDimmedStrokePaint);
        }

        if (mShowCropGrid) {

            // The grid is built only when missing and the frame is non-empty. With 2 rows and 2
            // columns the array holds 16 floats for four lines: horizontals at 1/3 and 2/3 of the
            // height, verticals at 1/3 and 2/3 of the width. A count of 0 draws no lines in that
            // direction.
            if (mGridPoints == null && !mCropViewRect.isEmpty()) {

                mGridPoints = new float[(mCropGridRowCount) * 4 + (mCropGridColumnCount) * 4];

                int index = 0;
                for (int i = 0; i < mCropGridRowCount; i++) {
                    mGridPoints[index++] = mCropViewRect.left;
                    mGridPoints[index++] = (((float) i + 1.0f) / (mCropGridRowCount + 1) * mCropViewRect.height()) + mCropViewRect.top;
                    mGridPoints[index++] = mCropViewRect.right;
                    mGridPoints[index++] = (((float) i + 1.0f) / (mCropGridRowCount + 1) * mCropViewRect.height()) + mCropViewRect.top;
                }

                for (int i = 0; i < mCropGridColumnCount; i++) {
                    mGridPoints[index++] = (((float) i + 1.0f) / (mCropGridColumnCount + 1) * mCropViewRect.width()) + mCropViewRect.left;
                    mGridPoints[index++] = mCropViewRect.top;
                    mGridPoints[index++] = (((float) i + 1.0f) / (mCropGridColumnCount + 1) * mCropViewRect.width()) + mCropViewRect.left;
                    mGridPoints[index++] = mCropViewRect.bottom;
                }

            }

            if (mGridPoints != null) {
                canvas.drawLines(mGridPoints, mCropGridPaint);
            }

        }

        if (mShowCropFrame) {
            canvas.drawRect(mCropViewRect, mCropFramePaint);
        }

        // Handles are not separate shapes: each block draws the whole frame with the thick paint
        // but clips it to a small area, so only the segment there shows.
        if (mFreestyleCropMode != FREESTYLE_CROP_MODE_DISABLE) {

            // Edge midpoint handles
            canvas.save();
            // A vertical strip 2L wide around centre x, from L above the top to L below the
            // bottom, where L is mCropRectCornerTouchAreaLineLength; it exposes the middles of the
            // top and bottom edges.
            mTempRect.set(mCropViewRect.centerX()-mCropRectCornerTouchAreaLineLength, mCropViewRect.top - mCropRectCornerTouchAreaLineLength,
                    mCropViewRect.centerX()+mCropRectCornerTouchAreaLineLength, mCropViewRect.bottom + mCropRectCornerTouchAreaLineLength);
            canvas.clipRect(mTempRect, Region.Op.INTERSECT);
            canvas.drawRect(mCropViewRect, mCropFrameCornersPaint);
            canvas.restore();

            canvas.save();
            // Horizontal strip around centre y, exposing the middles of the left and right edges.
            mTempRect.set(mCropViewRect.left-mCropRectCornerTouchAreaLineLength, mCropViewRect.centerY()-mCropRectCornerTouchAreaLineLength,
                    mCropViewRect.right+mCropRectCornerTouchAreaLineLength, mCropViewRect.centerY()+mCropRectCornerTouchAreaLineLength);
            canvas.clipRect(mTempRect, Region.Op.INTERSECT);
            canvas.drawRect(mCropViewRect, mCropFrameCornersPaint);
            canvas.restore();

            // Corner handles
            //左上
            canvas.save();
            // A square of side 2L centred on the corner; the same pattern repeats for the other
            // three corners.
            mTempRect.set(mCropViewRect.left-mCropRectCornerTouchAreaLineLength, mCropViewRect.top-mCropRectCornerTouchAreaLineLength,
                    mCropViewRect.left+mCropRectCornerTouchAreaLineLength, mCropViewRect.top+mCropRectCornerTouchAreaLineLength);
            canvas.clipRect(mTempRect, Region.Op.INTERSECT);
            canvas.drawRect(mCropViewRect, mCropFrameCornersPaint);
            canvas.restore();

            //右上
            canvas.save();
            mTempRect.set(mCropViewRect.right-mCropRectCornerTouchAreaLineLength, mCropViewRect.top-mCropRectCornerTouchAreaLineLength,
                    mCropViewRect.right+mCropRectCornerTouchAreaLineLength, mCropViewRect.top+mCropRectCornerTouchAreaLineLength);
            canvas.clipRect(mTempRect, Region.Op.INTERSECT);
            canvas.drawRect(mCropViewRect, mCropFrameCornersPaint);
            canvas.restore();

            //右下
            canvas.save();
            mTempRect.set(mCropViewRect.right-mCropRectCornerTouchAreaLineLength, mCropViewRect.bottom-mCropRectCornerTouchAreaLineLength,
                    mCropViewRect.right+mCropRectCornerTouchAreaLineLength, mCropViewRect.bottom+mCropRectCornerTouchAreaLineLength);
            canvas.clipRect(mTempRect, Region.Op.INTERSECT);
            canvas.drawRect(mCropViewRect, mCropFrameCornersPaint);
            canvas.restore();

            //左下
            canvas.save();
            mTempRect.set(mCropViewRect.left-mCropRectCornerTouchAreaLineLength, mCropViewRect.bottom-mCropRectCornerTouchAreaLineLength,
                    mCropViewRect.left+mCropRectCornerTouchAreaLineLength, mCropViewRect.bottom+mCropRectCornerTouchAreaLineLength);
            canvas.clipRect(mTempRect, Region.Op.INTERSECT);
            canvas.drawRect(mCropViewRect, mCropFrameCornersPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("OverlaySurfaceView","onTouchEvent");
        // No touches are taken while the frame is empty or in mode 0, so events reach other views.
        if (mCropViewRect.isEmpty() || mFreestyleCropMode == FREESTYLE_CROP_MODE_DISABLE) {
            return false;
        }
        Log.i("OverlaySurfaceView","onTouchEvent 111 ");
        float x = event.getX();
        float y = event.getY();

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // A new touch cancels any pending recentre and finishes a running animation, so the
            // frame lands where the content was already moved.
            smoothToCenterHandler.removeCallbacksAndMessages(null);

            // 如果存在动画则先结束
            if (smoothAnimator != null && smoothAnimator.isRunning()) {
                smoothAnimator.end();
            }

            // The handle picked on down decides the whole gesture.
            mCurrentTouchCornerIndex = getCurrentTouchIndex(x, y);

            // Only handles 0 to 7 claim the gesture; for -1 and 8 the stored positions are reset
            // and false is returned.
            boolean shouldHandle = mCurrentTouchCornerIndex != -1 && mCurrentTouchCornerIndex != 8;

            if (!shouldHandle) {
                mPreviousTouchX = -1;
                mPreviousTouchY = -1;
                mDownTouchX = -1;
                mDownTouchY = -1;
            } else if (mPreviousTouchX < 0) {
                mPreviousTouchX = x;
                mPreviousTouchY = y;
                mDownTouchX = x;
                mDownTouchY = y;
            }

            if (shouldHandle && mCropViewTouchListener != null) {
                mCropViewTouchListener.onTouchStart(this);
            }
            return shouldHandle;
        }

        // Moves are handled only with one pointer down and a picked handle; multi-touch moves fall
        // through.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && mCurrentTouchCornerIndex != -1) {
            // 这里表示，我放大的时候，上移，发现越界了，只能获取到达边界的坐标，而不是继续虚，这也是为啥有粘性的效果
            x = Math.min(Math.max(x, getPaddingLeft()), getWidth() - getPaddingRight());
            // Same clamp as for x; with padding 20 on a 500 px wide view, x -10 becomes 20 and x
            // 510 becomes 480.
            y = Math.min(Math.max(y, getPaddingTop()), getHeight() - getPaddingBottom());
            updateCropViewRect(x, y);
            // The previous position is updated after the rect, so a whole-frame move offsets by
            // the step just made.
            mPreviousTouchX = x;
            mPreviousTouchY = y;
            return true;
        }

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
            // End of gesture: all tracking resets so the next ACTION_DOWN starts fresh.
            mPreviousTouchX = -1;
            mPreviousTouchY = -1;
            mDownTouchX     = -1;
            mDownTouchY     = -1;
            mCurrentTouchCornerIndex = -1;

            if (mCallback != null) {
                // The final frame is reported now, before any recentring.
                mCallback.onCropRectUpdated(mCropViewRect);
            }

            // Recentres after 1000 ms unless a new touch or stopSmoothCenter removes the task
            // first.
            smoothToCenterHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothToCenter();
                }
            }, 1000);

            if (mCropViewTouchListener != null) {
                mCropViewTouchListener.onTouchEnd(this);
            }
        }

        return false;
    }

    /**
     * This method extracts all needed values from the styled attributes.
     * Those values are used to configure the view.
     */
    public void processStyledAttributes(@NonNull TypedArray a) {
        // Positions 2 and 3 hold the circle flag and the dimmed colour; the helpers and positions
        // 10 and 11 supply the rest.
        mCircleDimmedLayer = a.getBoolean(2, DEFAULT_CIRCLE_DIMMED_LAYER);
        mDimmedColor = a.getColor(3,
                getResources().getColor(R.color.ucrop_color_default_dimmed));
        // Uses the border colour and stroke width set at this moment; setDimmedBorderColor or
        // setDimmedStrokeWidth called later update the paint directly.
        mDimmedStrokePaint.setColor(mDimmedBorderColor);
        mDimmedStrokePaint.setStyle(Paint.Style.STROKE);
        mDimmedStrokePaint.setStrokeWidth(mStrokeWidth);
        initCropFrameStyle(a);
        mShowCropFrame =a.getBoolean(10, DEFAULT_SHOW_CROP_FRAME);

        initCropGridStyle(a);
        mShowCropGrid = a.getBoolean(11, DEFAULT_SHOW_CROP_GRID);
    }

    public void setDragFrame(boolean dragFrame) {
        // When false, handle touches are still picked and claimed, but resize branches leave the
        // frame unchanged.
        mIsDragFrame = dragFrame;
    }

    public boolean isDragFrame() {
        return mIsDragFrame;
    }

    /**
     * Enables or disables the freestyle crop mode.
     * <p/>
     * Could be used to disable crop bounds/grid rectangle change.
     *
     * @param freestyleCropMode - true to enable freestyle crop
     */
    @Deprecated
    public void setFreestyleCropEnabled(boolean freestyleCropMode) {
        // Unlike setFreestyleCropMode, no redraw is requested, so the handles change on the next
        // draw.
        mFreestyleCropMode = freestyleCropMode ? FREESTYLE_CROP_MODE_ENABLE : FREESTYLE_CROP_MODE_DISABLE;
    }

    public void setFreestyleCropMode(int freestyleCropMode) {
        // Any int is accepted; only 0 and 1 get special handling, so other values behave like mode
        // 2.
        mFreestyleCropMode = freestyleCropMode;
        postInvalidate();
    }


    public boolean getInitStatus() {
        return bInitStatus;
    }

    public void setInitStatus(boolean b_init_status) {
        // Clearing this stops onLayout from rebuilding the frame on every pass.
        bInitStatus = b_init_status;
    }

    public void setDimmedStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        if (mDimmedStrokePaint != null) {
            mDimmedStrokePaint.setStrokeWidth(mStrokeWidth);
        }
    }

    public void setAutoMode(boolean autoMode){
        // Only later drags are affected; the current frame keeps its shape until a drag or
        // setupCropBounds.
        this.mAutoMode = autoMode;
    }

    public void setCropGridColor(@ColorInt int mCropGridColor) {
        // Takes effect on the next draw; no redraw is requested, as with the other paint setters
        // below.
        mCropGridPaint.setColor(mCropGridColor);
    }

    public void setCropFrameColor(@ColorInt int cropFrameColor) {
        mCropFramePaint.setColor(cropFrameColor);
    }

    public void setCropFrameStrokeWidth(@IntRange(from = 0) int cropFrameStrokeWidth) {
        mCropFramePaint.setStrokeWidth(cropFrameStrokeWidth);
    }

    public void setCropGridStrokeWidth(@IntRange(from = 0) int cropGridStrokeWidth) {
        mCropGridPaint.setStrokeWidth(cropGridStrokeWidth);
    }



    public void setTouchListener(CropViewTouchListener cropViewTouchListener) {
        // onTouchStart fires only when a handle is grabbed; onTouchEnd fires on every up or cancel
        // this view receives.
        mCropViewTouchListener = cropViewTouchListener;
    }
}
