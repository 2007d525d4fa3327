/*
 * Plays an audio file in step with an animator that counts from a start position to an end
 * position, and reports progress, start, end and cancel to an optional listener. Apart from
 * release, releaseResource and the getters, the public calls only post messages to a private
 * HandlerThread, so prepare, play, stop and seek run one at a time in call order. Each message is
 * handled while holding mThreadLock, the same lock that release and releaseResource take, and
 * messages handled after release are dropped. prepare must run before play for any sound to play;
 * without it the animator runs silently.
 */
package com.garsaza.watermark.system;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.garsaza.watermark.renderer.media.MXMAudioPlayer2;
import com.garsaza.watermark.utils.animation.Animator;
import com.garsaza.watermark.utils.animation.RendererAnimator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.locks.ReentrantLock;

/*
Audio player whose playback is driven by an animator on a work thread.
 */
public class EXAudioPlayer {
    /*
    Playback states of the helper.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HelperStatus {
    }

    /**
     * Status changes only when play or stop messages are handled; the animator reaching its end
     * leaves it at PLAYING.
     */
    public static final int HELPER_STATUS_IDLE = 0;
    public static final int HELPER_STATUS_PLAYING = 1;
    public static final int HELPER_STATUS_STOPPED = 3;

    public interface PlayListener extends VideoPlaySystem.PlayListener {
        /*
        Emitting this event means the animation has reached its end and the player has been paused.
         */
        void onEnd();

        /*
        Play procedure has ended before reaching the end.
         */
        void onCancel();

        @Override
        void onPrepared();

        /*
        Emitting this event means the animation is play beginning.
         */
        void onStart();

        void onProgress(int progress);
    }

    private static final String TAG = "EXAudioPlayer";

    private static final int WORK_THREAD_MSG_INIT = 16;
    private static final int WORK_THREAD_MSG_INIT_ANIMATOR = 17;
    private static final int WORK_THREAD_MSG_RELEASE_ANIMATOR = 18;
    private static final int WORK_THREAD_MSG_SEEK = 19;
    private static final int WORK_THREAD_MSG_SEEK_TIME = 20;

    private String audioPath;


    /*
    Guards the work thread and the audio player.
     */
    private final ReentrantLock mThreadLock = new ReentrantLock();
    private HandlerThread mWorkThread;
    /**
     * Cleared by release; once false, the message callback ignores every later message.
     */
    private boolean mViable;
    private Handler mHandler;
    /**
     * Position in the animator's units. Seeks and animator updates write it, and the next play
     * reads it as its start point.
     */
    private long mPresentProgress;
    private RendererAnimator mPlayAnimator;
    /**
     * Volatile because the work thread writes it while isPlaying and isStopped may read it from
     * any thread.
     */
    private volatile int mHelperStatus = HELPER_STATUS_IDLE;
    private /*Nullable*/ PlayListener mPlayListener;

    private MXMAudioPlayer2 mxmAudioPlayer2;

    /**
     * Starts the work thread at once and binds the handler to its looper, so messages can be
     * posted before prepare.
     */
    public EXAudioPlayer(String audioPath, /*Nullable*/ PlayListener listener) {
        this.audioPath = audioPath;
        mPlayListener = listener;
        mWorkThread = new HandlerThread("EXMediaPlayer thread");
        mWorkThread.start();
        mHandler = new Handler(mWorkThread.getLooper(), mWorkHandlerCallback);
        mViable = true;
    }

    /**
     * Only replaces the path; the change takes effect on the next prepare, which builds a new
     * player from it.
     */
    public void setResource(String audioPath) {
        this.audioPath = audioPath;
    }

    public void prepare() {
        Message msg = mHandler.obtainMessage();
        msg.what = WORK_THREAD_MSG_INIT;
        mHandler.sendMessage(msg);
    }

    /**
     * rangeEnd is narrowed to int to fit in arg1, so values outside the int range wrap.
     */
    public void play(long rangeEnd) {
        Message msg = mHandler.obtainMessage();
        msg.what = WORK_THREAD_MSG_INIT_ANIMATOR;
        msg.arg1 = (int) rangeEnd;
        mHandler.sendMessage(msg);
    }

    public void stop() {
        Message msg = mHandler.obtainMessage();
        msg.what = WORK_THREAD_MSG_RELEASE_ANIMATOR;
        mHandler.sendMessage(msg);
    }

