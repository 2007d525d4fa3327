/*
 * A single shared instance drives one MXMAudioPlayer2 for one audio path and reports its events to
 * one MediaPlayerListener. start() builds the player lazily and prepares it asynchronously. Seek
 * and range-end values given before the player exists are parked in fields and applied when
 * preparation finishes. Player callbacks (progress, failure, completion) and this class's own
 * start, pause and error events are all posted as Messages to one Handler. That Handler calls the
 * listener on its own thread. Public methods lock on the instance, and release() drops the player,
 * path, pending seek and listener.
 */
package com.garsaza.watermark.renderer.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garsaza.watermark.renderer.listener.MediaPlayerListener;

public class MXMAudioPlayerUtils extends IProgressListener.SampleProgressListener {

    private static final String TAG = "MXMAudioPlayerUtils";
    private MediaPlayerListener mediaPlayerListener;

    /**
     * Built with no Looper argument, so it runs on the Looper of the thread that first loads this
     * class, since the instance is created during static initialization. Each case reads its
     * payload from the message Bundle: "err" for errors and "percent" for progress and pause.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STATE_START:
                    if (mediaPlayerListener != null) {
                        mediaPlayerListener.onMediaPlayStart();
                    }
                    break;
                case STATE_ERROR:
                    if (mediaPlayerListener != null) {
                        //出现异常时，返回异常信息
                        String err = "unknown exception";
                        // The "err" text is filled either by the catch block in start() or by
                        // onFail().
                        if (msg.getData() != null) {
                            err = msg.getData().getString("err");
                        }
                        mediaPlayerListener.onMediaPlayError(new Exception(err));
                    }
                    // After the listener hears of the error, the player is stopped and set to
                    // null, so the next start() builds and prepares a fresh one.
                    stop();
                    break;
                case STATE_END:
                    if (mediaPlayerListener != null) {
                        mediaPlayerListener.onMediaPlayEnd();
                    }
                    break;
                case STATE_RUNNING:
                    if (mediaPlayerListener != null) {
                        // Carries the value onProgress() stores under "percent", which is its
                        // duration argument.
                        Long percent = msg.getData().getLong("percent", 0L);
                        mediaPlayerListener.onMediaPlayProgress(percent);
                    }
                    break;
                case STATE_PAUSE:
                    //暂停处理时回调
                    if (mediaPlayerListener != null) {
                        // Carries the player position that pause() read just before sending.
                        Long percent2 = msg.getData().getLong("percent");
                        mediaPlayerListener.onMediaPlayPause(percent2);
                    }
                    break;
            }
        }
    };

    private MXMAudioPlayer2 mAudioPlayer;
    private boolean isRunning = false;  //是否已经被初始化
    private boolean isPlaying = false;//是否正在播放
    /**
     * Zero means nothing pending; onPrepared only applies values greater than 0 and then resets
     * them to 0.
     */
    private long mSeekTime;//跳帧时间
    private long mRangeEnd;//播放结束时间

    private long getRangeEnd() {
        return mRangeEnd;
    }

    private long getSeekTime() {
        return mSeekTime;
    }

    /**
     * With a player it is forwarded at once; otherwise it is kept for onPrepared. For example,
     * setRangeEnd(5000) before start() stores 5000, and onPrepared passes 5000 to the player
     * before playback and then clears it.
     */
    public void setRangeEnd(long end) {
        synchronized (this) {
            //AudioPlayer 未准备好时先保存 end，准备好后再设置
            if (mAudioPlayer != null) {
                mAudioPlayer.setRangeEnd(end);
            } else {
                mRangeEnd = end;
            }
        }
    }

    /**
     * Same deferral as setRangeEnd. The stored long is cast back to int when applied.
     */
    public void seekTo(int seekTime) {
        synchronized (this){
            if (mAudioPlayer  != null) {
                Log.i(TAG, "seekTo mAudioPlayer != null");
                mAudioPlayer.seekTo(seekTime );
            }else {
                Log.i(TAG, "seekTo mAudioPlayer is null");
                //player还未准备好，需要存储起来
                mSeekTime = seekTime;
            }
        }
    }

    /**
     * Unlike the int overload, a progress seek made before the player exists is not stored and is
     * lost.
     */
    public void seekTo(float progress) {
        synchronized (this) {
            if (mAudioPlayer != null) {
                mAudioPlayer.seekTo(progress);
            }
        }
    }

    /**
     * Message what codes shared by the Handler and the senders below.
     */
    private static final int STATE_RUNNING = 1;
    private static final int STATE_START = 2;
    private static final int STATE_END = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_PAUSE = 5;

    private static final MXMAudioPlayerUtils Instance = new MXMAudioPlayerUtils();

    private MXMAudioPlayerUtils() {

    }

    public static MXMAudioPlayerUtils getInstance() {
        return Instance;
    }

    //提供设定资源文件路径接口
    public void setAudioPath(String audioPath) {
        synchronized (this) {
            // A different non-null path tears down the current player and listener. The same path
            // again keeps the player. Null skips release and only clears the stored path.
            if (audioPath != null && !audioPath.equals(mAudioPath)) {//如果url变化了，则认为需要释放
                release();
            }
            mAudioPath = audioPath;
        }
    }

    public String getAudioPath() {
        synchronized (this) {
            return mAudioPath;
        }
    }

