/*
 * Plays one audio file described by a JSON AudioBean from the intent, with a play/pause button, a
 * seek bar, elapsed and total time labels and an AudioAnimationView drawn on a SurfaceView.
 * initData binds the views, checks the input, creates an EXAudioPlayer and calls prepare, and the
 * player's onPrepared callback seeks to currentTime and starts playback. The playing, needReplay
 * and currentTime fields are shared by the seek bar listener, the lifecycle callbacks and the
 * player listener, so dragging the bar or leaving the screen pauses playback and resumes it
 * afterwards only if it was playing.
 */
package com.garsaza.watermark.player.audio;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.bean.works.AudioBean;
import com.garsaza.watermark.system.EXAudioPlayer;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.MediaUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;

public class AudioPreviewActivity extends BaseActivity {
    private static final String TAG = "VideoPlayerActivity";
    private View mCancel;

    private View mIvPlay;

    private SurfaceView contentSV;
    private ImageView ivPlay;
    private SeekBar progressSeekBar;
    private TextView tvTime;
    private TextView totalDuration;
    public AudioBean audioBean;
    public String path;
    private String name;
    private EXAudioPlayer exMediaPlayer;
    private long currentTime;
    private boolean prepared;
    private long mTotalTime;
    private boolean playing;
    private boolean isFirst = true;
    private boolean needReplay;

    private TextView nameTv;

    private int fx, fy;

    private AudioAnimationView animationView;

    /**
     * Callbacks from EXAudioPlayer; UI work in them is posted to the seek bar, which runs it on
     * the main thread.
     */
    private EXAudioPlayer.PlayListener playListener = new EXAudioPlayer.PlayListener() {
        @Override
        public void onPrepared() {
            // Playback resumes from currentTime, which is 0 on first load or the last seek bar
            // position otherwise; prepared also unlocks the play button in onViewClicked.
            prepared = true;
            exMediaPlayer.seekTo(currentTime, true);
            playVideo();
        }


        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {
            // Once the activity is destroyed no progress update is queued, so nothing touches
            // views that are being torn down.
            if (isDestroyed()) {
                //防止崩溃
                return;
            }
            progressSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    if (progressSeekBar != null) {
                        progressSeekBar.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onEnd() {
            // setProgress(0) also fires onProgressChanged with fromUser false, which resets
            // currentTime to 0 and the elapsed label to the start.
            progressSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    pauseVideo();
                    if (progressSeekBar != null) {
                        progressSeekBar.setProgress(0);
                    }
                }
            });
        }

