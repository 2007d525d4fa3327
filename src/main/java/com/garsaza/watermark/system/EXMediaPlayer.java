/*
 * Plays a video with an optional separate audio track and keeps them in step, doing the work on
 * one worker HandlerThread. The public prepare, play, stop and seekTo calls only post messages.
 * The handler callback runs those messages on the worker thread while holding mThreadLock, which
 * release, replaceAudio and export also take. Playback is a RendererAnimator that counts integer
 * milliseconds from the current progress to an end time; each value is stored in mPresentProgress,
 * the video is seeked to it, and the value goes to the listener. Post prepare before play, so the
 * audio and the decoder are ready.
 */
package com.garsaza.watermark.system;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import com.garsaza.watermark.renderer.export.IVideoDrawable;
import com.garsaza.watermark.renderer.media.MXMAudioPlayer2;
import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonDrawable;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.animation.Animator;
import com.garsaza.watermark.utils.animation.RendererAnimator;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 播放视频画面和音频的工具类
 */
public class EXMediaPlayer implements IVideoDrawable {
    private static final String TAG = "EXMediaPlayer";
    private String audioPath;
    private String videoPath;
    /**
     * Shared by the worker callback, release, replaceAudio and export, so a frame export never
     * overlaps an audio swap or a message being handled.
     */
    final private ReentrantLock mThreadLock = new ReentrantLock();

    private VideoPlaySystem videoPlaySystem;
    private MXMAudioPlayer2 mxmAudioPlayer2;

    // 状态
    private volatile int mHelperStatus = HELPER_STATUS_IDLE;
    private PlayListener mPlayListener;
    // 播放的时间进度
    private long mPresentProgress;
    /**
     * Holds the running playback animator, or null when none runs. Each play replaces it, and it
     * is cleared on natural end or stop.
     */
    private RendererAnimator mPlayAnimator;

    /**
     * True from construction until the first release. Once it is false, the callback ignores any
     * queued messages and release does not quit the thread again.
     */
    private boolean mViable;
    private HandlerThread mWorkThread;
    private Handler mHandler;
    /**
     * Message codes for mHandler. arg1 carries a millisecond value for the play and seek messages.
     */
    private static final int WORK_THREAD_MSG_INIT = 16;
    private static final int WORK_THREAD_MSG_INIT_ANIMATOR = 17;
    private static final int WORK_THREAD_MSG_RELEASE_ANIMATOR = 18;
    private static final int WORK_THREAD_MSG_SEEK = 19;
    private static final int WORK_THREAD_MSG_SEEK_TIME = 20;

    @Retention(RetentionPolicy.SOURCE)
    public @interface HelperStatus {}
    public final static int HELPER_STATUS_IDLE = 0; // 空闲
    public final static int HELPER_STATUS_PLAYING = 1; // 播放
    public final static int HELPER_STATUS_STOPPED = 3; // 停止


    /**
     * Adds start, progress, end and cancel events to the VideoPlaySystem callbacks. This player
     * forwards those callbacks unchanged.
     */
    public interface PlayListener extends VideoPlaySystem.PlayListener {
        void onStart();
        void onProgress(int time);
        void onEnd();
        void onCancel();
        @Override
        void onPrepared();
    }

    /**
     * The worker thread starts before any call can post to mHandler. An audio player is created
     * only when FileUtils.isHasAudio accepts audioPath.
     */
    public EXMediaPlayer(String videoPath, SurfaceView surfaceView, String audioPath, PlayListener playListener){
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        mPlayListener = playListener;
        mWorkThread = new HandlerThread("EXMediaPlayer thread");
        mWorkThread.start();
        mHandler = new Handler(mWorkThread.getLooper(), mWorkHandlerCallback);
        mViable = true;

        // 设置了音频则加载音频
        if (FileUtils.isHasAudio(audioPath)){
            mxmAudioPlayer2 = new MXMAudioPlayer2(audioPath);
        }

        // 加载视频
        try {
            // The wrapper calls mPlayListener with no null check, so these three callbacks need a
            // non-null playListener.
            videoPlaySystem = new VideoPlaySystem(videoPath, surfaceView, new VideoPlaySystem.PlayListener() {
                @Override
                public void onFrame(Rect drawBounds) {
                    mPlayListener.onFrame(drawBounds);
                }

                @Override
                public void onInit() {
                    mPlayListener.onInit();
                }

                @Override
                public void onPrepared() {
                    mPlayListener.onPrepared();
                }
            });
        } catch (IOException e) {
            // The caller gets no instance to release, so this path stops the audio and quits the
            // worker thread itself before rethrowing the failure as an unchecked exception.
            e.printStackTrace();
            if (mxmAudioPlayer2!=null){
                mxmAudioPlayer2.stop();
            }
            mWorkThread.quit();
            throw new IllegalStateException(e);
        }
    }

