/*
 * Lets the user pick a video, preview it on a SurfaceView with optional horizontal and vertical
 * flips, scrub through it on a scrolling thumbnail strip, and export the result as an MP4. Picking
 * a file runs initFunc, which replaces any earlier EXMediaPlayer and VideoThumbnailCreator and
 * wires the strip's scroll listener. Playback progress and strip scrolling stay in step by
 * converting between time and pixels with mFrameView.getMsLength(): multiplying time by it gives a
 * scroll offset, and dividing an offset by it gives a time. Flip flags are pushed to the player,
 * and saveVideo hands that same player to Mp4Export2. Every button except the chooser and cancel
 * first requires a selected video in mVideoPath.
 */
package com.garsaza.watermark.tools.mirrori;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.OutlineUtils;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseVideoEditeActivity;
import com.garsaza.watermark.dialog.LoadingWithProgressDialog;
import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.renderer.export.Mp4Export2;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.system.VideoThumbnailCreator;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.widget.videoseek.FrameView;
import com.garsaza.watermark.widget.videoseek.OnSeekBarScrollChangeListener;
import com.garsaza.watermark.widget.videoseek.SeekContentHorizontalScrollView;
import com.lxj.xpopup.XPopup;

import java.util.List;

public class MirrorVideoActivity extends BaseVideoEditeActivity {

    /**
     * Log tag used by the export callbacks in saveVideo.
     */
    private static final String TAG = "CaptureActivity";
    private RelativeLayout contentRl;
    private SurfaceView contentSV;
    private FrameView mFrameView;
    private SeekContentHorizontalScrollView mFrameViewLayout;

    private LoadingWithProgressDialog loadingWithTextDialog;

    private String mVideoPath;

    private VideoThumbnailCreator videoThumbnailCreator;

    private int videoWidth;
    private int videoHeight;
    /**
     * Last scroll offset reported by the strip. Saving scrolls back to it before exporting.
     */
    private int fx;
    private int fy;
    /**
     * Duration as returned by the player's getDuration. It is passed to play() and is the upper
     * bound when clamping currentTime.
     */
    private long mTotalTime;
    /**
     * Time derived from the strip's scroll offset, clamped to the range 0 to mTotalTime whenever a
     * player exists.
     */
    private long currentTime;

    private TextView totalDuration;
    private TextView tvTime;
    private View choiceVideoView;
    private View mSaveImage;
    private View mCancel;
    private View mPlayIcon;
    private View mIvPlay;
    private ImageView ivPlay;
    private View mVerticalFlipLl;
    private View mHorizontalFlipLl;
    private View mIvRestart;
    private String saveDir;

    private boolean verticalFlip; // 上下翻转
    private boolean horizontalFlip; // 左右翻转
    /**
     * Tracks the last play or pause request, not the player's real state. It is set even when no
     * player exists.
     */
    private boolean playing;

