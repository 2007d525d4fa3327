/*
 * Manages one on-screen mark (image or text) as a selectable, transformable item: subclasses draw
 * the content, and this class draws a selection frame with corner buttons and optional edge
 * handles, then turns touches into changes of the shared layoutAttributes (center, scale,
 * rotation). draw() recomputes mFrameRect from the current bounds, and drawShowFrame() places
 * every button and handle rect from it. Touch hit testing reads those placed rects, so the frame
 * has to be drawn before its buttons can be hit. A static owner field lets only one instance run a
 * gesture at a time. onAttachedToWindow must run before onTouchEvent, because each event is fed to
 * the velocity tracker obtained there.
 */
package com.garsaza.watermark.tools.touch.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.Api26Utils;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.utils.RectUtil;
import com.garsaza.watermark.utils.UIUtil;

import java.util.List;

public abstract class SmartView extends CoolView {

    private static final String TAG = "SmartView";
    public static final int CIRCLE_RADIUS = 10;

    /**
     * Half the side of a corner button, so corner buttons are 2 * BTN_HALF_SIZE square and edge
     * handles are BTN_HALF_SIZE square.
     */
    public static final int BTN_HALF_SIZE = UIUtil.dip2px(BaseApplication.instance, CIRCLE_RADIUS);
    /**
     * Extra margin added on every side of the flip (left-bottom) button when hit testing, making
     * its touch area larger than its drawn area.
     */
    public static final int BTN_PADDING_SIZE = UIUtil.dip2px(BaseApplication.instance, 10);

    /**
     * currentMode holds one of these values: IDLE between gestures, MOVE when dragging the body or
     * any point not on a handle.
     */
    public static final int IDLE_MODE = 2;
    public static final int MOVE_MODE = 3;

    /**
     * Corner modes, picked when a touch starts on a corner button; LEFT_TOP is the delete button
     * and RIGHT_BOTTOM the default rotate-and-scale button.
     */
    public static final int LEFT_TOP_MODE = 6;
    public static final int LEFT_BOTTOM_MODE = 7;
    public static final int RIGHT_TOP_MODE = 8;
    public static final int RIGHT_BOTTOM_MODE = 9;
    /**
     * Two-finger modes: MODE_ZOOM scales (and lets the first finger move the mark),
     * MODE_SCALE_ZOOM also rotates and recenters between the fingers.
     */
    public static final int MODE_ZOOM = 10;
    public static final int MODE_SCALE_ZOOM= 11;

    /**
     * Edge modes, used only when edge touch is enabled; each stretches the mark along one axis.
     */
    public static final int LEFT_EDGE_MODE = 100;
    public static final int TOP_EDGE_MODE = 101;
    public static final int RIGHT_EDGE_MODE = 102;
    public static final int BOTTOM_EDGE_MODE = 103;

    public static final int FROZEN_ALPHA = 50;

    /**
     * Shared geometry of the mark; most methods read it without a null check, so it must be set
     * before drawing or touch handling, and only getBounds() tolerates null.
     */
    public ImageLayoutAttributes layoutAttributes;
    /**
     * Copy taken at ACTION_DOWN and compared with layoutAttributes at ACTION_UP to tell the
     * listener whether the gesture changed anything.
     */
    public ImageLayoutAttributes touchDownAttributes;
    private boolean isFrozen;


    /**
     * Instance that owns the current gesture across all SmartViews; set on DOWN, cleared on
     * UP/CANCEL or by resetAction(), and any other instance refuses events while it is set.
     */
    private static SmartView sActionView;

    private SmartViewListener mSmartViewListener;

    private Paint mFramePaint = new Paint();
    /**
     * Frame around the content, padded from the bounds in draw(); corner and edge rects are
     * positioned relative to it.
     */
    private RectF mFrameRect = new RectF();
    /**
     * Axis-aligned box of mFrameRect after rotation; its half width and height limit how far the
     * center may leave the view while dragging.
     */
    private RectF mBorderRect = new RectF();
    /**
     * Unpadded, unrotated bounds from the last draw(); the edge-drag methods compute new size and
     * center from it.
     */
    private RectF mFrameTouchRect = new RectF();
    private Path mFramePath = new Path();
    private int mFrameLineColor = Color.WHITE;
    private float mFrameLineWidth = 1;
    private boolean mEnableFrameLineGuide = true;
    /**
     * Frame and handle color while resizing from the right-bottom button with zero rotation.
     */
    private int mGuideLineColor = 0xffdb3d50;

    private boolean mEnableRotate = true;

    /**
     * Starts as IDLE_MODE (2).
     */
    public int currentMode = 2;


    private Drawable mRotateDrawable;
    private RectF mRotateRect = new RectF();
    private boolean mRightBottomEnable = true;
    private boolean templateView;

    /**
     * Corner whose button drives rotate-and-scale; fixed to RIGHT_BOTTOM_MODE here, and
     * ACTION_MOVE picks the matching corner rect as pivot for whichever value it holds.
     */
    private int mRotateMode = RIGHT_BOTTOM_MODE;

    private Drawable mDeleteDrawable;
    private RectF mDeleteRect = new RectF();
    private boolean mLeftTopEnable = true;
    private final int mDeleteMode = LEFT_TOP_MODE;

    private Drawable mRightTopDrawable;
    private RectF mRightTopRect = new RectF();

    private Drawable mLeftBottomDrawable;
    private RectF mLeftBottomRect = new RectF();
    /**
     * Padded hit area for the flip button, rebuilt from mLeftBottomRect on each hit test.
     */
    private RectF mLeftBottomTouchRect = new RectF();
    private boolean mLeftBottomEnable;

    private EdgeButtonDrawable mLeftEdgeDrawable;
    private RectF mLeftEdgeRect = new RectF();
    /**
     * Each edge touch rect is its handle rect grown by BTN_HALF_SIZE / 2 on every side, so a
     * handle of side H is hit inside a square of side 2H.
     */
    private RectF mLeftEdgeTouchRect = new RectF();
    private final int mLeftEdgeMode = LEFT_EDGE_MODE;
    private EdgeButtonDrawable mTopEdgeDrawable;
    private RectF mTopEdgeRect = new RectF();
    private RectF mTopEdgeTouchRect = new RectF();
    private final int mTopEdgeMode = TOP_EDGE_MODE;
    private EdgeButtonDrawable mRightEdgeDrawable;
    private RectF mRightEdgeRect = new RectF();
    private RectF mRightEdgeTouchRect = new RectF();
    private final int mRightEdgeMode = RIGHT_EDGE_MODE;
    private EdgeButtonDrawable mBottomEdgeDrawable;
    private RectF mBottomEdgeRect = new RectF();
    private RectF mBottomEdgeTouchRect = new RectF();
    private final int mBottomEdgeMode = BOTTOM_EDGE_MODE;

    //is currentMode equal to MOVE_MODE ?
    private boolean isMoving;

    private float mLastX = 0, mLastY = 0;
    private boolean mGuideLineShow = true;
    private boolean mGuideLineShowOnTouch = true;

    /**
     * Snap state for rotation, kept between calls of adjustDegree(); degreeOffset sums rotation
     * steps since the last snap.
     */
    public boolean degreeSnapped = false;
    public float degreeOffset = 0;
    /**
     * Obtained in onAttachedToWindow() and recycled in onDetachedFromWindow(); every accepted
     * touch event is added to it.
     */
    private VelocityTracker mVelocityTracker;
    private final float mSpeedLimit = 1000;

    private boolean mFrameShow = false;
    private boolean mEnableFrameShow = true;

    /**
     * With the default false, a second finger gives MODE_ZOOM rather than MODE_SCALE_ZOOM.
     */
    private boolean mEnableScaleZoom = false;

    private boolean canTouch = true;

    /**
     * When true, the frame is drawn with gaps for four edge handles and those handles are hit
     * tested before the corner buttons.
     */
    private boolean mEdgeTouch = false;
    private int mEdgeLineColor = Color.GREEN;
    /**
     * Scratch rect reused by inFrameZone(MotionEvent, Matrix) to avoid allocating per touch.
     */
    private RectF mTransformRect = new RectF();

