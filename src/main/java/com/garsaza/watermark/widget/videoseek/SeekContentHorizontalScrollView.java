/*
 * Wraps HorizontalScrollView so that each scroll change goes to one listener along with whether a
 * finger is down, and so that flings can be turned off. byUser is set on ACTION_DOWN and cleared
 * on ACTION_UP or ACTION_CANCEL before the superclass handles the event.
 */
package com.garsaza.watermark.widget.videoseek;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 视频  缩略图组合容器
 */
public class SeekContentHorizontalScrollView extends HorizontalScrollView {

  private OnSeekBarScrollChangeListener onSeekBarScrollChangeListener;
  private boolean isCanFling = false;
  private boolean byUser = false;


  public SeekContentHorizontalScrollView(Context context) {
    super(context);
  }

  public SeekContentHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SeekContentHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void fling(int velocityY) {
    // When flinging is off, a zero velocity is passed instead, so no momentum scroll follows a
    // fast swipe.
    if (isCanFling) {
      super.fling(velocityY);
    } else {
      super.fling(0);
    }
  }

  @Override
  public final void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    if (null != onSeekBarScrollChangeListener) {
      onSeekBarScrollChangeListener.onScrollChanged(l, t, oldl, oldt, byUser);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (onSeekBarScrollChangeListener != null) {
          onSeekBarScrollChangeListener.onTouchStart();
        }
        byUser = true;
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (onSeekBarScrollChangeListener != null) {
          onSeekBarScrollChangeListener.onTouchEnd();
        }
        // Cleared before super.onTouchEvent runs, so scroll changes from a fling started by this
        // up event are reported with byUser false.
        byUser = false;
        break;
    }

    return super.onTouchEvent(ev);
  }

  public void setCanFling(boolean isCanFling) {
    this.isCanFling = isCanFling;
  }

  public void setOnScrollChangeListener(OnSeekBarScrollChangeListener l) {
    onSeekBarScrollChangeListener = l;
  }
}