    /**
     * Stops the player and quits the work thread but keeps the player reference, so messages
     * posted afterwards are never handled. Repeated calls only stop the player again.
     */
    public void release() {
        ReentrantLock threadLock = this.mThreadLock;
        threadLock.lock();

        if (mxmAudioPlayer2 != null) {
            mxmAudioPlayer2.stop();
        }

        if (mViable) {
            mViable = false;
            mWorkThread.quit();
        }
        threadLock.unlock();
    }

    /**
     * Stops and drops the player but keeps the work thread alive, so setResource followed by
     * prepare can load another file.
     */
    public void releaseResource() {
        mThreadLock.lock();

        if (mxmAudioPlayer2 != null) {
            mxmAudioPlayer2.stop();
        }
        mxmAudioPlayer2 = null;

        mThreadLock.unlock();
    }

    public void seekTo(long progress) {
        seekTo(progress, false);
    }

    /**
     * Both message kinds only store the value in mPresentProgress. The audio player itself moves
     * on the next play, which seeks to that position.
     */
    public void seekTo(long progress, boolean isTime) {
        Message msg = mHandler.obtainMessage();
        msg.what = isTime ? WORK_THREAD_MSG_SEEK_TIME : WORK_THREAD_MSG_SEEK;
        msg.arg1 = (int) progress;
        mHandler.sendMessage(msg);
    }

    /**
     * Reads the player without the lock. The field is null until the prepare message has run, and
     * again after releaseResource.
     */
    public long getDuration() {
        return mxmAudioPlayer2.getDuration();
    }

    public boolean isPlaying() {
        return mHelperStatus == HELPER_STATUS_PLAYING;
    }

    public boolean isStopped() {
        return mHelperStatus == HELPER_STATUS_STOPPED;
    }

    private void handleAnimatorUpdate(RendererAnimator animation) {
        // Stores the animated value, so stop followed by play resumes from the last reported
        // position.
        mPresentProgress = (int) animation.getAnimatedValue();
        if (mPlayListener != null) {
            mPlayListener.onProgress((int) mPresentProgress);
        }
    }

    private void releaseAnimatorImp() {
        if (null != mPlayAnimator) {
            mPlayAnimator.cancel();
            mPlayAnimator = null;
        }
    }