    public SmartView(Context context, CoolViewListener listener) {
        super(context, listener);

        mRotateDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.icon_spin);
        // Corner rects start at the origin with only their size set; drawShowFrame() moves them to
        // the frame corners.
        mRotateRect = new RectF(0, 0, BTN_HALF_SIZE << 1, BTN_HALF_SIZE << 1);
        mDeleteDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.icon_delete_s);
        mDeleteRect = new RectF(0, 0, BTN_HALF_SIZE << 1, BTN_HALF_SIZE << 1);

        mLeftEdgeDrawable = new EdgeButtonDrawable();
        mLeftEdgeRect = new RectF(0, 0, BTN_HALF_SIZE, BTN_HALF_SIZE);
        mTopEdgeDrawable = new EdgeButtonDrawable();
        mTopEdgeRect = new RectF(0, 0, BTN_HALF_SIZE, BTN_HALF_SIZE);
        mRightEdgeDrawable = new EdgeButtonDrawable();
        mRightEdgeRect = new RectF(0, 0, BTN_HALF_SIZE, BTN_HALF_SIZE);
        mBottomEdgeDrawable = new EdgeButtonDrawable();
        mBottomEdgeRect = new RectF(0, 0, BTN_HALF_SIZE, BTN_HALF_SIZE);
        // Edge handles are still at the origin here, so their touch rects only get real positions
        // once drawShowFrame() runs with edge touch on.
        resetEdgeTouchRect();

        mFramePaint.setColor(mFrameLineColor);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeCap(Paint.Cap.ROUND);
        mFramePaint.setStrokeJoin(Paint.Join.ROUND);

        // The stroke width is the base line width converted with UIUtil.dip2px;
        // setFrameDashes(false) later doubles it.
        mFramePaint.setStrokeWidth(UIUtil.dip2px(BaseApplication.instance, mFrameLineWidth));
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void disappearIconBorder() {
        invalidate();
    }

    public void start() {

    }

    /**
     * Always reports true; start(), pause() and stop() do nothing in this class.
     */
    public boolean isRunning() {
        return true;
    }

    public void pause() {

    }

    public void destroy() {
        stop();
    }

    public void stop() {

    }

    @Override
    public void draw(Canvas canvas) {
        // Content is drawn first; the frame itself is not drawn here, only measured for
        // drawShowFrame() and hit testing.
        drawContent(canvas);
        RectF rectF = getBounds();
        mFrameRect.set(rectF);
        mFrameTouchRect.set(rectF);
        if (templateView) {
            // Template views pad the frame by the line width through rectAddFrame2, others by 5
            // through rectAddFrame.
            RectUtil.rectAddFrame2(mFrameRect, (int) mFrameLineWidth);
        } else {
            RectUtil.rectAddFrame(mFrameRect, 5);
        }
        // The padding argument is 0; mBorderRect becomes the rotated frame's axis-aligned box,
        // used to clamp dragging.
        setBorderRect(mFrameRect, 0);
        // frameShowRotation is set to 0 before each frame pass and is added to the layout rotation
        // everywhere the frame is placed.
        frameShowRotation = 0;
        // The view is passed to notifyShowFrame only when the frame is both enabled and currently
        // shown.
        if (mEnableFrameShow && mFrameShow) {
            notifyShowFrame(this);
        }
    }

    public void drawPrepare(long currentTime) {

    }

    private float frameShowRotation;

    @Override
    public void drawShowFrame(Canvas canvas) {
        // w and h become half the side of the first non-null corner drawable's rect, and all four
        // corner rects are offset by that same half size so each is centered on its corner.
        int w = 0, h = 0;
        if (mEnableFrameShow && mFrameShow) {
            if (mDeleteDrawable != null) {
                w = h = (int) mDeleteRect.width() >> 1;
            } else if (mRightTopDrawable != null) {
                w = h = (int) mRightTopRect.width() >> 1;
            } else if (mLeftBottomDrawable != null) {
                w = h = (int) mLeftBottomRect.width() >> 1;
            } else if(mRotateDrawable != null) {
                w = h = (int) mRotateRect.width() >> 1;
            }
            // These offsets use the unrotated frame; rotation around the frame center is applied
            // just after.
            mDeleteRect.offsetTo(mFrameRect.left - w, mFrameRect.top - h);
            mRotateRect.offsetTo(mFrameRect.right - w, mFrameRect.bottom - h);
            mLeftBottomRect.offsetTo(mFrameRect.left - w, mFrameRect.bottom - h);
            mRightTopRect.offsetTo(mFrameRect.right - w, mFrameRect.top - h);

            // Edge handles are centered on the midpoint of each side, for example on a frame from
            // left 100 to right 300 the top handle is centered at x 200.
            int edgeHalfSize = (int) mLeftEdgeRect.width() >> 1;
            mLeftEdgeRect.offsetTo(mFrameRect.left - edgeHalfSize, mFrameRect.top + (mFrameRect.bottom - mFrameRect.top) / 2 - edgeHalfSize);
            mTopEdgeRect.offsetTo(mFrameRect.left + (mFrameRect.right - mFrameRect.left) / 2 - edgeHalfSize, mFrameRect.top - edgeHalfSize);
            mRightEdgeRect.offsetTo(mFrameRect.right - edgeHalfSize, mFrameRect.top + (mFrameRect.bottom - mFrameRect.top) / 2 - edgeHalfSize);
            mBottomEdgeRect.offsetTo(mFrameRect.left + (mFrameRect.right - mFrameRect.left) / 2 - edgeHalfSize, mFrameRect.bottom - edgeHalfSize);

            //rotate
            RectUtil.rotateRect(mDeleteRect, mFrameRect.centerX(), mFrameRect.centerY(), layoutAttributes.getRotation() + frameShowRotation);
            // Each corner rect, including mDeleteRect on the line above, is passed to
            // RectUtil.rotateRect with the frame center as pivot and the total rotation, so the
            // buttons follow the rotated corners.
            RectUtil.rotateRect(mRotateRect, mFrameRect.centerX(), mFrameRect.centerY(), layoutAttributes.getRotation() + frameShowRotation);
            RectUtil.rotateRect(mLeftBottomRect, mFrameRect.centerX(), mFrameRect.centerY(), layoutAttributes.getRotation() + frameShowRotation);
            RectUtil.rotateRect(mRightTopRect, mFrameRect.centerX(), mFrameRect.centerY(), layoutAttributes.getRotation() + frameShowRotation);

            // Color choice: edge dragging with near-equal X and Y scale (difference under 0.01)
            // uses the edge color; a right-bottom resize with zero rotation uses the guide color;
            // otherwise the normal frame color. Handles are recolored along with the frame.
            if (mEnableFrameLineGuide) {
                if (mEdgeTouch && Math.abs(layoutAttributes.getScale().getX() - layoutAttributes.getScale().getY()) < 0.01 && (currentMode == LEFT_EDGE_MODE
                        || currentMode == TOP_EDGE_MODE || currentMode == RIGHT_EDGE_MODE | currentMode == BOTTOM_EDGE_MODE)) {
                    mFramePaint.setColor(mEdgeLineColor);
                    setEdgeColor(mEdgeLineColor);

                } else if (layoutAttributes.getRotation() + frameShowRotation == 0 && currentMode == RIGHT_BOTTOM_MODE) {
                    mFramePaint.setColor(mGuideLineColor);
                    setEdgeColor(mGuideLineColor);
                } else {
                    mFramePaint.setColor(mFrameLineColor);
                    setEdgeColor(mFrameLineColor);
                }
            }

            // The path draws the four frame sides with gaps where the edge handles sit, using the
            // handles' unrotated positions; the canvas is rotated instead of the path.
            if (mEdgeTouch) {
                //边缘控制
                mFramePath.reset();
                mFramePath.moveTo(mFrameRect.left, mFrameRect.top);
                mFramePath.lineTo(mFrameRect.left, mLeftEdgeRect.top);
                mFramePath.moveTo(mFrameRect.left, mLeftEdgeRect.bottom);
                mFramePath.lineTo(mFrameRect.left, mFrameRect.bottom);
                mFramePath.moveTo(mFrameRect.left, mFrameRect.top);
                mFramePath.lineTo(mTopEdgeRect.left, mFrameRect.top);
                mFramePath.moveTo(mTopEdgeRect.right, mFrameRect.top);
                mFramePath.lineTo(mFrameRect.right, mFrameRect.top);
                mFramePath.moveTo(mFrameRect.right, mFrameRect.top);
                mFramePath.lineTo(mFrameRect.right, mRightEdgeRect.top);
                mFramePath.moveTo(mFrameRect.right, mRightEdgeRect.bottom);
                mFramePath.lineTo(mFrameRect.right, mFrameRect.bottom);
                mFramePath.moveTo(mFrameRect.left, mFrameRect.bottom);
                mFramePath.lineTo(mBottomEdgeRect.left, mFrameRect.bottom);
                mFramePath.moveTo(mBottomEdgeRect.right, mFrameRect.bottom);
                mFramePath.lineTo(mFrameRect.right, mFrameRect.bottom);


                // save/rotate/restore keeps the rotation from leaking into the button drawing that
                // follows.
                canvas.save();
                canvas.rotate(layoutAttributes.getRotation() + frameShowRotation, mFrameRect.centerX(), mFrameRect.centerY());
                canvas.drawPath(mFramePath, mFramePaint);
                canvas.restore();
                // Edge rects are rotated only after the path is built, because the path needed
                // their unrotated coordinates.
                RectUtil.rotateRect(mLeftEdgeRect, mFrameRect.centerX(), mFrameRect.centerY(), layoutAttributes.getRotation() + frameShowRotation);
                RectUtil.rotateRect(mTopEdgeRect, mFrameRect.centerX(), mFrameRect.centerY(), layoutAttributes.getRotation() + frameShowRotation);
                RectUtil.rotateRect(mRightEdgeRect, mFrameRect.centerX(), mFrameRect.centerY(), layoutAttributes.getRotation() + frameShowRotation);
                RectUtil.rotateRect(mBottomEdgeRect, mFrameRect.centerX(), mFrameRect.centerY(), layoutAttributes.getRotation() + frameShowRotation);
                // Touch rects are rebuilt from the rotated handle rects so edge hit testing
                // matches what is drawn.
                resetEdgeTouchRect();
                // Each handle is drawn with the canvas rotated about the handle's own center so it
                // stays aligned with its frame side.
                if (mLeftEdgeDrawable != null) {
                    canvas.save();
                    canvas.rotate(layoutAttributes.getRotation() + frameShowRotation, mLeftEdgeRect.left + edgeHalfSize, mLeftEdgeRect.top + edgeHalfSize);
                    mLeftEdgeDrawable.setBoundsF(mLeftEdgeRect);
                    mLeftEdgeDrawable.draw(canvas);
                    canvas.restore();
                }
                if (mTopEdgeDrawable != null) {
                    canvas.save();
                    canvas.rotate(layoutAttributes.getRotation() + frameShowRotation, mTopEdgeRect.left + edgeHalfSize, mTopEdgeRect.top + edgeHalfSize);
                    mTopEdgeDrawable.setBoundsF(mTopEdgeRect);
                    mTopEdgeDrawable.draw(canvas);
                    canvas.restore();
                }
                if (mRightEdgeDrawable != null) {
                    canvas.save();
                    canvas.rotate(layoutAttributes.getRotation() + frameShowRotation, mRightEdgeRect.left + edgeHalfSize, mRightEdgeRect.top + edgeHalfSize);
                    mRightEdgeDrawable.setBoundsF(mRightEdgeRect);
                    mRightEdgeDrawable.draw(canvas);
                    canvas.restore();
                }
                if (mBottomEdgeDrawable != null) {
                    canvas.save();
                    canvas.rotate(layoutAttributes.getRotation() + frameShowRotation, mBottomEdgeRect.left+ edgeHalfSize, mBottomEdgeRect.top  + edgeHalfSize);
                    mBottomEdgeDrawable.setBoundsF(mBottomEdgeRect);
                    mBottomEdgeDrawable.draw(canvas);
                    canvas.restore();
                }
            } else {
                //非边缘控制
                canvas.save();
                canvas.rotate(layoutAttributes.getRotation() + frameShowRotation, mFrameRect.centerX(), mFrameRect.centerY());
                canvas.drawRect(mFrameRect, mFramePaint);
                canvas.restore();
            }


            // Corner buttons are drawn upright at their rotated positions; delete, flip and rotate
            // also need their enable flag, the right-top button only a drawable.
            if (mDeleteDrawable != null && mLeftTopEnable) {
                mDeleteDrawable.setBounds((int) mDeleteRect.left, (int) mDeleteRect.top, (int) mDeleteRect.right, (int) mDeleteRect.bottom);
                mDeleteDrawable.draw(canvas);
            }

            if (mLeftBottomDrawable != null && mLeftBottomEnable) {
                mLeftBottomDrawable.setBounds((int) mLeftBottomRect.left, (int) mLeftBottomRect.top, (int) mLeftBottomRect.right, (int) mLeftBottomRect.bottom);
                mLeftBottomDrawable.draw(canvas);
            }

            if (mRightTopDrawable != null) {
                mRightTopDrawable.setBounds((int) mRightTopRect.left, (int) mRightTopRect.top, (int) mRightTopRect.right, (int) mRightTopRect.bottom);
                mRightTopDrawable.draw(canvas);
            }

            if (mRotateDrawable != null && mRightBottomEnable) {
                mRotateDrawable.setBounds((int) mRotateRect.left, (int) mRotateRect.top, (int) mRotateRect.right, (int) mRotateRect.bottom);
                mRotateDrawable.draw(canvas);
            }
        }
    }


    @Override
    public boolean isShowFrame() {
        return mFrameShow;
    }

    public void setLayoutAttributes(ImageLayoutAttributes layoutAttributes) {
        this.layoutAttributes = layoutAttributes;
    }

    public void refreshLayout() {

    }

    public ImageLayoutAttributes getLayoutAttributes() {
        return layoutAttributes;
    }

    /**
     * Returns a new empty rect when no layout is set, so draw() can still run.
     */
    public RectF getBounds() {
        if (layoutAttributes != null) {
            return layoutAttributes.getBounds();
        }
        return new RectF();
    }

    public float getScaleX() {
        return layoutAttributes.getScale().getX();
    }

    public float getScaleY() {
        return layoutAttributes.getScale().getY();
    }

    public void setScaleX(float scaleX) {
        layoutAttributes.getScale().setX(scaleX);
    }

    public void setScaleY(float scaleY) {
        layoutAttributes.getScale().setY(scaleY);
    }

    public float getContentWidth() {
        return layoutAttributes.getSizeF().getWidth();
    }

    public float getContentHeight() {
        return layoutAttributes.getSizeF().getHeight();
    }

    public EPointF getCenter() {
        return layoutAttributes.getCenter();
    }

    public void setDegree(float rotation) {
        layoutAttributes.setRotation(rotation);
    }

    /**
     * The left-bottom button flips the mark; a null drawable turns the button off.
     */
    public void setFlipDrawable(Drawable drawable) {
        mLeftBottomDrawable = drawable;
        mLeftBottomRect = new RectF(0, 0, BTN_HALF_SIZE << 1, BTN_HALF_SIZE << 1);
        mLeftBottomEnable = drawable != null;
    }

    public boolean isEnableRotate() {
        return mEnableRotate;
    }

    public void setEnableRotate(boolean enableRotate) {
        mEnableRotate = enableRotate;
    }

    @Override
    public void setShowFrame(boolean showFrame) {

        this.mFrameShow = showFrame;
        // Showing the frame calls refreshLayout(), which does nothing in this class.
        if (mFrameShow) {
            refreshLayout();
        }

    }

    /**
     * Returns the live rect, not a copy; it changes on every draw().
     */
    public RectF getTouchRect() {
        return mFrameTouchRect;
    }

    /**
     * Treats (currentX, currentY) as the button center and (currentX + dx, currentY + dy) as its
     * new place, both measured from the frame center. Scale is multiplied by the ratio of their
     * distances; rotation is the angle between them. Example: center (0,0), button (100,0), dx 10,
     * dy 0 gives scale 110 / 100 = 1.1 and no rotation.
     */
    public void updateRotateAndScale(float dx, float dy, float currentX, float currentY) {
        float oldX = mFrameRect.centerX();
        float oldY = mFrameRect.centerY();

        float currentBtnX = currentX;
        float currentBtnY = currentY;

        // Despite the names, lastX/lastY are the button position after the finger's move.
        float lastX = dx + currentX;
        float lastY = dy + currentY;

        float lastY1 = lastY - oldY;
        float lastX1 = lastX - oldX;
        float currentY1 = currentBtnY - oldY;
        float currentX1 = currentBtnX - oldX;

        float lastLen = (float) Math.sqrt(lastX1 * lastX1 + lastY1 * lastY1);
        float currentLen = (float) Math.sqrt(currentX1 * currentX1 + currentY1 * currentY1);

        // Scale is applied and clamped before the rotation step, so it still takes effect when the
        // rotation step returns early.
        float scale = lastLen / currentLen;

        layoutAttributes.getScale().setX(layoutAttributes.getScale().getX() * scale);
        layoutAttributes.getScale().setY(layoutAttributes.getScale().getY() * scale);
        adjustScale();

        if (mEnableRotate) {

            // Cosine of the angle between the two vectors; for (100,0) and (100,100) it is 10000 /
            // (100 * 141.42) = 0.707, giving 45 degrees.
            float cosDegree = (lastX1 * currentX1 + lastY1 * currentY1) / (lastLen * currentLen);

            // Float rounding can push the cosine just outside [-1, 1], where acos has no real
            // result; that step then skips rotation.
            if (cosDegree > 1 || cosDegree < -1) {
                return;
            }
            float degree = (float) Math.toDegrees(Math.acos(cosDegree));

            // The sign of the cross product picks the direction: for (100,0) to (100,100) it is
            // 100 * 100 - 100 * 0 > 0, so +45, which with y pointing down turns clockwise on
            // screen.
            float direction = currentX1 * lastY1 - lastX1 * currentY1;
            float drawDegree = direction > 0 ? degree : -degree;

            layoutAttributes.setRotation(adjustDegree(layoutAttributes.getRotation(), drawDegree));
        }
    }

    /**
     * Falls back to index 0 when the pointer id is not in the event.
     */
    private int findIndexById(MotionEvent motionEvent, int pointerId) {
        for (int i = 0; i < motionEvent.getPointerCount(); i++) {
            if (pointerId == motionEvent.getPointerId(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same button tests as inButton(), plus the rotated frame; unlike getModeAt(), these tests do
     * not look at the enable flags.
     */
    public boolean inZone(MotionEvent motionEvent) {
        final float x = motionEvent.getX(motionEvent.getActionIndex());
        final float y = motionEvent.getY(motionEvent.getActionIndex());

        if (mDeleteRect != null && mDeleteRect.contains(x, y)) {
            return true;
        }

        // The flip button is tested with its padded rect, the others with their drawn rects.
        if (mLeftBottomRect != null) {
            mLeftBottomTouchRect.set(mLeftBottomRect.left - BTN_PADDING_SIZE,
                    mLeftBottomRect.top - BTN_PADDING_SIZE,
                    mLeftBottomRect.right + BTN_PADDING_SIZE,
                    mLeftBottomRect.bottom + BTN_PADDING_SIZE);
            if (mLeftBottomTouchRect.contains(x, y)) {
                return true;
            }
        }

        if (mRightTopRect != null && mRightTopRect.contains(x, y)) {
            return true;
        }

        if (mRotateRect != null && mRotateRect.contains(x, y)) {
            return true;
        }

        return isIn(mFrameRect, x, y, layoutAttributes.getRotation());
    }

    /**
     * True only for the four corner buttons, never for the frame body.
     */
    public boolean inButton(MotionEvent motionEvent) {
        final float x = motionEvent.getX(motionEvent.getActionIndex());
        final float y = motionEvent.getY(motionEvent.getActionIndex());

        if (mDeleteRect != null && mDeleteRect.contains(x, y)) {
            return true;
        }

        if (mLeftBottomRect != null) {
            mLeftBottomTouchRect.set(mLeftBottomRect.left - BTN_PADDING_SIZE,
                    mLeftBottomRect.top - BTN_PADDING_SIZE,
                    mLeftBottomRect.right + BTN_PADDING_SIZE,
                    mLeftBottomRect.bottom + BTN_PADDING_SIZE);
            if (mLeftBottomTouchRect.contains(x, y)) {
                return true;
            }
        }

        if (mRightTopRect != null && mRightTopRect.contains(x, y)) {
            return true;
        }

        if (mRotateRect != null && mRotateRect.contains(x, y)) {
            return true;
        }

        return false;
    }

    public boolean inFrameZone(MotionEvent motionEvent) {
        final float x = motionEvent.getX(motionEvent.getActionIndex());
        final float y = motionEvent.getY(motionEvent.getActionIndex());

        return isIn(mFrameRect, x, y, layoutAttributes.getRotation());
    }

    /**
     * Maps the frame through the given matrix first, skipping the mapping for the identity matrix;
     * rotation is then handled by isIn().
     */
    public boolean inFrameZone(MotionEvent motionEvent, Matrix matrix) {
        final float x = motionEvent.getX(motionEvent.getActionIndex());
        final float y = motionEvent.getY(motionEvent.getActionIndex());

        if (matrix.isIdentity()) {
            mTransformRect.set(mFrameRect);
        } else {
            matrix.mapRect(mTransformRect, mFrameRect);
        }

        return isIn(mTransformRect, x, y, layoutAttributes.getRotation());
    }

    /**
     * Instead of rotating the rect, the point is rotated by -rotation about the rect center, then
     * tested against the unrotated rect. Example: rect (0,0)-(100,20) rotated 90 around (50,10);
     * touch (50,50) maps to (90,10), which is inside.
     */
    public boolean isIn(RectF rect, float x, float y, float rotation) {
        RectF realDestRect = new RectF(rect);
        float[] result = new float[]{x, y};

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-rotation, realDestRect.centerX(), realDestRect.centerY());
            matrix.mapPoints(result);
        }
        return realDestRect.contains(result[0], result[1]);
    }

    /**
     * DOWN picks a mode and claims ownership, POINTER_DOWN starts a two-finger mode, MOVE applies
     * the current mode, POINTER_UP falls back to a one-finger mode, and UP/CANCEL reports and
     * resets. Returns false to refuse an event, true otherwise.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Frozen or untouchable views refuse events before anything is recorded.
        if (isFrozen || !canTouch) {
            return false;
        }

        mVelocityTracker.addMovement(event);

        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;

        // Coordinates and id belong to the pointer that caused the action; for ACTION_MOVE the
        // action index is 0, so they belong to the pointer at index 0.
        final float x = event.getX(event.getActionIndex());
        final float y = event.getY(event.getActionIndex());

        int pointerId = event.getPointerId(event.getActionIndex());

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // A gesture owned by another instance blocks this one until that gesture ends or
                // resetAction() is called.
                if (sActionView != null && sActionView != this) {
                    Log.i(TAG, "another view already get event");
                    return false;
                }

                // Without a visible frame there are no buttons to hit, so the gesture is refused.
                if (!mFrameShow) {
                    return false;
                }

                // getModeAt() never returns IDLE_MODE; a touch off every handle becomes MOVE_MODE
                // even outside the frame.
                currentMode = getModeAt(x, y);
                androidx.activity.result.OutlineUtils.appendAndLogInfo(new StringBuilder("mCurrentMode = "), currentMode, TAG);

                mFirstPointId = pointerId;
                mLastX = x;
                mLastY = y;
                sActionView = this;

                refreshLayout();
                // Snapshot after refreshLayout() so later changes are measured against the state
                // at touch down.
                touchDownAttributes = new ImageLayoutAttributes(layoutAttributes);
                if (mSmartViewListener != null) {
                    mSmartViewListener.onTouchDown(this);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the owner ends the gesture; ownership, pointer ids and the moving flag are
                // all reset below.
                if (sActionView != this) {
                    return false;
                }

                sActionView = null;
                isMoving = false;
                mFirstPointId = -1;
                mSecondPointId = -1;

                // Fires onDelete only when the gesture began on the delete button, wherever the
                // finger is lifted, since moving never changes that mode.
                notifyDelete(true);

                if (mSmartViewListener != null) {
                    // changed is true when the layout differs from the snapshot taken at DOWN.
                    mSmartViewListener.onTouchUp(this, !layoutAttributes.equals(touchDownAttributes));
                }

                currentMode = IDLE_MODE;
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (sActionView != this) {
                    return false;
                }

                // A second finger is ignored once the first finger's tracking was dropped.
                if (mFirstPointId == -1){
                    return false;
                }

                // Only the second finger starts a two-finger mode; a third or later finger changes
                // nothing.
                if (event.getPointerCount() == 2) {
                    Log.i(TAG, "double finger");

                    oldDist = spacing(event);
                    lastDist = oldDist;
                    
                    oldScaleX = layoutAttributes.getScale().getX();
                    oldScaleY = layoutAttributes.getScale().getY();

                    // Start distance and scale are fixed here; each later MOVE scales from these,
                    // not from the previous step.
                    currentMode = mEnableScaleZoom ? MODE_SCALE_ZOOM : MODE_ZOOM;

                    // Pointer positions by index 0 and 1, kept to measure how the line between the
                    // fingers turns.
                    sX = event.getX(0);
                    sY = event.getY(0);
                    fX = event.getX(1);
                    fY = event.getY(1);

                    mSecondPointId = pointerId;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                if (sActionView != this) {
                    return false;
                }
                // Lifting a finger is handled only in MODE_ZOOM and MODE_SCALE_ZOOM. In other modes
                // the event is refused and the mode stays until UP.
                if ((pointerId != mFirstPointId && pointerId != mSecondPointId) || (currentMode != MODE_ZOOM && currentMode != MODE_SCALE_ZOOM)) {
                    Log.i(TAG, "ACTION_POINTER_UP break");
                    return false;
                }
                // The id check above means the lifted pointer is one of the two tracked fingers.
                if (pointerId == mSecondPointId) {
                    //移动手指在屏幕上
                    int index = findIndexById(event, mFirstPointId);
                    currentMode = getModeAt(event.getX(index), event.getY(index));

                    if (currentMode == IDLE_MODE) {
                        mFirstPointId = -1;
                    }
                    mSecondPointId = -1;
                    androidx.activity.result.OutlineUtils.appendAndLogInfo(new StringBuilder("ACTION_POINTER_UP 1 mCurrentMode = "), currentMode, TAG);
                } else if (pointerId == mFirstPointId) {
                    //移动touchId手指在屏幕上
                    int index = findIndexById(event, mSecondPointId);
                    // The remaining finger becomes the first pointer below, and its mode is
                    // recomputed from its position.
                    currentMode = getModeAt(event.getX(index), event.getY(index));

                    if (currentMode == IDLE_MODE) {
                        mFirstPointId = -1;
                    } else {
                        //切换最后一个手指触摸位置记录为上一位置
                        mLastX = event.getX(index);
                        // The last position jumps to the remaining finger so the next MOVE delta
                        // starts where that finger is.
                        mLastY = event.getY(index);
                        mFirstPointId = mSecondPointId;
                    }
                    mSecondPointId = -1;
                    androidx.activity.result.OutlineUtils.appendAndLogInfo(new StringBuilder("ACTION_POINTER_UP 2 mCurrentMode = "), currentMode, TAG);
                }
                // A finger left resting on the delete button did not start the gesture there.
                if (currentMode == mDeleteMode) {
                    currentMode = MOVE_MODE;
                }
                notifyDelete(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (sActionView != this) {
                    return false;
                }

                // Moves reported for an untracked pointer are accepted but ignored.
                if (pointerId != mFirstPointId && pointerId != mSecondPointId) {
                    return true;
                }

                // Only the first pointer drags; a zero delta changes nothing.
                if (currentMode == MOVE_MODE) {
                    // Gestures started on the flip or right-top button fall to the final branch
                    // below without changing the layout.
                    if (pointerId == mFirstPointId && (Math.abs(x - mLastX) > 0 || Math.abs(y - mLastY) > 0)) {

                    } else {
                        break;
                    }

                    isMoving = true;
                    float dx = x - mLastX;
                    float dy = y - mLastY;

                    // The center may leave the view by at most half of mBorderRect's size on each
                    // side.
                    float width = (mBorderRect.right - mBorderRect.left) / 2f;
                    float height = (mBorderRect.bottom - mBorderRect.top) / 2f;

                    // Example: measured width 1000, half width 100, center 1080, dx 50: 1130 >
                    // 1100, so dx becomes 1000 - 1080 + 100 = 20 and the center stops at 1100.
                    if (layoutAttributes.getCenter().getX() + dx > getListenerMeasuredWidth() + width) {
                        dx = getListenerMeasuredWidth() - layoutAttributes.getCenter().getX() + width;
                    } else if (layoutAttributes.getCenter().getX() + dx < 0 - width) {
                        dx = 0 - width - layoutAttributes.getCenter().getX();
                    }

                    if (layoutAttributes.getCenter().getY() + dy > getListenerMeasuredHeight() + height) {
                        dy = getListenerMeasuredHeight() - layoutAttributes.getCenter().getY() + height;
                    } else if (layoutAttributes.getCenter().getY() + dy < 0 - height) {
                        dy = 0 - height - layoutAttributes.getCenter().getY();
                    }

                    adjustCenter(dx, dy);
                    invalidate();
                    mLastX = x;
                    mLastY = y;
                } else if (currentMode == MODE_ZOOM) {
                    float newDist = spacing(event);
                    if (newDist == 0) {
                        Log.i(TAG, "currentDist == 0");
                    }

                    if (Math.abs(newDist - lastDist) > UIUtil.dip2px(BaseApplication.instance, 1)) {
                        lastDist = newDist;
                        // Example: oldDist 200, newDist 300, oldScaleX 1.5 gives scaleX 2.25.
                        float scaleX = newDist / oldDist * oldScaleX;
                        float scaleY = newDist / oldDist * oldScaleY;

                        layoutAttributes.getScale().setX(scaleX);
                        layoutAttributes.getScale().setY(scaleY);

                        adjustScale();

                        int index = findIndexById(event, mFirstPointId);
                        mLastX = event.getX(index);
                        mLastY = event.getY(index);
                        invalidate();
                    } else if (pointerId == mFirstPointId && (Math.abs(x - mLastX) > 0 || Math.abs(y - mLastY) > 0)) {
                        isMoving = true;

                        float dx = x - mLastX;
                        float dy = y - mLastY;

                        float width = (mBorderRect.right - mBorderRect.left) / 2f;
                        float height = (mBorderRect.bottom - mBorderRect.top) / 2f;

                        if (layoutAttributes.getCenter().getX() + dx > getListenerMeasuredWidth() + width) {
                            dx = getListenerMeasuredWidth() - layoutAttributes.getCenter().getX() + width;
                        } else if (layoutAttributes.getCenter().getX() + dx < 0 - width) {
                            dx = 0 - width - layoutAttributes.getCenter().getX();
                        }

                        if (layoutAttributes.getCenter().getY() + dy > getListenerMeasuredHeight() + height) {
                            dy = getListenerMeasuredHeight() - layoutAttributes.getCenter().getY() + height;
                        } else if (layoutAttributes.getCenter().getY() + dy < 0 - height) {
                            dy = 0 - height - layoutAttributes.getCenter().getY();
                        }

                        adjustCenter(dx, dy);
                        invalidate();
                        mLastX = x;
                        mLastY = y;
                    }
                } else if (currentMode == MODE_SCALE_ZOOM) {
                    float newDist = spacing(event);
                    float scaleX = newDist / oldDist * oldScaleX;
                    float scaleY = newDist / oldDist * oldScaleY;

                    layoutAttributes.getScale().setX(scaleX);
                    layoutAttributes.getScale().setY(scaleY);
                    adjustScale();

                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);

                    // The previous line runs from (sX, sY) to (fX, fY) and the new one from
                    // pointer 0 to pointer 1, matching the argument order of
                    // calculateAngleBetweenLines.
                    float currentLineDegree = calculateAngleBetweenLines(fX, fY, sX, sY, x2, y2, x1, y1);

                    layoutAttributes.setRotation(layoutAttributes.getRotation() + currentLineDegree);

                    // |x1 - x2| / 2 + min(x1, x2) is the midpoint; subtracting the center turns it
                    // into a delta for adjustCenter().
                    float centerX = (Math.abs(x1 - x2) / 2f) + (Math.min(x1, x2)) - layoutAttributes.getCenter().getX();
                    float centerY = (Math.abs(y1 - y2) / 2f) + (Math.min(y1, y2)) - layoutAttributes.getCenter().getY();

                    // Passing through adjustCenter() lets the center-line snap apply here as well.
                    adjustCenter(centerX, centerY);
                    invalidate();

                    // Stored as the previous positions so the next step rotates by only the new
                    // turn.
                    fX = x2;
                    fY = y2;
                    sX = x1;
                    sY = y1;
                } else {
                    // Rotate-and-scale uses the current center of the chosen corner rect as the
                    // button position.
                    if (currentMode == mRotateMode) {
                        float dx = x - mLastX;
                        float dy = y - mLastY;

                        float currentY = 0;
                        float currentX = 0;
                        if (mRotateMode == LEFT_TOP_MODE) {
                            currentY = mDeleteRect.centerY();
                            currentX = mDeleteRect.centerX();
                        } else if (mRotateMode == LEFT_BOTTOM_MODE) {
                            currentY = mLeftBottomRect.centerY();
                            currentX = mLeftBottomRect.centerX();
                        } else if (mRotateMode == RIGHT_TOP_MODE) {
                            currentY = mRightTopRect.centerY();
                            currentX = mRightTopRect.centerX();
                        } else {
                            currentY = mRotateRect.centerY();
                            currentX = mRotateRect.centerX();
                        }

                        updateRotateAndScale(dx, dy, currentX, currentY);
                        invalidate();
                        mLastX = x;
                        mLastY = y;

                    } else if (currentMode == mLeftEdgeMode) {
                        // The left edge uses the absolute x, the other edges a delta from the last
                        // position.
                        leftEdgeDrag(x);
                        invalidate();
                        mLastX = x;
                        mLastY = y;
                    } else if (currentMode == mTopEdgeMode) {
                        float dy = y - mLastY;
                        topEdgeDrag(dy);
                        invalidate();
                        mLastX = x;
                        mLastY = y;
                    } else if (currentMode == mRightEdgeMode) {
                        float dx = x - mLastX;
                        rightEdgeDrag(dx);
                        invalidate();
                        mLastX = x;
                        mLastY = y;
                    } else if (currentMode == mBottomEdgeMode) {
                        float dy = y - mLastY;
                        bottomEdgeDrag(dy);
                        invalidate();
                        mLastX = x;
                        mLastY = y;
                    }
                }
                // With isActionUp false, this never fires onDelete.
                notifyDelete(false);
                break;
            }
        }
        return true;
    }

    /**
     * The right side stays fixed and the left side moves to x; all of this uses screen x against
     * the unrotated bounds. Example: left 100, right 300, x 120 gives w 200, dw 180, center x 210
     * and scaleX times 0.9.
     */
    private void leftEdgeDrag(float x) {
        float right = mFrameTouchRect.right;
        float w = right - mFrameTouchRect.left;
        float dw = right - x;
        layoutAttributes.getCenter().set(x + dw / 2, layoutAttributes.getCenter().getY());
        layoutAttributes.getScale().setX(layoutAttributes.getScale().getX() * (dw / w));
        adjustScale();
    }

    /**
     * The top stays fixed; both numerator and denominator are negative, so the ratio is (new
     * height) / (old height). Example: top 100, bottom 300, dy 20 gives scaleY times 1.1 and
     * center y 210.
     */
    private void bottomEdgeDrag(float dy) {
        float top = mFrameTouchRect.top;
        float bottom = mFrameTouchRect.bottom;
        float dh = top - (bottom + dy);
        layoutAttributes.getCenter().set(layoutAttributes.getCenter().getX(), top + (bottom + dy - top) / 2);
        layoutAttributes.getScale().setY(layoutAttributes.getScale().getY() * (dh / (top - bottom)));
        adjustScale();
    }

    /**
     * The left side stays fixed. Example: left 100, right 300, dx -20 gives scaleX times 180 / 200
     * = 0.9 and center x 190.
     */
    private void rightEdgeDrag(float dx) {
        float left = mFrameTouchRect.left;
        float right = mFrameTouchRect.right;
        float dw = left - (right + dx);
        layoutAttributes.getCenter().set(left + (right + dx - left) / 2, layoutAttributes.getCenter().getY());
        layoutAttributes.getScale().setX(layoutAttributes.getScale().getX() * (dw / (left - right)));
        adjustScale();
    }

    /**
     * The bottom stays fixed. Example: top 100, bottom 300, dy 20 gives dh 180, center y 120 + 90
     * = 210 and scaleY times 0.9.
     */
    private void topEdgeDrag(float dy) {
        float bottom = mFrameTouchRect.bottom;
        float top = mFrameTouchRect.top;
        float dh = bottom - (top + dy);
        layoutAttributes.getCenter().set(layoutAttributes.getCenter().getX(), (top + dy) + dh / 2);
        layoutAttributes.getScale().setY(layoutAttributes.getScale().getY() * (dh / (bottom - top)));
        adjustScale();
    }

    /**
     * Priority: edge handles (only with edge touch on), then delete, flip with padding, right-top,
     * rotate; anything else is MOVE_MODE. An overlapping point goes to the earliest match.
     */
    public final int getModeAt(float x, float y) {
        if (mEdgeTouch) {
            if (mLeftEdgeTouchRect != null && mLeftEdgeTouchRect.contains(x, y)) {
                return mLeftEdgeMode;
            }
            if (mTopEdgeTouchRect != null && mTopEdgeTouchRect.contains(x, y)) {
                return mTopEdgeMode;
            }
            if (mRightEdgeTouchRect != null && mRightEdgeTouchRect.contains(x, y)) {
                return mRightEdgeMode;
            }
            if (mBottomEdgeTouchRect != null && mBottomEdgeTouchRect.contains(x, y)) {
                return mBottomEdgeMode;
            }
        }
        if (mLeftTopEnable && mDeleteRect != null && mDeleteRect.contains(x, y)) {
            return mDeleteMode;
        }

        // Delete, flip and rotate respect their enable flags here; the right-top button needs only
        // its rect.
        if (mLeftBottomEnable && mLeftBottomRect != null) {
            mLeftBottomTouchRect.set(mLeftBottomRect.left - BTN_PADDING_SIZE,
                    mLeftBottomRect.top - BTN_PADDING_SIZE,
                    mLeftBottomRect.right + BTN_PADDING_SIZE,
                    mLeftBottomRect.bottom + BTN_PADDING_SIZE);
            if (mLeftBottomTouchRect.contains(x, y)) {
                return LEFT_BOTTOM_MODE;
            }
        }
        if (mRightTopRect != null && mRightTopRect.contains(x, y)) {
            return RIGHT_TOP_MODE;
        }

        if (mRightBottomEnable && mRotateRect != null && mRotateRect.contains(x, y)) {
            return RIGHT_BOTTOM_MODE;
        }
        return MOVE_MODE;
    }

    /**
     * Distance between pointers 0 and 1; returns 0 with fewer than two pointers or when
     * MotionEvent throws IllegalArgumentException.
     */
    private float spacing(MotionEvent event) {
        float x;
        float y;
        try {
            if (event.getPointerCount() > 1) {
                x = event.getX(0) - event.getX(1);
                y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "spacing error");
            e.printStackTrace();
        }
        return 0.0F;
    }

    private float spacing(PointF start, PointF end) {
        return (float) Math.sqrt(Math.pow(start.x - end.x, 2) + Math.pow(start.y - end.y, 2));
    }

    /**
     * Rotates (x, y) by rotation degrees about the pivot; a zero rotation returns the point as
     * given.
     */
    private PointF rotationPoint(float x, float y, float pivotX, float pivotY, float rotation) {
        float[] point = new float[]{x, y};
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, pivotX, pivotY);
            matrix.mapPoints(point);
        }
        return new PointF(point[0], point[1]);
    }

    // difference between two angles, wrapped into [-180, 180]
    private float calculateAngleDelta(float angleFrom, float angleTo) {
        // Example: from 170 to -170 gives -340, and adding 360 yields 20.
        float angleDelta = angleTo % 360f - angleFrom % 360f;
        if (angleDelta < -180) {
            angleDelta += 360;
        } else if (angleDelta > 180) {
            angleDelta -= 360;
        }
        return angleDelta;
    }

    /**
     * Previous positions of pointers 0 (s) and 1 (f) in MODE_SCALE_ZOOM.
     */
    private float sX;
    private float sY;
    private float fX;
    private float fY;

    /**
     * Returns how far the line from s to f turned, in degrees within [-180, 180]; for a line from
     * pointing right to pointing down it is +90.
     */
    private float calculateAngleBetweenLines(float fx, float fy,
                                             float sx, float sy, float nfx, float nfy, float nsx, float nsy) {
        float angleFrom = (float) Math.toDegrees((float) Math.atan2(fy - sy, fx - sx));
        float angleTo = (float) Math.toDegrees((float) Math.atan2(nfy - nsy, nfx - nsx));

        float angleDelta = calculateAngleDelta(angleFrom, angleTo);
        return angleDelta;
    }

    /**
     * Example: a 100 by 50 rect rotated 90 degrees about its center gives a 50 by 100 box.
     */
    private void setBorderRect(RectF rect, float padding) {
        mBorderRect.set(rect);
        if (layoutAttributes.getRotation() != 0) {
            Matrix matrix4Rotate = new Matrix();
            matrix4Rotate.setRotate(layoutAttributes.getRotation(), rect.centerX(), rect.centerY());
            matrix4Rotate.mapRect(mBorderRect);
        }
    }

    /**
     * A null drawable is ignored and the previous one kept; a new drawable also resets the rect to
     * the default button size.
     */
    public void setRightBottomDrawable(Drawable rotateDrawable) {
        if (rotateDrawable != null) {
            mRotateDrawable = rotateDrawable;
            mRotateRect = new RectF(0, 0, BTN_HALF_SIZE << 1, BTN_HALF_SIZE << 1);
        }
    }

    /**
     * Drawing of delete and flip is skipped while these are null; the half size in drawShowFrame()
     * then comes from the next non-null drawable.
     */
    public void setDeleteAndEditDrawableNull() {
        mDeleteDrawable = null;
        mLeftBottomDrawable = null;
    }

    /**
     * Unlike setFlipDrawable(), null leaves the button as it is.
     */
    public final void setLeftBottomDrawable(Drawable leftBottomDrawable) {
        if (leftBottomDrawable != null) {
            mLeftBottomDrawable = leftBottomDrawable;
            mLeftBottomRect = new RectF(0, 0, BTN_HALF_SIZE << 1, BTN_HALF_SIZE << 1);
            mLeftBottomEnable = true;
        }
    }

    public void setRightTopDrawable(Drawable rightTopDrawable) {
        if (rightTopDrawable != null) {
            mRightTopDrawable = rightTopDrawable;
            mRightTopRect = new RectF(0, 0, BTN_HALF_SIZE << 1, BTN_HALF_SIZE << 1);
        }
    }

    public void setRightBottomEnable(boolean enable) {
        mRightBottomEnable = enable;
    }

    public void setLeftBottomEnable(boolean enable) {
        mLeftBottomEnable = enable;
    }

    /**
     * Operable marks get both corner buttons and a dashed frame; others lose them and switch to
     * template padding.
     */
    public void setCanOperation(boolean canOperation) {
        setLeftBottomEnable(canOperation);
        setRightBottomEnable(canOperation);
        setFrameDashes(canOperation);
        setTemplateView(!canOperation);
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public boolean isFrozen() {
        return isFrozen;
    }

    public void setFrozen(boolean frozen) {
        isFrozen = frozen;
    }

    public void setGuideLineShow(boolean guideLineShow) {
        if (guideLineShow != mGuideLineShow) {
            mGuideLineShow = guideLineShow;
            invalidate();
        }
    }

    public void setTemplateView(boolean templateView) {
        this.templateView = templateView;
    }

    /**
     * Turning dashes off also sets the stroke to twice the base line width.
     */
    public void setFrameDashes(boolean isDashes) {
        if (isDashes) {
            mFramePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        } else {
            mFramePaint.setPathEffect(null);
            mFramePaint.setStrokeWidth(UIUtil.dip2px(BaseApplication.instance, mFrameLineWidth * 2));
        }
    }

    public void setSmartViewListener(SmartViewListener smartViewListener) {
        mSmartViewListener = smartViewListener;
    }

    public void onSelect() {

        if (mSmartViewListener != null) {
            mSmartViewListener.onSelect(this);
        }
    }

    /**
     * Both tests are false while autoCenterRange is 0.
     */
    private boolean isInCenterY(EPointF point) {
        return point != null && Math.abs((point.y - getListenerHeight() / 2F)) < autoCenterRange;
    }

    private boolean isInCenterX(EPointF point) {
        return point != null && Math.abs((point.x - getListenerWidth() / 2F)) < autoCenterRange;
    }

    /**
     * Snaps the center to the middle lines of the listener's area. Near a line, steps are held in
     * autoCenterMoveX/Y until the held total reaches autoCenterRange, then applied at once.
     * Example with range 10 and steps of 4: held 4, 8, 12, then 12 is applied and that step's own
     * 4 is dropped.
     */
    private void adjustCenter(float dx, float dy) {

        if (isInCenterX(layoutAttributes.getCenter())) {
            if (Math.abs(autoCenterMoveX) >= autoCenterRange) {
                layoutAttributes.getCenter().offset(autoCenterMoveX, 0);
                autoCenterMoveX = 0;
            } else {
                autoCenterMoveX += dx;
            }
        } else if (Math.abs(layoutAttributes.getCenter().x + dx - getListenerWidth() / 2F) < autoCenterRange) {
            // A step that would land within range of the middle snaps the center exactly onto it
            // and clears what was held.
            autoCenterMoveX = 0;
            layoutAttributes.getCenter().set(getListenerWidth() / 2F, layoutAttributes.getCenter().y);
        } else {
            layoutAttributes.getCenter().offset(dx, 0);
        }

        if (isInCenterY(layoutAttributes.getCenter())) {
            if (Math.abs(autoCenterMoveY) >= autoCenterRange) {
                layoutAttributes.getCenter().offset(0, autoCenterMoveY);
                autoCenterMoveY = 0;
            } else {
                autoCenterMoveY += dy;
            }
        } else if (Math.abs(layoutAttributes.getCenter().y + dy - getListenerHeight() / 2F) < autoCenterRange) {
            autoCenterMoveY = 0;
            layoutAttributes.getCenter().set(layoutAttributes.getCenter().x, getListenerHeight() / 2F);
        } else {
            layoutAttributes.getCenter().offset(0, dy);
        }
    }

    /**
     * Returns the new rotation, snapping near 0 and 90 degrees. The input is rounded to a whole
     * degree for the snap tests only, so without a snap the result is degree % 360 + drawDegree. A positive
     * step snaps from (85, 90) up to 90 and from (355, 360) to 0; a negative step snaps from (90,
     * 95) to 90 and from (0, 5) to 0. Because % keeps the sign, a negative rotation never falls in
     * these windows, and 180 and 270 never snap.
     */
    private float adjustDegree(float degree, float drawDegree) {
        // degreeOffset counts every step, so after a snap it measures how far the user has pulled
        // away.
        degreeOffset += drawDegree;

        int intDegree = Math.round(degree % 360);
        // A new snap only starts when none is active; the windows check the rounded current
        // rotation, not the result.
        if (!degreeSnapped) {
            if (drawDegree > 0) {
                if (intDegree > 85 && intDegree < 90) {
                    degreeSnapped = true;
                    degreeOffset = 0;
                    intDegree = 90;
                }
                if (intDegree > 355 && intDegree < 360) {
                    degreeSnapped = true;
                    degreeOffset = 0;
                    intDegree = 0;
                }
            } else {
                if (intDegree < 95 && intDegree > 90) {
                    degreeSnapped = true;
                    degreeOffset = 0;
                    intDegree = 90;
                }
                if (intDegree > 0 && intDegree < 5) {
                    degreeSnapped = true;
                    degreeOffset = 0;
                    intDegree = 0;
                }
            }
        }

        // While snapped the rotation stays at the snapped whole degree; once the pull since the
        // snap exceeds 10 degrees the snap is released, and the next call adds steps normally
        // again. Example: snapped at 90 with steps of 3, the fourth step makes the offset 12 and
        // releases it.
        if (degreeSnapped) {
            if (Math.abs(degreeOffset) > 10) {
                degreeOffset = 0;
                degreeSnapped = false;
                return intDegree;
            } else {
                return intDegree;
            }
        }
        return degree % 360 + drawDegree;
    }

    /**
     * Each axis is clamped on its own to [MIN_SCALE, MAX_SCALE].
     */
    private void adjustScale() {

        if (layoutAttributes.getScale().getX() < MIN_SCALE) {
            layoutAttributes.getScale().setX(MIN_SCALE);
        } else if (layoutAttributes.getScale().getX() > MAX_SCALE) {
            layoutAttributes.getScale().setX(MAX_SCALE);
        }

        if (layoutAttributes.getScale().getY() < MIN_SCALE) {
            layoutAttributes.getScale().setY(MIN_SCALE);
        } else if (layoutAttributes.getScale().getY() > MAX_SCALE) {
            layoutAttributes.getScale().setY(MAX_SCALE);
        }
    }

    /**
     * True for null or for a list with no elements.
     */
    public static boolean isEmpty(final List list) {
        if (list == null || list.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only a lift (isActionUp true) in LEFT_TOP_MODE reaches onDelete; MOVE_MODE and every other
     * mode do nothing.
     */
    public final void notifyDelete(boolean isActionUp) {
        if (mSmartViewListener == null) {
            return;
        }

        if (currentMode == MOVE_MODE) {

        } else {
            if (currentMode == LEFT_TOP_MODE && isActionUp) {
                mSmartViewListener.onDelete(this);
            }
        }
    }

    /**
     * Paired with onAttachedToWindow(); after this the tracker is null until the next attach.
     */
    public void onDetachedFromWindow() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            Log.i(TAG, "onDetachedFromWindow");
            mVelocityTracker = null;
        }
    }

    /**
     * Obtains the tracker only once per attach, so repeated calls keep the same tracker.
     */
    public void onAttachedToWindow() {
        if (mVelocityTracker == null) {
            Log.i(TAG, "onAttachedToWindow");

            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Clears gesture ownership for all instances, letting any view accept the next DOWN.
     */
    public static void resetAction() {
        sActionView = null;
    }

    /**
     * Shared by all instances; with 0 the center snap in adjustCenter() is off and steps are
     * applied directly.
     */
    public static void resetCenterLine() {
        autoCenterRange = 0;
    }

    private void setEdgeColor(int color) {
        if (mLeftEdgeDrawable != null) {
            mLeftEdgeDrawable.setPaintColor(color);
        }
        if (mTopEdgeDrawable != null) {
            mTopEdgeDrawable.setPaintColor(color);
        }
        if (mRightEdgeDrawable != null) {
            mRightEdgeDrawable.setPaintColor(color);
        }
        if (mBottomEdgeDrawable != null) {
            mBottomEdgeDrawable.setPaintColor(color);
        }
    }


    /**
     * Rebuilds the four touch rects from the current handle rects, padded by BTN_HALF_SIZE / 2.
     */
    private void resetEdgeTouchRect() {
        float edgeTouchPadding = BTN_HALF_SIZE >> 1;
        mLeftEdgeTouchRect.set(mLeftEdgeRect.left - edgeTouchPadding, mLeftEdgeRect.top - edgeTouchPadding, mLeftEdgeRect.right + edgeTouchPadding, mLeftEdgeRect.bottom + edgeTouchPadding);
        mTopEdgeTouchRect.set(mTopEdgeRect.left - edgeTouchPadding, mTopEdgeRect.top - edgeTouchPadding, mTopEdgeRect.right + edgeTouchPadding, mTopEdgeRect.bottom + edgeTouchPadding);
        mRightEdgeTouchRect.set(mRightEdgeRect.left - edgeTouchPadding, mRightEdgeRect.top - edgeTouchPadding, mRightEdgeRect.right + edgeTouchPadding, mRightEdgeRect.bottom + edgeTouchPadding);
        mBottomEdgeTouchRect.set(mBottomEdgeRect.left - edgeTouchPadding, mBottomEdgeRect.top - edgeTouchPadding, mBottomEdgeRect.right + edgeTouchPadding, mBottomEdgeRect.bottom + edgeTouchPadding);
    }

    public static float getFrameLineWidth(SmartView smartView) {
        return smartView.mFrameLineWidth;
    }

    public static int getFrameLineColor(SmartView smartView) {
        return smartView.mFrameLineColor;
    }

    public void setEdgeTouch(boolean edgeTouch) {
        mEdgeTouch = edgeTouch;
    }

    /**
     * Outlined rounded-rect handle drawn on a frame side; color and width start from the outer
     * view's frame settings.
     */
    public class EdgeButtonDrawable extends Drawable {
        private RectF mRectF = new RectF();
        private Paint mPaint;

        public EdgeButtonDrawable() {
            mPaint = new Paint();
            mPaint.setColor(getFrameLineColor(SmartView.this));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(UIUtil.dip2px(BaseApplication.instance, getFrameLineWidth(SmartView.this)));
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @SuppressLint("WrongConstant")
        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawRoundRect(mRectF, 4, 4, mPaint);
        }

        /**
         * Keeps the given RectF itself, so later changes to that rect move the drawn handle.
         */
        public void setBoundsF(RectF rectF) {
            mRectF = rectF;
        }

        public void setPaintColor(int color) {
            mPaint.setColor(color);
        }
    }

    public void setEnableFrameShow(boolean enableFrameShow) {
        mEnableFrameShow = enableFrameShow;
    }

    public void setEnableFrameLineGuide(boolean enableFrameLineGuide) {
        mEnableFrameLineGuide = enableFrameLineGuide;
    }

    /**
     * onTouchDown fires after a gesture starts, onTouchUp when it ends with whether the layout
     * changed, onDelete on a lift that began on the delete button, onSelect from onSelect().
     */
    public interface SmartViewListener {

        void onTouchDown(SmartView smartView);

        void onSelect(SmartView smartView);

        void onDelete(SmartView smartView);

        void onTouchUp(SmartView smartView, boolean changed);
    }

    /**
     * Distance from the middle lines within which the center snaps; static, so shared by all
     * instances.
     */
    private static float autoCenterRange;

    /**
     * Ids of the tracked fingers, or -1 when not tracked.
     */
    private int mFirstPointId = -1;
    private int mSecondPointId = -1;
    /**
     * Steps held back while the center sits near a middle line.
     */
    private float autoCenterMoveX = 0;
    private float autoCenterMoveY = 0;

    /**
     * oldDist is the spacing when the second finger went down; lastDist is the spacing at the last
     * applied MODE_ZOOM step.
     */
    private float oldDist, lastDist;
    private float oldScaleX;
    private float oldScaleY;
    /**
     * Bounds applied by adjustScale() to each scale axis.
     */
    private float MAX_SCALE = 1000f;
    private float MIN_SCALE = 0.000001f;
    private Vibrator mVibrator;

    /**
     * On API 26 and newer the effect comes from Api26Utils.createTapVibration(); older versions
     * vibrate for 50 milliseconds.
     */
    private synchronized void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0以上
            mVibrator.vibrate(Api26Utils.createTapVibration());
        } else {
            //Android 8.0以下
            mVibrator.vibrate(50);
        }

    }
}
