/*
 * Previews a crop view's video with optional audio, doing the work on its own HandlerThread. The
 * public calls prepare, play, seekTo and stop only post messages to mWorkHandlerCallback, which
 * handles each one while holding mThreadLock. play starts a RendererAnimator that counts
 * milliseconds from the stored progress to a requested end. At each value the animator seeks the
 * view to that frame and reports progress to PlayListener, while an optional audio player is
 * seeked and started alongside it. export takes the same lock, so exporting a frame cannot overlap
 * a work-thread step. release clears mViable, which makes the callback drop later messages, and
 * quits the thread.
 */
package com.garsaza.watermark.tools.cropVideo.player;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.IntDef;

import com.garsaza.watermark.renderer.export.IVideoDrawable;
import com.garsaza.watermark.renderer.media.MXMAudioPlayer2;
import com.garsaza.watermark.system.VideoPlaySystem;
import com.garsaza.watermark.tools.utils.callback.BitmapCropMessageCallback;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.animation.Animator;
import com.garsaza.watermark.utils.animation.RendererAnimator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.locks.ReentrantLock;

public class SurfaceMediaPlayer implements IVideoDrawable {

  private final static String TAG = "EXMediaPlayer";

  /**
   * Limits status ints to the constants below; the status is written by the work thread and by
   * setHelperStatus.
   */
  @IntDef({HELPER_STATUS_IDLE, HELPER_STATUS_PLAYING, HELPER_STATUS_STOPPED})
  @Retention(RetentionPolicy.SOURCE)
  public @interface HelperStatus {
  }

  /**
   * Message codes read in mWorkHandlerCallback: INIT prepares audio, INIT_ANIMATOR starts playback
   * with arg1 as the end position, RELEASE_ANIMATOR cancels playback, SEEK redraws a frame, and
   * SEEK_TIME only records a position.
   */
  private static final int WORK_THREAD_MSG_INIT = 16;
  private static final int WORK_THREAD_MSG_INIT_ANIMATOR = 17;
  private static final int WORK_THREAD_MSG_RELEASE_ANIMATOR = 18;

  private static final int WORK_THREAD_MSG_SEEK = 19;
  private static final int WORK_THREAD_MSG_SEEK_TIME = 20;

  public static final int HELPER_STATUS_IDLE = 0;
  public static final int HELPER_STATUS_PLAYING = 1;
  public static final int HELPER_STATUS_STOPPED = 3;

  //opengl相关和播放操作相关的回到监听
  public interface PlayListener extends VideoPlaySystem.PlayListener {
    /**
     * 播放进度回调
     *
     * @param progress 回调当前播放进度(单位：毫秒)
     */
    void onProgress(int progress);

    /**
     * 开始播放
     */
    void onStart();

    /**
     * 正常结束播放(播放到结尾)
     */
    void onEnd();

    /**
     * 播放过程中结束( 如切换其他播放; 或由于播放播放完毕)
     */
    void onCancel();

    @Override
    void onPrepared();
  }

  private PlayListener mPlayListener;

  /**
   * Set true at the end of the constructor and false in release; once it is false, every queued
   * message is ignored.
   */
  private boolean mViable;

  private Handler mHandler;
  private HandlerThread mWorkThread;

  /**
   * Held by the callback for each message, by export and by release, so they run one at a time.
   */
  private final ReentrantLock mThreadLock = new ReentrantLock();  //避免opengl，工作线程，UI线程同步时出现BUG

  /**
   * Last known position in milliseconds, written by seeks and by each animator update;
   * initAnimatorImp reads it as the start of the next run.
   */
  private long mPresentProgress;

  /**
   * volatile so that isPlaying and isStopped on other threads see the writes made on the work
   * thread.
   */
  @HelperStatus
  private volatile int mHelperStatus = HELPER_STATUS_IDLE;

  //后台视频轨音频
  private MXMAudioPlayer2 mxmAudioPlayer2;

  //音视频同步的动画播放器(代理videoSurfaceView view重绘)
  private RendererAnimator mPlayAnimator;

  private GestureCropSurfaceView videoSurfaceView;

  private String audioPath;