    /**
     * Lets onCoverPresent restore the strip position at most once for the life of the activity.
     */
    private boolean isFirst = true;
    private EXMediaPlayer exMediaPlayer;
    /**
     * Player callbacks can run off the UI thread, so each view change here goes through
     * runOnUiThread or View.post.
     */
    private EXMediaPlayer.PlayListener playListener = new EXMediaPlayer.PlayListener() {
        @Override
        public void onPrepared() {
            // Hides the "choose a video" overlay once the player is ready.
            runOnUiThread(() -> choiceVideoView.setVisibility(View.GONE));
        }

        @Override
        public void onProgress(int msTime) {
            mFrameViewLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mFrameViewLayout != null) {
                        // Moves the strip with playback. For example, if getMsLength() is 0.05,
                        // msTime 2000 scrolls to x = 100. The resulting onScrollChanged does not
                        // seek, because the player is playing.
                        mFrameViewLayout.scrollTo((int) (msTime * mFrameView.getMsLength()), 0);
                    }
                }
            });
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onEnd() {
            mFrameViewLayout.post(new Runnable() {
                @Override
                public void run() {
                    // At the end of playback this resets the play icon and flag, then rewinds the
                    // strip to offset 0. That rewind reports time 0 through onScrollChanged.
                    pauseVideo();
                    if (mFrameViewLayout != null) {
                        mFrameViewLayout.scrollTo(0, 0);
                    }
                }
            });
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public final int getLayoutId() {
        return R.layout.activity_mirror_video;
    }

    @Override
    public final void initData() {
        super.initData();
        // Runs after super.initData so that views from the base class's layout can be looked up.
        bindView(this);

        // Devices flagged with a notch get a solid status bar that the content fits under. Other
        // devices get transparent bars with the status bar hidden.
        if (UIUtil.sHasNotchScreen) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColorInt(ContextCompat.getColor(this, R.color.color_232323))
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
        // Output folder supplied by the caller. It may be null and is only used later by
        // saveVideo.
        saveDir = getIntent().getStringExtra("target_dir");
    }

    @Override
    public final void initView2() {
    }


    /**
     * Looks up the views and routes every click into onViewClicked. ivPlay and mIvPlay both
     * resolve to R.id.iv_play; ivPlay is used to swap the icon.
     */
    private void bindView(Activity parent) {
        contentRl = parent.findViewById(R.id.content_rl);
        contentSV = parent.findViewById(R.id.content_sv);
        mFrameView = parent.findViewById(R.id.frame_view);
        mFrameViewLayout = parent.findViewById(R.id.frame_view_layout);
        tvTime = parent.findViewById(R.id.current_time);
        totalDuration = parent.findViewById(R.id.total_duration);
        choiceVideoView = parent.findViewById(R.id.preview_choice_video);
        ivPlay = parent.findViewById(R.id.iv_play);
        mSaveImage = parent.findViewById(R.id.save_image);
        mCancel = parent.findViewById(R.id.cancel);
        mIvPlay = parent.findViewById(R.id.iv_play);
        mVerticalFlipLl = parent.findViewById(R.id.vertical_flip_ll);
        mHorizontalFlipLl = parent.findViewById(R.id.horizontal_flip_ll);
        mIvRestart = parent.findViewById(R.id.iv_restart);
        mPlayIcon = parent.findViewById(R.id.play_icon);

        mSaveImage.setOnClickListener(v -> onViewClicked(v));
        mCancel.setOnClickListener(v -> onViewClicked(v));
        mIvPlay.setOnClickListener(v -> onViewClicked(v));
        mVerticalFlipLl.setOnClickListener(v -> onViewClicked(v));
        mHorizontalFlipLl.setOnClickListener(v -> onViewClicked(v));
        mIvRestart.setOnClickListener(v -> onViewClicked(v));
        mPlayIcon.setOnClickListener(v -> onViewClicked(v));
        choiceVideoView.setOnClickListener(v -> onViewClicked(v));


    }

    /**
     * Chooses pause or play from the playing flag, not from the player's isPlaying.
     */
    private void doVideo() {
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void playVideo() {
        if (exMediaPlayer != null) {
            // The player is told the total duration, and the icon switches to "pause" only when a
            // player exists.
            exMediaPlayer.play(mTotalTime);
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_pause);
            }
        }
        playing = true;
    }

    private void pauseVideo() {
        // The player is stopped and the icon reset only when the player reports it is playing. The
        // flag is cleared either way.
        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_play);
            }
        }
        playing = false;
    }

    /**
     * Called with the path of the chosen video. A missing file leaves the current state untouched.
     * Otherwise the old player and thumbnail creator are released before new ones are built.
     */
    private void initFunc(String path) {
        if (!FileUtils.isFileExists(path)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            return;
        }
        mVideoPath = path;
        if (exMediaPlayer != null) {
            pauseVideo();
            exMediaPlayer.release();
        }
        if (videoThumbnailCreator != null) {
            videoThumbnailCreator.release();
        }
        try {
            exMediaPlayer = new EXMediaPlayer(path, contentSV, path, playListener);
        } catch (IllegalStateException e) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            exMediaPlayer = null;
            mVideoPath = null;
            return;
        }
        // Must come before reading the size and duration, which are taken from the prepared
        // player.
        exMediaPlayer.prepare();
        videoWidth = exMediaPlayer.getVideoWidth();
        videoHeight = exMediaPlayer.getVideoHeight();
        mTotalTime = exMediaPlayer.getDuration();
        totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));

        mFrameViewLayout.setCanFling(true);
        mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {
            @Override
            public void onTouchStart() {
                // Pausing on touch means the drag that follows seeks the frame instead of fighting
                // playback.
                pauseVideo();
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt, boolean isDrag) {
                fx = l;
                fy = t;
                // Inverse of the onProgress mapping. With getMsLength() 0.05, offset 100 gives
                // 2000, which is then clamped into 0 to mTotalTime.
                double time = l * 1.0f / mFrameView.getMsLength();

                currentTime = (long) time;

                if (exMediaPlayer != null) {
                    currentTime = Math.max(currentTime, 0);
                    currentTime = Math.min(currentTime, mTotalTime);
                    tvTime.setText(TimeUtil.secToTime(currentTime));
                    // Seeks only while stopped. Scrolls caused by onProgress during playback must
                    // not pull the player backwards.
                    if (!exMediaPlayer.isPlaying()) {
                        exMediaPlayer.seekTo(currentTime);
                    }
                }
            }
        });
        // Thumbnails are generated for the new path at a height of 48dp converted to pixels.
        videoThumbnailCreator = new VideoThumbnailCreator(mVideoPath,
                UIUtil.dip2px(MirrorVideoActivity.this, 48.0), new VideoThumbnailCreator.ThumbnailListener() {
            @Override
            public void onEnvInitialized(final VideoThumbnailCreator creator) {
                // Thumbnail generation is requested only after the creator reports that its
                // environment is ready.
                creator.postThumbnail(1000L);
            }

            @Override
            public void onCoverPresent(List<CoverImageInfo> sliceList) {
                if (mFrameView == null) {
                    return;
                }
                // Builds the strip from the slices received so far. The strip's width, and so any
                // scroll position, depends on this.
                mFrameView.setTotalTime(mTotalTime, sliceList);
                // If a nonzero time was set before the thumbnails arrived, the strip is scrolled
                // back to it once, after layout via post, so the first strip build does not lose
                // the position.
                if (currentTime != 0 && isFirst) {
                    isFirst = false;
                    mFrameViewLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFrameViewLayout != null) {
                                mFrameViewLayout.scrollTo((int) (currentTime * mFrameView.getMsLength()), 0);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCoverCompleted(List<CoverImageInfo> sliceList) {

            }

            @Override
            public void onFail() {

            }
        });

    }

    @Override
    public final void onDestroy() {
        // Both native-backed helpers are released and nulled before the base class tears down.
        if (videoThumbnailCreator != null) {
            videoThumbnailCreator.release();
            videoThumbnailCreator = null;
        }
        if (exMediaPlayer != null) {
            exMediaPlayer.release();
            exMediaPlayer = null;
        }

        super.onDestroy();
    }

    /**
     * Shows a progress popup and starts the export to a new file under saveDir. Every export
     * callback switches to the UI thread before touching the dialog. Fail and cancel delete the
     * partial output, and success passes the file to saveAndOpenVideo.
     */
    private void saveVideo() {
        // Computed once and captured by the callbacks, so cleanup and success act on the same file
        // that was written.
        String toPath = FileUtils.getVideoSavePath(saveDir);

        loadingWithTextDialog = new LoadingWithProgressDialog(this);
        XPopup.Builder builder = new XPopup.Builder(this);
        OutlineUtils.applyPopupFlags(builder, Boolean.FALSE, false, Boolean.FALSE, Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .hasShadowBg(Boolean.FALSE)
                .asCustom(loadingWithTextDialog)
                .show();

        // The live player is passed in, so the export can use its current state, including the
        // flip settings.
        Mp4Export2 mp4Export = new Mp4Export2(this, mVideoPath, toPath, exMediaPlayer,
                new IExportProgressListener() {

                    @Override
                    public void onFail(final String message) {
                        runOnUiThread(() ->
                                invokeFail(toPath));
                    }

                    private void invokeFail(String path) {
                        Log.i(TAG, "Mp4Export2 onFail");
                        loadingWithTextDialog.dismiss();
                        FileUtils.deleteFile(path);
                        ToastUtil.showCustomTextCenter("导出失败");
                    }

                    @Override
                    public void onCancel() {
                        runOnUiThread(() -> invokeCancel(toPath));
                    }

                    private void invokeCancel(String path) {
                        Log.i(TAG, "Mp4Export2 onCancel");
                        loadingWithTextDialog.dismiss();
                        FileUtils.deleteFile(path);
                    }

                    @Override
                    public void onProgress(final int progress) {
                        Log.i(TAG, "progress = " + progress);
                        runOnUiThread(() ->
                                loadingWithTextDialog.setProgress(progress));
                    }

                    @Override
                    public void onStart(long videoTruncationTime) {

                    }

                    @Override
                    public void onSuccess(long videoTruncationTime) {
                        runOnUiThread(() -> invokeSuccess(toPath));
                    }

                    private void invokeSuccess(String path) {
                        loadingWithTextDialog.dismiss();
                        saveAndOpenVideo(path);
                    }
                });
        // The export runs only after the popup is showing, so the first progress update has a
        // dialog to update.
        mp4Export.start();


    }

    private void seekVideo(int progress) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(progress, true);
        }
    }


    /**
     * Single click handler for all bound views. Every action except choosing a video and
     * cancelling first checks for a selected video and shows a hint toast if there is none.
     */
    private void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.preview_choice_video:
                // Opens the video picker and sends the chosen path to initFunc.
                FunctionUtil.getVideo(this, this::initFunc);
                break;
            case R.id.save_image:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                // Playback is stopped and the strip snapped back to its last recorded offset
                // before the export starts.
                pauseVideo();
                mFrameViewLayout.smoothScrollTo(fx, fy);
                saveVideo();
                break;
            case R.id.cancel:
                pauseVideo();
                finish();
                break;
            case R.id.horizontal_flip_ll:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                // A non-empty mVideoPath implies a live player, because initFunc clears the path
                // whenever player creation fails.
                horizontalFlip = !horizontalFlip;
                // Each tap toggles the flag and pushes the new value straight to the player.
                exMediaPlayer.setHorizontalFlip(horizontalFlip);
                break;
            case R.id.vertical_flip_ll:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                verticalFlip = !verticalFlip;
                // Same toggle as the horizontal case, applied to the vertical axis.
                exMediaPlayer.setVerticalFlip(verticalFlip);
                break;
            case R.id.iv_play:
            case R.id.play_icon:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                doVideo();
                break;
            case R.id.iv_restart:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                // Stops playback, seeks to the start, and plays again. Stopping first means
                // playVideo starts a fresh run from time 0.
                pauseVideo();
                exMediaPlayer.seekTo(0L);
                playVideo();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        AnimUtil.closeActivity(this);
    }

    private void setResult(String path) {
        Intent data = new Intent();
        data.putExtra("target_path", path);
        setResult(RESULT_OK, data);
        finish();
    }
}
