/*
 * Plays one video, described by a JSON extra, on a preview screen with a seek bar, elapsed and
 * total time labels and play/pause controls. initData parses the bean, builds an EXMediaPlayer
 * with a PreviewPlayListener and wires the seek bar to a ProgressSeekListener. Those helper
 * classes reach back through the static bridges at the end of the class. The playing flag drives
 * the toggle in doVideo. needReplay records whether playback should restart after the activity is
 * paused or the seek bar is released.
 */
package com.garsaza.watermark.player.video;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.bean.works.VideoBean;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 视频预览界面
 */
public class VideoPreviewActivity extends BaseActivity {
    private static final String TAG = "VideoPlayerActivity";
    private SurfaceView contentSV;

    private SeekBar progressSeekBar;
    private TextView tvTime;
    private TextView totalDuration;
    private View maskView;
    private TextView nameTv;
    private ImageView ivPlay;
    private ImageView playBottomIv;
    private ImageView playTopIv;

    /**
     * Null until initData builds it and again after onDestroy releases it, so pauseVideo,
     * playVideo, seekVideo and onPause check it first.
     */
    private EXMediaPlayer exMediaPlayer;

    /**
     * Duration read from the player; it is the seek bar maximum and the cap for seeks and
     * currentTime.
     */
    private long mTotalTime;
    private long currentTime;
    private int videoWidth;
    private int videoHeight;
    private int fx, fy;
    /**
     * Requested state for doVideo, set by playVideo and pauseVideo even when there is no player or
     * it was not playing.
     */
    private boolean playing;
    private String name;
    public String filePath;
    /**
     * Taken from the player's state in onPause and on seek-bar touch; when true, onResume or the
     * touch release calls playVideo.
     */
    private boolean needReplay;
    public VideoBean videoBean;
    private boolean isFirst = true;
    private View mCancel;
    private View mIvPlay;
    private View mPlayIcon;

    /**
     * Looks up the views and attaches click listeners with codes 0, 1 and 2; ivPlay and mIvPlay
     * both resolve R.id.iv_play.
     */
    private void bindView(Activity activity) {
        this.nameTv = activity.findViewById(R.id.name_tv);
        this.contentSV = activity.findViewById(R.id.content_sv);
        this.progressSeekBar = activity.findViewById(R.id.progress_seek_bar);
        this.tvTime = activity.findViewById(R.id.current_time);
        this.totalDuration = activity.findViewById(R.id.total_duration);
        this.maskView = activity.findViewById(R.id.mask_view);
        this.ivPlay = activity.findViewById(R.id.iv_play);
        this.playBottomIv = activity.findViewById(R.id.play_icon_bottom_iv);
        this.playTopIv = activity.findViewById(R.id.play_icon_top_iv);
        this.mCancel = activity.findViewById(R.id.cancel);
        this.mIvPlay = activity.findViewById(R.id.iv_play);
        this.mPlayIcon = activity.findViewById(R.id.play_icon);
        mCancel.setOnClickListener(new PreviewClickListener(this, 0));
        mIvPlay.setOnClickListener(new PreviewClickListener(this, 1));
        mPlayIcon.setOnClickListener(new PreviewClickListener(this, 2));
    }

    @Override
    public void initData() {
        // Views are bound first, because nameTv, contentSV, totalDuration and progressSeekBar are
        // used further down.
        bindView(this);

        // Notched screens get a status bar in the main color with fitted system windows; other
        // screens get a transparent bar with the status bar hidden.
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
        // The screen closes itself when the extra is empty, does not parse, or points to a missing
        // file or one that cannot be opened. Only those two file cases show a toast.
        String json = getIntent().getStringExtra("bean_json");
        if (TextUtils.isEmpty(json)) {
            finish();
            return;
        }

        videoBean = GsonUtils.strToJavaBean(json, VideoBean.class);
        if (videoBean == null) {
            finish();
            return;
        }
        filePath = videoBean.getPath();
        if (!FileUtils.isFileExists(filePath)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        }
        name = videoBean.getName();
        nameTv.setText(name);
        nameTv.setText(name);
        try {
            // An IllegalStateException from the constructor is handled like a missing file: a
            // toast, then finish.
            exMediaPlayer = new EXMediaPlayer(filePath, contentSV, filePath, playListener);
        } catch (IllegalStateException e) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        }
        // Nothing plays yet; playback begins when onPrepared reaches showPreparedUi in the
        // listener.
        exMediaPlayer.prepare();
        videoWidth = exMediaPlayer.getVideoWidth();
        videoHeight = exMediaPlayer.getVideoHeight();

        mTotalTime = exMediaPlayer.getDuration();
        totalDuration.setText(TimeUtil.secToTime(mTotalTime));
        // The seek bar maximum is the duration cast to int, so progress, currentTime and
        // mTotalTime share one unit.
        progressSeekBar.setMax((int) mTotalTime);
        progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

