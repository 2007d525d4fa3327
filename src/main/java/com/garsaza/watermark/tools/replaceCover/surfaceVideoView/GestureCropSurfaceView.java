package com.garsaza.watermark.tools.replaceCover.surfaceVideoView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garsaza.watermark.tools.utils.callback.CropViewTouchListener;
import com.garsaza.watermark.utils.ScaleGestureDetector;
import com.yalantis.ucrop.util.RotationGestureDetector;

/**
 * 定义了手势操作视频的画面剪切框中的缩放、移动、旋转（外了代理类SurfaceMediaPlayer）
 */
public class GestureCropSurfaceView extends CropSurfaceView {

  private static final String TAG = "GestureCropSurfaceView";

  private static final int DOUBLE_TAP_ZOOM_DURATION = 200;//双击的时长

  private GestureDetector mGestureDetector;

  private float mMidPntX, mMidPntY;

  private ScaleGestureDetector mScaleDetector;
  private RotationGestureDetector mRotateDetector;
  private boolean mIsRotateEnabled = false;
  private boolean mIsScaleEnabled = true;

  private int mDoubleTapScaleSteps = 5;//双击缩放从最小到最大所需的次数

  private CropViewTouchListener mCropViewTouchListener;

  public GestureCropSurfaceView(Context context) {
    super(context);
  }

  public GestureCropSurfaceView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GestureCropSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public final void init() {
    setupGestureListeners();
  }

  /**
   * This method sets touch listeners for effective work of gestures
   */
  private void setupGestureListeners() {
    // A null handler makes the detector post its timing messages on the looper of the thread that
    // creates it.
    mGestureDetector = new GestureDetector(getContext(), new GestureListener(), null, true);
    mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    mRotateDetector = new RotationGestureDetector(new RotateListener());
  }

  /**
   * This method returns the int value of the number of jumps in double tap to zoom scale.
   *
   * @return - mDoubleTapScaleSteps
   */
  public int getDoubleTapScaleSteps() {
    return mDoubleTapScaleSteps;
  }

  /**
   * This method calculates target scale value for double tap gesture.
   * User is able to zoom the image from min scale value to max scale value
   * with {@link #mDoubleTapScaleSteps} double taps.
   */
  public float getDoubleTapTargetScale() {
    // Each double tap multiplies the scale by the steps-th root of max/min, so that many taps
    // cover the whole range. Example: min 1, max 32 and steps 5 give a factor of 2 per tap (1, 2,
    // 4, 8, 16, 32). Steps must be at least 1, because 0 makes the exponent 1/0 infinite.
    return getCurrentScale() * (float) Math.pow(getMaxScale() / getMinScale(), 1.0f / mDoubleTapScaleSteps);
  }

  /**
   * Set rotation enabled
   *
   * @param rotateEnabled - enables or disables image rotation
   */
  public void setRotateEnabled(boolean rotateEnabled) {
    mIsRotateEnabled = rotateEnabled;
  }

  public boolean isRotateEnabled() {
    return mIsRotateEnabled;
  }

  /**
   * Set scale enabled
   *
   * @param scaleEnabled - enables or disables image scaling
   */
  public void setScaleEnabled(boolean scaleEnabled) {
    mIsScaleEnabled = scaleEnabled;
  }

  public boolean isScaleEnabled() {
    return mIsScaleEnabled;
  }

  /**
   * Set number of zoom jumps in double tap to zoom scale.
   *
   * @param count - number of jumps
   */
  public void setDoubleTapScaleSteps(int count) {
    // This count is used as the root in getDoubleTapTargetScale, so it must be positive.
    mDoubleTapScaleSteps = count;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Log.i(TAG, "onTouchEvent 00");
    // ACTION_MASK removes the pointer index, so this matches only the first finger going down and
    // not ACTION_POINTER_DOWN.
    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) { //手势开始
      Log.i(TAG, "onTouchEvent ACTION_DOWN");

      //取消惯性滚动动画
      cancelAllAnimations();
      if (mCropViewTouchListener != null) {
        mCropViewTouchListener.onTouchStart(GestureCropSurfaceView.this);
      }
    }
    Log.i(TAG, "onTouchEvent 11");
    //手势事件中收集点的个数只要大于1个，开始记录两个点的中点，主要用于多手指的放大和就按操作，保证他们的中点作为旋转或者以及缩放操作的基点
    if (event.getPointerCount() > 1) {
      mMidPntX = (event.getX(0) + event.getX(1)) / 2;
      mMidPntY = (event.getY(0) + event.getY(1)) / 2;
    }
    mGestureDetector.onTouchEvent(event);

    if (mIsScaleEnabled) {
      mScaleDetector.onTouchEvent(event);
    }

    if (mIsRotateEnabled) {
      mRotateDetector.onTouchEvent(event);
    }

    //此时手势结束 所有指针都抬起了
    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {

      Log.i(TAG, "onTouchEvent ACTION_UP");
      setImageToWrapCropBounds();
      if (mCropViewTouchListener != null) {
        mCropViewTouchListener.onTouchEnd(GestureCropSurfaceView.this);
      }
    }
    // The event is always consumed. Returning false on ACTION_DOWN would stop the rest of the
    // gesture from arriving.
    return true;
  }

  public void setTouchListener(CropViewTouchListener gestureCropSurfaceViewTouchListener) {
    this.mCropViewTouchListener = gestureCropSurfaceViewTouchListener;
  }

  public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    //调用详见 GestureDetector: onTouchEvent  SimpleOnGestureListener: onDoubleTap
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      return super.onDoubleTap(e);
    }

    //调用详见 GestureDetector: onTouchEvent  GestureDetector: onScroll

    /**
     * 移动手指产生的位移值
     *
     * @param e1        定义由移动事件MotionEvent ACTION_DOWN引起的第一个下键
     * @param e2        定义移动事件的当前事件MotionEvent ACTION
     * @param distanceX 给定沿“x”轴滚动的距离
     * @param distanceY 给定沿“y”轴滚动的距离
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // distanceX and distanceY are the previous position minus the current one, so they are
      // negated to make the content follow the finger.
      postTranslate(-distanceX, -distanceY);
      return true;
    }
  }

  public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    //scaleGestureDetector调用详见 ScaleGestureDetector:onTouchEvent
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
      float scaleFactor = scaleGestureDetector.getScaleFactor();
      postScale(scaleFactor, mMidPntX, mMidPntY);
      return true;
    }
  }

  public class RotateListener extends RotationGestureDetector.SimpleOnRotationGestureListener {
    @Override
    public boolean onRotation(RotationGestureDetector rotationDetector) {
      postRotate(rotationDetector.getAngle(), mMidPntX, mMidPntY);
      return true;
    }
  }
}