    public Bitmap capture(){
        return videoPlaySystem.capture();
    }

    public boolean isPlaying() {
        return mHelperStatus == HELPER_STATUS_PLAYING;
    }

    public boolean isStopped() {
        return mHelperStatus == HELPER_STATUS_STOPPED;
    }

    /**
     * duration is the end time in ms that the animator runs to, narrowed to int. For example,
     * play(5000) with progress 1200 animates 1200 to 5000 over 3800 ms.
     */
    public void play(long duration) {
        Message msg = mHandler.obtainMessage();
        msg.what = WORK_THREAD_MSG_INIT_ANIMATOR;
        msg.arg1 = (int) duration;
        mHandler.sendMessage(msg);
    }

    /**
     * Prepares the audio and starts the video decoder on the worker thread.
     */
    public void prepare(){
        mHandler.sendEmptyMessage(WORK_THREAD_MSG_INIT);
    }

    /**
     * Takes the lock so it cannot interleave with a message being handled. A repeated call
     * releases the video and stops the audio again, but quits the thread only once.
     */
    public void release() {
        mThreadLock.lock();
        videoPlaySystem.release();
        if (mxmAudioPlayer2!=null){
            mxmAudioPlayer2.stop();
        }
        // 退出工作线程
        if (mViable) {
            mViable = false;
            mWorkThread.quit();
        }
        mThreadLock.unlock();
    }

    /**
     * Prepares the new audio synchronously on the caller's thread while holding the lock, so
     * worker messages wait. A path that isHasAudio rejects leaves the player with no audio.
     */
    public void replaceAudio(String path){
        mThreadLock.lock();
        audioPath = path;
        if (mxmAudioPlayer2!=null){
            mxmAudioPlayer2.stop();
            mxmAudioPlayer2 = null;
        }
        if (FileUtils.isHasAudio(audioPath)){
            mxmAudioPlayer2 = new MXMAudioPlayer2(audioPath);
            mxmAudioPlayer2.prepareSync();
        }
        mThreadLock.unlock();
    }

    /**
     * Moves both the stored progress and the shown video frame.
     */
    public void seekTo(long time) {
        seekTo(time, false);
    }

    public void setAngle(int angle){
        videoPlaySystem.setAngle(angle);
    }

    public void setDrawPadding(int drawPadding) {
        if (null != videoPlaySystem) {
            videoPlaySystem.setDrawPadding(drawPadding);
        }
    }

    public void setHorizontalFlip(boolean isHorizontalFlip){
        videoPlaySystem.setHorizontalFlip(isHorizontalFlip);
    }

    public void setVerticalFlip(boolean isVerticalFlip){
        videoPlaySystem.setVerticalFlip(isVerticalFlip);
    }

    /**
     * Cancels the animator on the worker thread and marks the state as stopped.
     */
    public void stop() {
        mHandler.sendEmptyMessage(WORK_THREAD_MSG_RELEASE_ANIMATOR);
    }

    /**
     * The lock keeps frame export from running during a message or an audio replacement.
     */
    @Override
    public void export(Canvas canvas, long time, Rect viewPort) {
        mThreadLock.lock();
        try {
            videoPlaySystem.export(canvas, time, viewPort);
        }finally {
            mThreadLock.unlock();
        }

    }

    public Rect getDrawBounds() {
        return videoPlaySystem.getDrawBounds();
    }

    public CommonDrawable getDrawable() {
        return videoPlaySystem.getDrawable();
    }

    public long getDuration() {
        return videoPlaySystem.getDuration();
    }

    public Looper getLooper() {
        return videoPlaySystem.getLooper();
    }

    public int getVideoHeight() {
        return videoPlaySystem.getVideoHeight();
    }

    public int getVideoWidth() {
        return videoPlaySystem.getVideoWidth();
    }

    /**
     * With isSeekTime true, only the start point for the next play is recorded and the video frame
     * stays where it is. With false, the video is also seeked. The time is narrowed to int.
     */
    public void seekTo(long time, boolean isSeekTime){
        Message msg = mHandler.obtainMessage();
        msg.what = isSeekTime ? WORK_THREAD_MSG_SEEK_TIME : WORK_THREAD_MSG_SEEK;
        msg.arg1 = (int) time;
        mHandler.sendMessage(msg);
    }


    /**
     * Static entry that feeds an animator value through the same progress path that playback uses.
     */
    public static void updateProgress(EXMediaPlayer player, RendererAnimator animator) {
        player.updateProgressImp(animator);
    }

