/*
 * Couples an audio track player with a VideoMarkView preview and drives both from one worker
 * HandlerThread. The public calls prepare, play, seekTo and stop only post messages. The worker
 * handles each message under mThreadLock, which export and release also take, so an export frame
 * never overlaps a state change. Playback is a RendererAnimator counting from the saved progress
 * to a requested end, with audio started first. applyAnimatorValueImp copies each animated value
 * into the progress, the preview and the listener. After release, mViable is false and any message
 * still queued is dropped.
 */
package com.garsaza.watermark.tools.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import androidx.annotation.IntDef;

import com.garsaza.watermark.renderer.export.IVideoDrawable;
import com.garsaza.watermark.renderer.media.MXMAudioPlayer2;
import com.garsaza.watermark.system.AnimationUpdateRouter;
import com.garsaza.watermark.utils.animation.Animator;
import com.garsaza.watermark.utils.animation.RendererAnimator;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.locks.ReentrantLock;

public class EXVideoPlayer implements IVideoDrawable {

    /**
     * Values stored in mHelperStatus: IDLE until the first play message is handled, PLAYING after
     * it, STOPPED after a stop message; 2 is not used.
     */
    public static final int HELPER_STATUS_IDLE = 0;
    public static final int HELPER_STATUS_PLAYING = 1;
    public static final int HELPER_STATUS_STOPPED = 3;
    @IntDef({HELPER_STATUS_IDLE, HELPER_STATUS_PLAYING, HELPER_STATUS_STOPPED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HelperStatus {
    }

    private static final String TAG = "EXMediaPlayer";
    /**
     * Held by the worker for every message, by export and by release, so these never run at the
     * same time.
     */
    private final ReentrantLock mThreadLock = new ReentrantLock();
    private PlayListener mPlayListener;
    private HandlerThread mWorkThread;
    private Handler mHandler;
    /**
     * True from construction until release; once false, the worker returns early on every message.
     */
    private boolean mViable;
    /**
     * Written on the worker or through setHelperStatus and read from any thread by isPlaying and
     * isStopped; volatile so readers see the latest write.
     */
    private volatile int mHelperStatus = HELPER_STATUS_IDLE;
    /**
     * Message codes for the worker; arg1 carries a progress value cast to int.
     */
    private static final int WORK_THREAD_MSG_INIT = 16;
    private static final int WORK_THREAD_MSG_INIT_ANIMATOR = WORK_THREAD_MSG_INIT + 1;
    private static final int WORK_THREAD_MSG_RELEASE_ANIMATOR = WORK_THREAD_MSG_INIT + 2;
    private static final int WORK_THREAD_MSG_SEEK = WORK_THREAD_MSG_INIT + 3;
    private static final int WORK_THREAD_MSG_SEEK_TIME = WORK_THREAD_MSG_INIT + 4;
    private MXMAudioPlayer2 mxmAudioPlayer2;
    private RendererAnimator mPlayAnimator;
    /**
     * Playback position, written by both seek messages and by each animated value, and read as the
     * start of the next play range.
     */
    private long mPresentProgress;
    private VideoMarkView videoMarkView;
    private String videoPath;
    private String audioPath;

    /**
     * The worker thread is started before the preview is built, so messages can be queued as soon
     * as the object exists; the preview's onPrepared is forwarded to mPlayListener.
     */
    public EXVideoPlayer(Context context, String videoPath,
                         SurfaceView surfaceView, String audioPath, PlayListener playListener) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        mPlayListener = playListener;
        mWorkThread = new HandlerThread("EXMediaPlayer thread");
        mWorkThread.start();
        mHandler = new Handler(mWorkThread.getLooper(), mWorkHandlerCallback);
        mViable = true;
        mxmAudioPlayer2 = new MXMAudioPlayer2(audioPath);
        try {
            // If VideoMarkView throws, construction fails.
            videoMarkView = new VideoMarkView(context, videoPath, surfaceView, new VideoMarkView.PlayListener() {
                @Override
                public void onPrepared() {
                    mPlayListener.onPrepared();
                }
            });
        } catch (IOException e) {
            // On a failed open, the audio player and worker thread created above are shut down
            // before the failure is rethrown unchecked.
            e.printStackTrace();
            mxmAudioPlayer2.stop();
            mWorkThread.quit();
            throw new IllegalStateException(e);
        }
    }

    private Handler.Callback mWorkHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final ReentrantLock lock = mThreadLock;
            lock.lock();
            try {
                // Messages still queued when release runs are consumed here and ignored.
                if (!mViable) {
                    return true;
                }
                switch (msg.what) {
                    case WORK_THREAD_MSG_INIT: {
                        prepareFromWorker(EXVideoPlayer.this);
                        break;
                    }
                    case WORK_THREAD_MSG_INIT_ANIMATOR: {
                        // arg1 is the value given to play and becomes the end of the animated
                        // range; the start comes from mPresentProgress.
                        long start = msg.arg1;
                        initAnimatorFromWorker(EXVideoPlayer.this, start);
                        // onAnimationEnd leaves the status untouched, so it stays PLAYING after
                        // the animator finishes by itself.
                        mHelperStatus = HELPER_STATUS_PLAYING;
                        break;
                    }
                    case WORK_THREAD_MSG_RELEASE_ANIMATOR: {
                        releaseAnimatorFromWorker(EXVideoPlayer.this);
                        mHelperStatus = HELPER_STATUS_STOPPED;
                        break;
                    }
                    case WORK_THREAD_MSG_SEEK: {
                        mPresentProgress = msg.arg1;
                        Log.i(TAG, "WORK_THREAD_MSG_SEEK mPresentProgress = " + msg.arg1);
                        if (videoMarkView!=null){
                            videoMarkView.seekTo(msg.arg1);
                        }
                        break;
                    }
                    // A time seek only records the position for the next play; unlike
                    // WORK_THREAD_MSG_SEEK, it does not move the preview.
                    case WORK_THREAD_MSG_SEEK_TIME:{
                        mPresentProgress = msg.arg1;
                        Log.i(TAG, "WORK_THREAD_MSG_SEEK_TIME mPresentProgress = " + mPresentProgress);
                        break;
                    }
                }
            } finally {
                lock.unlock();
            }

            return true;
        }
    };

    /**
     * Runs on the worker with the lock held. If the saved position is within 16 of the end,
     * playback restarts from 0: with end 10000 and progress 9990, 9990 >= 9984, so start becomes
     * 0; with progress 5000 it resumes at 5000. Any running animator is cancelled, then audio is
     * seeked, bounded and started before a new animator runs from start to end.
     */
    private void initAnimatorImp(long end) {
        int endInt = (int) end;
        int start = (int) mPresentProgress;
        Log.i(TAG, "cur progress = " + start);
        if (start >= endInt - 16) {
            if (mxmAudioPlayer2 != null) {
                mxmAudioPlayer2.pause();
            }
            start = 0;
        }

        if (null != mPlayAnimator) {
            mPlayAnimator.cancel();
        }

        if (null != mxmAudioPlayer2) {
            long st = SystemClock.uptimeMillis();
            mxmAudioPlayer2.seekTo(start);
            mxmAudioPlayer2.setRangeEnd(end);
            mxmAudioPlayer2.start();
            // Spins on the worker, still holding the lock, until the audio player reports playing,
            // so the animator below starts only once sound is running.
            while (true) {

                if (mxmAudioPlayer2.isPlaying()) {
                    break;
                }
            }
            long end1 = SystemClock.uptimeMillis();
            Log.i(TAG, "play use time = " + (end1 - st));
            Log.i(TAG, "  mAudioSystem.start()");
        }

        mPlayAnimator = RendererAnimator.ofInt(start, endInt);
        // The duration is the span of the range; for example, 5000 to 10000 gives 5000.
        mPlayAnimator.setDuration(endInt - start);
        mPlayAnimator.addUpdateListener(new AnimationUpdateRouter(2, EXVideoPlayer.this));
        mPlayAnimator.addListener(new Animator.simpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (null != mPlayListener) {
                    mPlayListener.onStart();
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing mPlayAnimator after a natural end lets releaseAnimatorImp skip an
                // animator that has already finished.
                if (mxmAudioPlayer2 != null) {
                    mxmAudioPlayer2.pause();
                    Log.i(TAG, "  mAudioSystem.stop()");
                }
                mPlayAnimator = null;
                if (mPlayListener != null) {
                    mPlayListener.onEnd();
                }

            }
        });
        mPlayAnimator.start();
    }
    public static void applyAnimatorValue(EXVideoPlayer helper, RendererAnimator animator) {
        helper.applyAnimatorValueImp(animator);
    }
    public static void initAnimatorFromWorker(EXVideoPlayer helper, long endProgress) {
        helper.initAnimatorImp(endProgress);
    }
    public static void prepareFromWorker(EXVideoPlayer helper) {
        helper.prepareImp();
    }

    /**
     * Stores the animated value, seeks the preview to it and reports it, so a later play resumes
     * from the last applied value.
     */
    private void applyAnimatorValueImp(RendererAnimator animator) {
        int cur = (int) animator.getAnimatedValue();
        mPresentProgress = cur;
        videoMarkView.seekTo(mPresentProgress);
        if (mPlayListener != null) {
            mPlayListener.onProgress(cur);
        }
    }


    /**
     * These static accessors give outside code the same access to private state that the instance
     * methods use.
     */
    public static void setPresentProgress(EXVideoPlayer helper, long progress) {
        helper.mPresentProgress = progress;
    }
    public static void releaseAnimatorFromWorker(EXVideoPlayer helper) {
        helper.releaseAnimatorImp();
    }


    private void prepareImp() {
        mxmAudioPlayer2.prepareSync();
        videoMarkView.initDec(null);
    }

    private void releaseAnimatorImp() {
        if (null != mPlayAnimator) {
            mPlayAnimator.cancel();
            mPlayAnimator = null;
        }
    }
    public static PlayListener getPlayListener(EXVideoPlayer helper) {
        return helper.mPlayListener;
    }
    public static long getPresentProgress(EXVideoPlayer helper) {
        return helper.mPresentProgress;
    }

    public static ReentrantLock getThreadLock(EXVideoPlayer helper) {
        return helper.mThreadLock;
    }

    public static boolean isViable(EXVideoPlayer helper) {
        return helper.mViable;
    }

    public static MXMAudioPlayer2 getAudioPlayer(EXVideoPlayer helper) {
        return helper.mxmAudioPlayer2;
    }

    public static VideoMarkView getVideoMarkViewOf(EXVideoPlayer helper) {
        return helper.videoMarkView;
    }

    public static void setHelperStatus(EXVideoPlayer helper, int status) {
        helper.mHelperStatus = status;
    }
    public static void clearPlayAnimator(EXVideoPlayer helper) {
        helper.mPlayAnimator = null;
    }

    @Override
    public void export(Canvas canvas, long timeMillis, Rect clipBounds) {
        final ReentrantLock lock = mThreadLock;
        lock.lock();
        try {
            videoMarkView.export(canvas, timeMillis, clipBounds);
        } finally {
            lock.unlock();
        }
    }

    public long getDuration() {
        return videoMarkView.getDuration();
    }

    public int getVideoHeight() {
        return videoMarkView.getVideoHeight();
    }

    public VideoMarkView getVideoMarkView() {
        return videoMarkView;
    }

    public int getVideoWidth() {
        return videoMarkView.getVideoWidth();
    }

    /**
     * Reflects the last handled play or stop message, not whether the audio or the animator is
     * still running.
     */
    public boolean isPlaying() {
        return mHelperStatus == HELPER_STATUS_PLAYING;
    }

    public boolean isStopped() {
        return mHelperStatus == HELPER_STATUS_STOPPED;
    }

    /**
     * progress is the end of the range to play; the cast to int keeps only its low 32 bits.
     */
    public void play(long progress) {
        Message msg = mHandler.obtainMessage();
        msg.what = WORK_THREAD_MSG_INIT_ANIMATOR;
        msg.arg1 = (int) progress;
        mHandler.sendMessage(msg);
    }

    /**
     * Audio preparation and decoder start run on the worker; the preview reports readiness through
     * onPrepared once its first frame is drawn.
     */
    public void prepare() {
        mHandler.sendEmptyMessage(WORK_THREAD_MSG_INIT);
    }

    /**
     * Runs on the caller's thread under the lock, so it waits for any message in progress; only
     * the worker-thread quit is guarded by mViable.
     */
    public void release() {
        final ReentrantLock lock = mThreadLock;
        lock.lock();
        {
            videoMarkView.release();
            mxmAudioPlayer2.stop();
            if (mViable) {
                mViable = false;
                mWorkThread.quit();
            }
        }
        lock.unlock();
    }

    public void seekTo(long progress) {
        seekTo(progress,false);
    }

    /**
     * isTime selects WORK_THREAD_MSG_SEEK_TIME, which records the position without redrawing the
     * preview.
     */
    public void seekTo(long progress,boolean isTime) {
        Message msg = mHandler.obtainMessage();
        msg.what = !isTime ? WORK_THREAD_MSG_SEEK : WORK_THREAD_MSG_SEEK_TIME;
        msg.arg1 = (int) progress;
        mHandler.sendMessage(msg);
    }

    /**
     * Only cancels the animator and sets STOPPED on the worker; the audio player is not touched
     * here.
     */
    public void stop() {
        mHandler.sendEmptyMessage(WORK_THREAD_MSG_RELEASE_ANIMATOR);
    }

    /**
     * onPrepared comes from the preview's first drawn frame; onStart, onEnd and onProgress come
     * from the play animator.
     */
    public interface PlayListener {
        void onStart();

        void onEnd();

        void onProgress(int progress);

        void onPrepared();
    }
}