    private String mAudioPath;//音频文件路径

    //提供start接口
    public void start() {
        synchronized (this) {
            try {
                // First call: create the player, register the prepare callback, and hook this
                // object up as its progress listener. Playback starts only inside onPrepared.
                // Later calls resume the existing player directly and announce START.
                if (mAudioPlayer == null) {
                    initMediaPlayer();
                    mAudioPlayer.prepareAsync(new MXMAudioPlayer2.OnPreparedListener() {
                        @Override
                        public void onPrepared(MXMAudioPlayer2 mediaPlayer) {
                            //等准备好了，开始播放前设置
                            if (getSeekTime() > 0) {
                                mediaPlayer.seekTo((int)getSeekTime());
                                resetSeekTime();
                            }
                            if (getRangeEnd() > 0) {
                                mediaPlayer.setRangeEnd(getRangeEnd());
                                resetRangeEnd();
                            }
                            mediaPlayer.start();
                            Message rMsg = handler.obtainMessage(STATE_START);
                            handler.sendMessage(rMsg);
                            // These flags are raised only once preparation has succeeded.
                            isRunning = true;
                            isPlaying = true;
                        }
                    });
                    mAudioPlayer.setProgressListener(this);
                } else {
                    //开始播放状态
                    Message msg = handler.obtainMessage(STATE_START);
                    handler.sendMessage(msg);
                    mAudioPlayer.start();
                }
            } catch (NullPointerException | IllegalStateException e) {
                e.printStackTrace();
                Bundle data = new Bundle();
                data.putString("err", e.getMessage());
                Message msg = handler.obtainMessage(STATE_ERROR);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Reads the flag without the lock.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    private void resetRangeEnd() {
        mRangeEnd = 0;
    }

    private void resetSeekTime() {
        mSeekTime = 0;
    }

    private void initMediaPlayer() {
        mAudioPlayer = new MXMAudioPlayer2(mAudioPath, 1);
    }


    //资源释放的接口
    public void release() {
        synchronized (this) {
            try {
                // Path is cleared first so a later setAudioPath with any non-null path counts as a
                // change.
                mAudioPath = null;
                if (mAudioPlayer != null) {
                    stop();
                }
                //移除Message
                if (handler != null) {
                    // Drops queued events so a released session does not report start, end,
                    // progress or errors afterwards.
                    handler.removeMessages(STATE_END);
                    handler.removeMessages(STATE_START);
                    handler.removeMessages(STATE_RUNNING);
                    handler.removeMessages(STATE_ERROR);
                }

                mSeekTime = 0;
                // Clearing the listener means any message still delivered finds no one to call.
                mediaPlayerListener = null;
            } catch (NullPointerException | IllegalStateException e) {
            }
        }
    }


    //停止播放，需要释放player资源
    private void stop() {
        // Reentrant lock, so release() can call this while already holding it. Nulling the player
        // makes getDuration return 0 and seeks become deferred.
        synchronized (this) {
            try {
                if (mAudioPlayer != null) {
                    mAudioPlayer.stop();
                    mAudioPlayer = null;
                }
                isRunning = false;
                isPlaying = false;
            } catch (NullPointerException | IllegalStateException e) {
            }
        }

    }

    //暂停播放，需要判断好当前的状态
    public void pause() {
        synchronized (this) {
            try {
                // Only acts while the player reports playing, so a second pause() sends no extra
                // message.
                if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pause();
                    isPlaying = false;
                    Bundle data = new Bundle();
                    data.putLong("percent", mAudioPlayer.getCurrentPosition());
                    Message msg = handler.obtainMessage(STATE_PAUSE);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            } catch (NullPointerException | IllegalStateException e) {
            }
        }
    }

    //提供外接取消暂停，恢复play的接口
    public void resume() {
        synchronized (this) {
            // No START or other message is sent on resume.
            if (mAudioPlayer != null && !mAudioPlayer.isPlaying()) {
                mAudioPlayer.resume();
                isPlaying = true;
            }
        }
    }

    @Override
    public void onProgress(long percent, long duration) {
        // Called by the player through setProgressListener(this). Work is handed to the Handler so
        // the listener runs on the Handler's thread.
        Bundle data = new Bundle();
        data.putLong("percent", duration);
        Message msg = handler.obtainMessage(STATE_RUNNING);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onFail(int what, String why) {
        Log.i(TAG, "错误" + what + " " + why);
        Bundle data = new Bundle();
        data.putString("err", "audioplay onerror:" + what + "," + why);
        Message msg = handler.obtainMessage(STATE_ERROR);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void OnCompletion() {
        // Reads the field once into a local so a concurrent stop() nulling it cannot fail the
        // calls below.
        MXMAudioPlayer2 player = mAudioPlayer;
        if (player == null) {
            return;
        }
        Log.i(TAG, "完成:");
        // END is reported only when the player has a positive duration.
        if (player.getDuration() > 0) {
            Message msg = handler.obtainMessage(STATE_END);
            handler.sendMessage(msg);
        }
    }

    public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
        synchronized (this) {
            this.mediaPlayerListener = mediaPlayerListener;
        }
    }

    public long getDuration() {
        synchronized (this){
            // Returns 0 while no player exists, before start() or after stop or release.
            if(mAudioPlayer != null){
                return mAudioPlayer.getDuration();
            }else {
                return 0;
            }
        }
    }

}