    /**
     * The animated value is an Integer because the animator is built with ofInt.
     */
    private void updateProgressImp(RendererAnimator animator) {
        int time = (Integer) animator.getAnimatedValue();
        mPresentProgress = time;
        videoPlaySystem.seekTo(mPresentProgress);
        if (mPlayListener != null) {
            mPlayListener.onProgress(time);
        }

    }

    /**
     * Plays from mPresentProgress up to endTime. If progress is within 16 ms of the end, playback
     * restarts at 0. For example, with end 5000 and progress 4990, 4990 >= 4984, so begin becomes
     * 0 and the animation runs 0 to 5000.
     */
    private void initAnimatorImp(long endTime) {

        final int end = (int) endTime;
        int begin = (int) mPresentProgress;
        Log.i(TAG, "cur progress = " + begin);
        // 已接近结尾则从头开始播放
        if (begin >= end - 16) {
            if (mxmAudioPlayer2 != null) {
                mxmAudioPlayer2.pause();
            }
            begin = 0;
        }


        // Cancels any earlier animator so two never drive progress at once.
        if (mPlayAnimator != null) {
            mPlayAnimator.cancel();
        }




        // Seeks the audio to begin and limits it to endTime. The worker then spins until the audio
        // reports playing, so the video animator starts only once sound is running and the two
        // start aligned.
        if (mxmAudioPlayer2 != null) {
            long pt = SystemClock.uptimeMillis();
            mxmAudioPlayer2.seekTo(begin);
            mxmAudioPlayer2.setRangeEnd(endTime);
            mxmAudioPlayer2.start();
            // 等待音频真正开始播放
            while (!mxmAudioPlayer2.isPlaying()) {
            }
            // Logs how long the spin waited.
            Log.i(TAG, "play use time = " + (SystemClock.uptimeMillis() - pt));
            Log.i(TAG, "  mAudioSystem.start()");
        }

        mPlayAnimator = RendererAnimator.ofInt(begin, end);
        // The duration equals the value span, so one animated unit lasts one millisecond.
        mPlayAnimator.setDuration(end - begin);
        mPlayAnimator.addUpdateListener(animator -> updateProgressImp(animator));
        mPlayAnimator.addListener(new Animator.simpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mPlayListener != null) {
                    mPlayListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mxmAudioPlayer2 != null){
                    mxmAudioPlayer2.pause();
                    Log.i(TAG, "  mAudioSystem.stop()");
                }
                // Clearing the field lets a later stop see that nothing is running.
                mPlayAnimator = null;
                if (mPlayListener != null) {
                    // Only a run whose last value reached end counts as finished; any earlier stop
                    // is reported as a cancel.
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

    /**
     * The audio is prepared before the decoder is initialised.
     */
    private void prepareImp() {
        if (null != mxmAudioPlayer2) {
            mxmAudioPlayer2.prepareSync();
        }
        videoPlaySystem.initDec(null);
    }

    private void releaseAnimatorImp() {
        if (mPlayAnimator != null) {
            mPlayAnimator.cancel();
            mPlayAnimator = null;
        }
    }

    /**
     * Holds the lock for the whole message and drops the message once release has run.
     */
    private Handler.Callback mWorkHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {


            mThreadLock.lock();
            try {
                if (!mViable) {
                    return true;
                }


                switch (msg.what) {

                    case WORK_THREAD_MSG_INIT:
                        prepareImp();
                        break;
                    case WORK_THREAD_MSG_INIT_ANIMATOR:
                        initAnimatorImp(msg.arg1);
                        // The state is set after the animator has started.
                        mHelperStatus = HELPER_STATUS_PLAYING;
                        break;
                    case WORK_THREAD_MSG_RELEASE_ANIMATOR:
                        releaseAnimatorImp();
                        mHelperStatus = HELPER_STATUS_STOPPED;
                        break;
                    case WORK_THREAD_MSG_SEEK:
                        // The video frame moves, but the audio does not; the next play seeks the
                        // audio to this position.
                        mPresentProgress = msg.arg1;
                        Log.i(TAG, "WORK_THREAD_MSG_SEEK mPresentProgress = " + mPresentProgress);
                        if(videoPlaySystem!=null){
                            videoPlaySystem.seekTo(mPresentProgress);
                        }

                        break;
                    case WORK_THREAD_MSG_SEEK_TIME:
                        // Records the start point only and leaves the video frame unchanged.
                        mPresentProgress = msg.arg1;

                        Log.i(TAG, "WORK_THREAD_MSG_SEEK_TIME mPresentProgress = " + mPresentProgress);
                        break;
                    default:
                        break;
                }
            }finally {
                mThreadLock.unlock();
            }

            return true;
        }
    };
}