        @Override
        public void onCancel() {

        }
    };

    private void bindView(Activity activity) {
        this.nameTv = activity.findViewById(R.id.name_tv);

        this.progressSeekBar = activity.findViewById(R.id.progress_seek_bar);
        this.tvTime = activity.findViewById(R.id.current_time);
        this.totalDuration = activity.findViewById(R.id.total_duration);

        this.ivPlay = activity.findViewById(R.id.iv_play);
        this.contentSV = activity.findViewById(R.id.content_sv);
        this.mCancel = activity.findViewById(com.garsaza.watermark.R.id.cancel);
        this.mIvPlay = activity.findViewById(com.garsaza.watermark.R.id.iv_play);
        // Both buttons go to onViewClicked, which tells them apart by view id.
        mCancel.setOnClickListener((v) -> {
                onViewClicked(v);
        });
        mIvPlay.setOnClickListener((v) -> {
                onViewClicked(v);
        });
    }

    private void doVideo() {
        // Toggles on the activity's playing flag rather than asking the player.
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                // Before onPrepared has run, a tap only shows an error toast.
                if (prepared) {
                    doVideo();
                } else {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_init_error));
                }
                break;
            case R.id.cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void pauseVideo() {
        // The player is stopped only if it is actually playing, but playing is cleared in every
        // case so the next toggle starts playback.
        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();
            // runOnUiThread runs the icon change at once on the main thread and posts it from any
            // other thread.
            runOnUiThread(() -> {
                if (ivPlay != null) {
                    ivPlay.setImageResource(R.mipmap.icon_play);
                }
            });
            animationView.stop();
        }
        playing = false;
    }

    private void playVideo() {
        // Mirror of pauseVideo: starts the player, shows the pause icon and starts the animation;
        // playing becomes true even when the player is null.
        if (exMediaPlayer != null) {
            exMediaPlayer.play(mTotalTime);
            runOnUiThread(() -> {
                if (ivPlay != null) {
                    ivPlay.setImageResource(R.mipmap.icon_pause);
                }
            });
            animationView.start();
        }
        playing = true;
    }

    private void seekVideo(int progress) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(progress, true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public final int getLayoutId() {
        return com.garsaza.watermark.R.layout.activity_audio_preview;
    }

    @Override
    public final void initView2() {

    }

    @Override
    public final void initData() {

        bindView(this);

        // Notched screens get a coloured status bar with content fitted below it; other screens
        // get a transparent bar with the status bar hidden.
        if (UIUtil.sHasNotchScreen) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColorInt(ContextCompat.getColor(this, R.color.main_color))
                    .navigationBarEnable(false)
                    .keyboardEnable(false)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .transparentBar()
                    .navigationBarEnable(false)
                    .keyboardEnable(false)
                    .init();
            ImmersionBar.hideStatusBar(getWindow());
        }

        // An empty extra, a null parse result or a path with no file on disk ends the activity
        // before any player or animation is created.
        String json = getIntent().getStringExtra("bean_json");
        if (TextUtils.isEmpty(json)) {
            this.finish();
            return;
        }

        audioBean = GsonUtils.strToJavaBean(json, AudioBean.class);
        if (audioBean == null) {
            this.finish();
            return;
        }

        this.path = audioBean.getPath();
        if (!FileUtils.isFileExists(path)) {
            ToastUtil.showCustomTextCenter(getString(com.garsaza.watermark.R.string.message_select_file_error));
            this.finish();
            return;
        }

        // Needs contentSV, which bindView set above.
        animationView = new AudioAnimationView(this, contentSV);

        this.name = audioBean.getName();
        this.nameTv.setText(name);

        // prepare leads to onPrepared, which starts playback automatically.
        exMediaPlayer = new EXAudioPlayer(path, playListener);
        exMediaPlayer.prepare();

        // mTotalTime is both the seek bar maximum and the clamp for positions, so bar progress and
        // player positions share its unit.
        this.mTotalTime = MediaUtils.getAudioDuration(path);
        this.totalDuration.setText(TimeUtil.secToTime(mTotalTime));
        this.progressSeekBar.setMax((int) mTotalTime);

        this.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A user drag seeks only while the player is stopped, which onStartTrackingTouch
                // ensures by pausing; updates from onProgress only move currentTime and the label.
                if (fromUser) {
                    if (exMediaPlayer != null && !exMediaPlayer.isPlaying()) {
                        exMediaPlayer.seekTo(Math.min(progress, mTotalTime));
                    }
                }
                // Every change updates currentTime, so a later onPrepared resumes from here; with
                // a duration of 90, a progress of 90 leaves currentTime at 90.
                currentTime = Math.min(progress, mTotalTime);
                tvTime.setText(TimeUtil.secToTime(currentTime));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers whether playback was running so onStopTrackingTouch can resume it
                // after the drag.
                needReplay = exMediaPlayer.isPlaying();
                pauseVideo();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resumes from the seeked position only if playback was running when the drag
                // began.
                if (needReplay) {
                    playVideo();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before finishing so the icon and animation are reset first.
        pauseVideo();
        this.finish();
    }

    @Override
    public final void onDestroy() {
        // Player and animation are released and nulled; pauseVideo and playVideo touch
        // animationView only inside their player null check, so later calls do nothing.
        if (exMediaPlayer != null) {
            exMediaPlayer.release();
            exMediaPlayer = null;
        }
        if (animationView != null) {
            animationView.release();
            animationView = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (exMediaPlayer != null) {
            // Saves whether playback was running so onResume can restart it.
            needReplay = exMediaPlayer.isPlaying();
            pauseVideo();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // needReplay starts false, so the first resume does nothing; playback on launch comes from
        // onPrepared.
        if (needReplay) {
            playVideo();
        }
    }
}