    private void initAnimatorImp(final long rangeEnd) {
        int playEndTime = (int) rangeEnd;

        int progress = (int) mPresentProgress;
        Log.i(TAG, "cur progress = " + progress);
        // restart from the beginning when already at (or near) the end
        if (progress >= (playEndTime - 16)) {
            if (mxmAudioPlayer2 != null) {
                mxmAudioPlayer2.pause();
            }
            // Example: with playEndTime 5000, a stored progress of 4990 passes the check and
            // playback restarts from 0, while 4900 resumes at 4900.
            progress = 0;
        }

        // A still-running animator is cancelled before a new one replaces it.
        if (mPlayAnimator != null) {
            mPlayAnimator.cancel();
        }

        if (mxmAudioPlayer2 != null) {
            long time = SystemClock.uptimeMillis();
            // Seek, range end and start are applied before the animator is built, so the sound and
            // the progress count begin from the same position.
            mxmAudioPlayer2.seekTo(progress);
            mxmAudioPlayer2.setRangeEnd(rangeEnd);
            mxmAudioPlayer2.start();
            boolean isPlaying = false;
            // Spins on the work thread while holding mThreadLock until the player reports playing;
            // other messages and release wait for it.
            while (!isPlaying) {
                isPlaying = mxmAudioPlayer2.isPlaying();
            }
            Log.i(TAG, "play use time = " + (SystemClock.uptimeMillis() - time));
            Log.i(TAG, "  mAudioSystem.start()");
        }

        mPlayAnimator = RendererAnimator.ofInt(progress, playEndTime);
        // The duration equals the span being counted, e.g. 1000 to 5000 lasts 4000, giving one
        // unit of progress per unit of duration.
        mPlayAnimator.setDuration(playEndTime - progress);
        mPlayAnimator.addUpdateListener(animation -> onAnimatorUpdate(this, animation));
        mPlayAnimator.addListener(new Animator.simpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getAudioPlayer(EXAudioPlayer.this) != null) {
                    getAudioPlayer(EXAudioPlayer.this).pause();
                    Log.i(TAG, "  mAudioSystem.stop()");
                }

                clearPlayAnimator(EXAudioPlayer.this);
                if (null != getPlayListener(EXAudioPlayer.this)) {
                    // onEnd fires only when the last stored progress equals playEndTime exactly;
                    // any other stopping point reports onCancel.
                    if (getPresentProgress(EXAudioPlayer.this) == playEndTime) {
                        getPlayListener(EXAudioPlayer.this).onEnd();
                    } else {
                        getPlayListener(EXAudioPlayer.this).onCancel();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (null != getPlayListener(EXAudioPlayer.this)) {
                    getPlayListener(EXAudioPlayer.this).onStart();
                }
            }
        });
        mPlayAnimator.start();
    }

    /**
     * Builds a fresh player from the current path and prepares it synchronously on the work
     * thread; onPrepared is called there while mThreadLock is held.
     */
    private void prepareImp() {
        mxmAudioPlayer2 = new MXMAudioPlayer2(audioPath);
        mxmAudioPlayer2.prepareSync();

        if (null != mPlayListener) {
            mPlayListener.onPrepared();
        }
    }

    private Handler.Callback mWorkHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Taking the lock here serialises message handling against release and
            // releaseResource, which take the same lock from the caller's thread.
            ReentrantLock threadLock = getThreadLock(EXAudioPlayer.this);
            threadLock.lock();
            try {
                if (!isViable(EXAudioPlayer.this)) {
                    return true;
                }

                switch (msg.what) {
                    case WORK_THREAD_MSG_INIT:
                        prepare2(EXAudioPlayer.this);
                        break;
                    case WORK_THREAD_MSG_INIT_ANIMATOR: {
                        // arg1 here is the range end passed to play, not a progress value.
                        int progress = (int) msg.arg1;
                        initAnimator(EXAudioPlayer.this, progress);
                        setHelperStatus(EXAudioPlayer.this, HELPER_STATUS_PLAYING);
                    }
                    break;
                    case WORK_THREAD_MSG_RELEASE_ANIMATOR:
                        releaseAnimator(EXAudioPlayer.this);
                        setHelperStatus(EXAudioPlayer.this, HELPER_STATUS_STOPPED);
                        break;

                    case WORK_THREAD_MSG_SEEK: {
                        setPresentProgress(EXAudioPlayer.this, (int) msg.arg1);
                        Log.i(TAG, "WORK_THREAD_MSG_SEEK mPresentProgress = " + msg.arg1);
                        break;
                    }
                    case WORK_THREAD_MSG_SEEK_TIME: {
                        setPresentProgress(EXAudioPlayer.this, (int) msg.arg1);
                        Log.i(TAG, "WORK_THREAD_MSG_SEEK_TIME mPresentProgress = " + getPresentProgress(EXAudioPlayer.this));
                        break;
                    }

                    default:
                        break;
                }
            } finally {
                threadLock.unlock();
            }
            return true;
        }
    };

    /**
     * These static accessors let the listener and lambda code reach private state; they do no
     * locking of their own.
     */
    public static void onAnimatorUpdate(EXAudioPlayer obj, RendererAnimator animation) {
        obj.handleAnimatorUpdate(animation);
    }

    public static PlayListener getPlayListener(EXAudioPlayer obj) {
        return obj.mPlayListener;
    }

    public static long getPresentProgress(EXAudioPlayer obj) {
        return obj.mPresentProgress;
    }

    public static ReentrantLock getThreadLock(EXAudioPlayer obj) {
        return obj.mThreadLock;
    }

    public static boolean isViable(EXAudioPlayer obj) {
        return obj.mViable;
    }

    public static void setHelperStatus(EXAudioPlayer obj, @HelperStatus int newStatus) {
        obj.mHelperStatus = newStatus;
    }

    public static void clearPlayAnimator(EXAudioPlayer obj) {
        obj.mPlayAnimator = null;
    }

    public static void setPresentProgress(EXAudioPlayer obj, long newValue) {
        obj.mPresentProgress = newValue;
    }

    public static void initAnimator(EXAudioPlayer obj, long rangeEnd) {
        obj.initAnimatorImp(rangeEnd);
    }

    public static void prepare2(EXAudioPlayer obj) {
        obj.prepareImp();
    }

    public static void releaseAnimator(EXAudioPlayer obj) {
        obj.releaseAnimatorImp();
    }

    public static MXMAudioPlayer2 getAudioPlayer(EXAudioPlayer obj) {
        return obj.mxmAudioPlayer2;
    }
}