  //handler的回调函数。处理任务handler上而不是UI thread上，操作【播放源，播放器，播放视图】时锁都加锁，避免同步问题
  private Handler.Callback mWorkHandlerCallback = new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      mThreadLock.lock();
      try {
        // The early return still passes through finally, so the lock is released after release has
        // run.
        if (!mViable) {
          return true;
        }
        switch (msg.what) {
          case WORK_THREAD_MSG_INIT_ANIMATOR:
            // arg1 is the end of playback, and the start comes from mPresentProgress; the status
            // becomes PLAYING only after the animator has been started.
            initAnimator(SurfaceMediaPlayer.this, msg.arg1);
            mHelperStatus = HELPER_STATUS_PLAYING;
            break;
          case WORK_THREAD_MSG_RELEASE_ANIMATOR:
            releaseAnimator(SurfaceMediaPlayer.this);
            mHelperStatus = HELPER_STATUS_STOPPED;
            break;
          case WORK_THREAD_MSG_SEEK:
            // Stores the position and redraws that frame, so a later play resumes from it.
            mPresentProgress = msg.arg1;
            Log.i(TAG, "WORK_THREAD_MSG_SEEK mPresentProgress = " + msg.arg1);
            if (videoSurfaceView != null) {
              //定点刷新帧
              videoSurfaceView.seekTo(msg.arg1);
            }
            break;
          case WORK_THREAD_MSG_SEEK_TIME:

            // Updates the position without redrawing, for callers that only track time.
            mPresentProgress = msg.arg1;
            Log.i(TAG, "WORK_THREAD_MSG_SEEK_TIME mPresentProgress = " + mPresentProgress);
            break;
          case WORK_THREAD_MSG_INIT:
            //如果加了音频资源，初始化音频播放器
            prepareAudio(SurfaceMediaPlayer.this);
            break;
        }
      } finally {
        mThreadLock.unlock();
      }
      return true;
    }
  };

  public SurfaceMediaPlayer(GestureCropSurfaceView videoSurfaceView, String audioPath, PlayListener l) {
    this.videoSurfaceView = videoSurfaceView;
    this.audioPath = audioPath;
    mPlayListener = l;

    // The thread is started before the Handler is built because getLooper needs a running thread.
    mWorkThread = new HandlerThread("EXMediaPlayer thread");
    mWorkThread.start();

    mHandler = new Handler(mWorkThread.getLooper(), mWorkHandlerCallback);
    mViable = true;
    // The audio player exists only when the path has audio, so every later use checks it for null.
    if (FileUtils.isHasAudio(audioPath)) {
      mxmAudioPlayer2 = new MXMAudioPlayer2(audioPath);
    }
  }

  public void seekTo(long ms) {
    seekTo(ms, false);
  }

  //多参数，可控制是刷新帧还是播放时长更新
  public void seekTo(long ms, boolean isTime) {
    // The milliseconds are cast to int to fit arg1, so values above Integer.MAX_VALUE wrap.
    Message msg = mHandler.obtainMessage();
    msg.what = isTime ? WORK_THREAD_MSG_SEEK_TIME : WORK_THREAD_MSG_SEEK;
    msg.arg1 = (int) ms;
    mHandler.sendMessage(msg);
  }

  //裁剪的时候，会利用IVideoDrawable的export接口，将视频图片转换为bitmap，最终转换为视频帧
  @Override
  public void export(Canvas canvas, long msTime, Rect outBound) {
    mThreadLock.lock();
    try {
      // Runs on the caller's thread but waits for any message in progress, so the view is not
      // seeked while a frame is being exported.
      videoSurfaceView.export(canvas, msTime, outBound);
    } finally {
      mThreadLock.unlock();
    }
  }

  //从VideoSurfaceView中裁剪出bitmap，具体接口调用详见 CropImageView:cropImage
  public void getDrawBounds(BitmapCropMessageCallback callback) {
    // Runs on the caller's thread without taking mThreadLock.
    videoSurfaceView.cropImage(callback);
  }

  public boolean isPlaying() {
    return mHelperStatus == HELPER_STATUS_PLAYING;
  }

  public boolean isStopped() {
    return mHelperStatus == HELPER_STATUS_STOPPED;
  }

  public void play(long seekMs) {
    // seekMs is passed as arg1, which initAnimatorImp uses as the end position.
    Message msg = mHandler.obtainMessage();
    msg.what = WORK_THREAD_MSG_INIT_ANIMATOR;
    msg.arg1 = (int) seekMs;
    mHandler.sendMessage(msg);
  }

  /**
   * 准备播放;异步
   */
  public void prepare() {
    mHandler.sendEmptyMessage(WORK_THREAD_MSG_INIT);
  }

  /**
   * 释放资源
   */
  public void release() {
    // Blocks until the current message finishes; quit then throws away any messages still pending.
    mThreadLock.lock();
    videoSurfaceView.release();
    if (mxmAudioPlayer2 != null) {
      mxmAudioPlayer2.stop();
    }
    if (mViable) {
      mViable = false;
      mWorkThread.quit();
    }
    mThreadLock.unlock();
  }

  //当播放停止帧的时候调用
  public void stop() {
    // Asynchronous: the animator is cancelled and the status becomes STOPPED later, on the work
    // thread.
    mHandler.sendEmptyMessage(WORK_THREAD_MSG_RELEASE_ANIMATOR);
  }

  ///---------播放动画控制 多线程操作  SurfaceMediaPlayer: mWorkHandlerCallback   详见 三个static方法----------///

  private void prepareImp() {
    if (mxmAudioPlayer2 != null) {
      mxmAudioPlayer2.prepareSync();
    }
  }

  private void releaseAnimatorImp() {
    if (mPlayAnimator != null) {
      mPlayAnimator.cancel();
      mPlayAnimator = null;
    }
  }

  private void initAnimatorImp(long dur) {
    // Example: if dur is 5000 and progress is 4990, then 4990 >= 4984, so audio pauses and
    // playback restarts from 0; if progress is 3000, the animator runs from 3000 to 5000.
    int end = (int) dur;
    int start = (int) mPresentProgress;
    Log.i(TAG, "cur progress = " + start);
    if (start >= end - 16) {
      if (mxmAudioPlayer2 != null) {
        mxmAudioPlayer2.pause();
      }
      start = 0;
    }
    // Cancels any earlier animator so that two animators never drive the view at once.
    if (mPlayAnimator != null) {
      mPlayAnimator.cancel();
    }

    // Audio is seeked to the start and limited to dur, and the loop waits until it reports
    // playing, so the animator starts only once sound has begun.
    if (mxmAudioPlayer2 != null) {
      long xxx = SystemClock.uptimeMillis();
      mxmAudioPlayer2.seekTo(start);
      mxmAudioPlayer2.setRangeEnd(dur);
      mxmAudioPlayer2.start();
      while (!mxmAudioPlayer2.isPlaying()) {

      }

      Log.i(TAG, "play use time = " + (SystemClock.uptimeMillis() - xxx));

      Log.i(TAG, "  mAudioSystem.start()");
    }

    mPlayAnimator = RendererAnimator.ofInt(start, end);
    // Setting the duration to end minus start makes the value advance about one unit per
    // millisecond of wall time.
    mPlayAnimator.setDuration(end - start);
    mPlayAnimator.addUpdateListener(animator -> {
      int progress = (int) animator.getAnimatedValue();
      //储存当前进度
      mPresentProgress = progress;
      //定点刷新帧
      videoSurfaceView.seekTo(progress);
      if (mPlayListener != null) {
        mPlayListener.onProgress(progress);
      }
    });
    mPlayAnimator.addListener(new Animator.simpleAnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        if (mPlayListener != null) {
          mPlayListener.onStart();
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (mxmAudioPlayer2 != null) {
          mxmAudioPlayer2.pause();
          Log.i(TAG, "  mAudioSystem.stop()");
        }
        // Drops the reference so that a later stop finds no animator to cancel.
        clearPlayAnimator(SurfaceMediaPlayer.this);

        if (mPlayListener != null) {
          // onEnd fires only when the last update reached end exactly; an early cancel reports
          // onCancel.
          if (mPresentProgress == end) {
            mPlayListener.onEnd();
          } else {
            mPlayListener.onCancel();
          }
        }
      }
    });
    mPlayAnimator.start();
  }

  ///---------播放动画控制 多线程操作  SurfaceMediaPlayer: mWorkHandlerCallback----------///

  public static PlayListener getPlayListener(SurfaceMediaPlayer exMediaPlayer) {
    return exMediaPlayer.mPlayListener;
  }

  public static long getPresentProgress(SurfaceMediaPlayer exMediaPlayer) {
    return exMediaPlayer.mPresentProgress;
  }

  public static ReentrantLock getThreadLock(SurfaceMediaPlayer exMediaPlayer) {
    return exMediaPlayer.mThreadLock;
  }

  public static boolean isViable(SurfaceMediaPlayer exMediaPlayer) {
    return exMediaPlayer.mViable;
  }

  public static MXMAudioPlayer2 getMxmAudioPlayer2(SurfaceMediaPlayer exMediaPlayer) {
    return exMediaPlayer.mxmAudioPlayer2;
  }

  public static GestureCropSurfaceView getVideoSurfaceView(SurfaceMediaPlayer exMediaPlayer) {
    return exMediaPlayer.videoSurfaceView;
  }

  public static void setHelperStatus(SurfaceMediaPlayer exMediaPlayer, int status) {
    exMediaPlayer.mHelperStatus = status;
  }

  /**
   * Clears the reference without cancelling the animator; releaseAnimator cancels it as well.
   */
  public static void clearPlayAnimator(SurfaceMediaPlayer exMediaPlayer) {
    exMediaPlayer.mPlayAnimator = null;
  }

  public static void setPresentProgress(SurfaceMediaPlayer exMediaPlayer, long progress) {
    exMediaPlayer.mPresentProgress = progress;
  }

  /**
   * The static entry points below run the private implementations; the callback invokes them while
   * holding mThreadLock.
   */
  public static void initAnimator(SurfaceMediaPlayer exMediaPlayer, long duration) {
    exMediaPlayer.initAnimatorImp(duration);
  }

  public static void prepareAudio(SurfaceMediaPlayer exMediaPlayer) {
    exMediaPlayer.prepareImp();
  }

  public static void releaseAnimator(SurfaceMediaPlayer exMediaPlayer) {
    exMediaPlayer.releaseAnimatorImp();
  }


}