        // The bottom pause icon is loaded with a BlurTransformation of 2 into playBottomIv.
        Glide.with(this)
                .load(R.mipmap.icon_bottom_pause)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(2)))
                .into(playBottomIv);
    }

    /**
     * This initializer runs at construction, before initData, so the listener exists when the
     * player is built.
     */
    private EXMediaPlayer.PlayListener playListener = new PreviewPlayListener(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_preview;
    }


    @Override
    public void initView2() {

    }

    /**
     * Toggles on the playing flag, not on the player's own state.
     */
    private void doVideo() {
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }


    /**
     * Stops playback, then leaves through finish and its closing transition.
     */
    @Override
    public void onBackPressed() {
        pauseVideo();
        finish();
    }

    private void handleCancelClick(View view) {
        this.onViewClicked(view);
    }

    private void handleIvPlayClick(View view) {
        this.onViewClicked(view);
    }



    private void handlePlayIconClick(View view) {
        this.onViewClicked(view);
    }





    /**
     * All three click bridges end here. The cancel id leaves via onBackPressed, both play ids
     * toggle playback, and other ids do nothing.
     */
    private void onViewClicked(View view) {
        int id = view.getId();
        if (id != R.id.cancel) {
            if (id == R.id.iv_play || id == R.id.play_icon) {
                doVideo();
            }
        } else {
            onBackPressed();
        }

    }

    /**
     * Stops the player only while it plays, then switches to the paused icons on the UI thread;
     * playing is cleared either way.
     */
    private void pauseVideo() {
        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();

            runOnUiThread(new PreviewActionRunnable(this, 1));
        }
        playing = false;
    }

    /**
     * Shows the pause image on ivPlay and hides both overlay play icons.
     */
    private void showPlayingIcon() {
        if (ivPlay != null) {
            ivPlay.setImageResource(R.mipmap.icon_pause);
        }
        if (playTopIv != null) {
            playBottomIv.setVisibility(View.GONE);
            playTopIv.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the total duration to play and switches to the playing icons; playing is set even
     * without a player.
     */
    private void playVideo() {
        if (exMediaPlayer != null) {
            exMediaPlayer.play(mTotalTime);

            runOnUiThread(new PreviewActionRunnable(this, 0));
        }
        playing = true;
    }

    /**
     * Shows the play image on ivPlay and shows both overlay play icons again.
     */
    private void showPausedIcon() {
        if (ivPlay != null) {
            ivPlay.setImageResource(R.mipmap.icon_play);
        }
        if (playTopIv != null) {
            playBottomIv.setVisibility(View.VISIBLE);
            playTopIv.setVisibility(View.VISIBLE);
        }
    }

    private void seekVideo(int seekPosition) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(seekPosition, true);
        }
    }


    /**
     * Releases and clears the player before the superclass teardown, so the null checks elsewhere
     * see it gone.
     */
    @Override
    public void onDestroy() {
        if (exMediaPlayer != null) {
            exMediaPlayer.release();
            exMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Every exit, including the early returns in initData, applies AnimUtil.closeActivity after
     * the superclass finish.
     */
    @Override
    public void finish() {
        super.finish();
        AnimUtil.closeActivity(this);
    }

    /**
     * Records whether playback was running before pausing, so that onResume can restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (exMediaPlayer != null) {
            needReplay = exMediaPlayer.isPlaying();
            pauseVideo();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // needReplay stays set after this, until the next onPause or seek-bar touch overwrites it.
        if (needReplay) {
            playVideo();
        }
    }
    // Accessors used by the listener and runnable classes of this package.

    public static void resumePlayback(VideoPreviewActivity owner) { owner.playVideo(); }
    /**
     * pauseFromSeekBar also serves EndRunnable when playback ends, and resumePlayback serves both
     * the prepared callback and the seek-bar release.
     */
    public static View getMaskView(VideoPreviewActivity owner) { return owner.maskView; }
    public static boolean isNeedReplay(VideoPreviewActivity owner) { return owner.needReplay; }
    public static SeekBar getProgressSeekBar(VideoPreviewActivity owner) { return owner.progressSeekBar; }
    public static TextView getTvTime(VideoPreviewActivity owner) { return owner.tvTime; }
    public static long getCurrentTime(VideoPreviewActivity owner) { return owner.currentTime; }
    public static long getTotalTime(VideoPreviewActivity owner) { return owner.mTotalTime; }
    public static void setCurrentTime(VideoPreviewActivity owner, long value) { owner.currentTime = value; }
    public static EXMediaPlayer getExMediaPlayer(VideoPreviewActivity owner) { return owner.exMediaPlayer; }
    public static void setNeedReplay(VideoPreviewActivity owner, boolean value) { owner.needReplay = value; }
    public static void pauseFromSeekBar(VideoPreviewActivity owner) { owner.pauseVideo(); }
    public static void refreshPausedIcon(VideoPreviewActivity owner) { owner.showPausedIcon(); }
    public static void refreshPlayingIcon(VideoPreviewActivity owner) { owner.showPlayingIcon(); }

    /**
     * Each click bridge leads to onViewClicked, which decides by the view id rather than by which
     * bridge was called.
     */
    public static void onCancelClick(VideoPreviewActivity owner, View view) { owner.handleCancelClick(view); }
    public static void onIvPlayClick(VideoPreviewActivity owner, View view) { owner.handleIvPlayClick(view); }
    public static void onPlayIconClick(VideoPreviewActivity owner, View view) { owner.handlePlayIconClick(view); }

}
