/*
 * Lets the user pick a video, play and scrub through it, draw a rectangle over the picture, and
 * export a copy with that region removed by ffmpeg's delogo filter. initFunc builds the player and
 * the thumbnail strip. The strip's scroll offset is turned into a playback time, and playback
 * progress is turned back into an offset, both through mFrameView.getMsLength(). Each displayed
 * frame rebuilds scaleMatrix from display pixels to video pixels. The overlay's crop updates pass
 * through that matrix into markRect, which the save thread reads. The player and the thumbnail
 * creator are released before a new video replaces them, and again in onDestroy.
 */
package com.garsaza.watermark.tools.removeWatermark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseVideoEditeActivity;
import com.garsaza.watermark.dialog.LoadingWithProgressDialog;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.system.VideoThumbnailCreator;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.tools.removeWatermark.view.OverlayView;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.ApplyPermissionUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.widget.videoseek.FrameView;
import com.garsaza.watermark.widget.videoseek.OnSeekBarScrollChangeListener;
import com.garsaza.watermark.widget.videoseek.SeekContentHorizontalScrollView;
import com.lxj.xpopup.XPopup;
import com.media.MediaHelper;
import com.media.MediaListener;

import java.util.List;

public class RemoveVideoMarkActivity extends BaseVideoEditeActivity {

    /**
     * Tag for the log line written by the save thread.
     */
    private static final String TAG = "CaptureActivity";
    private SurfaceView contentSV;
    private OverlayView overlayView;
    /**
     * Maps display-space coordinates to video pixels. It is reset and rescaled on every onFrame
     * callback.
     */
    private Matrix scaleMatrix = new Matrix();
    /**
     * Selected region in video pixels. It is written by onCropRectUpdated on touch and read by the
     * export worker thread.
     */
    private RectF markRect = new RectF();
    private int videoWidth, videoHeight;
    private FrameView mFrameView;
    private SeekContentHorizontalScrollView mFrameViewLayout;
    private View mSaveVideo, mCancel, mIvPlay, mIvRestart;
    private String saveDir;
    private String mVideoPath;
    private TextView tvTime;
    private TextView totalDuration;
    private VideoThumbnailCreator videoThumbnailCreator;
    /**
     * Ensures the strip's scroll position is restored only once, on the first thumbnail delivery.
     */
    private boolean isFirst = true;
    //视频时长
    private long mTotalTime, lastVDuration;

    private LoadingWithProgressDialog loadingWithTextDialog;
    /**
     * Playback time derived from the strip's scroll offset, clamped to the range 0 to mTotalTime.
     */
    private long currentTime;
    /**
     * Last scroll offset reported by the strip, replayed just before export.
     */
    private int fx, fy;
    private EXMediaPlayer exMediaPlayer;
    private ImageView ivPlay;
    private View choiceVideoView;
    /**
     * Requested play state. It is set even when no player exists, and doVideo toggles on it.
     */
    private boolean playing;
    private ApplyPermissionUtil applyPermissionUtil;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_remove_video_mark;
    }

    @Override
    public final void initView2() {
    }

    @Override
    public final void initData() {
        super.initData();
        bindView(this);
        // On notched screens the layout fits system windows under a colored status bar; otherwise
        // the bar is made transparent and then hidden.
        if (UIUtil.sHasNotchScreen) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColorInt(ContextCompat.getColor(this, R.color.main_color))
                    .navigationBarEnable(false)   //是否可以修改导航栏颜色
                    .keyboardEnable(false)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .transparentBar()   //透明状态栏
                    .navigationBarEnable(false)   //是否可以修改导航栏颜色
                    .keyboardEnable(false)
                    .init();
            ImmersionBar.hideStatusBar(getWindow());
        }
        overlayView.setAutoMode(true);
        overlayView.setAutoMove(true);
        // Target directory for the exported file. It stays null if the starting intent carries no
        // "target_dir" extra.
        saveDir = getIntent().getStringExtra("target_dir");
    }

    @Override
    public void finish() {
        super.finish();
        // Runs the close animation after the activity has been marked finishing.
        AnimUtil.closeActivity(this);
    }

    /**
     * Entry point for each chosen video. A missing file closes the activity. Otherwise the
     * previous player and thumbnail creator are released and new ones are created for the new
     * path. The strip and overlay listeners are reattached.
     */
    void initFunc(String videoPath) {
        if (!FileUtils.isFileExists(videoPath)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        } else {
            mVideoPath = videoPath;
            // Stops and releases the old player before its reference is overwritten, so a second
            // pick does not leave the earlier one running.
            if (exMediaPlayer != null) {
                pauseVideo();
                exMediaPlayer.release();
            }
            if (videoThumbnailCreator != null) {
                videoThumbnailCreator.release();
            }
            // An IllegalStateException from the player constructor is treated like an unreadable
            // file: show a toast, clear the field and close.
            try {
                exMediaPlayer = new EXMediaPlayer(videoPath, contentSV, videoPath, playListener);
            } catch (IllegalStateException e) {
                ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
                exMediaPlayer = null;
                finish();
                return;
            }
            // Width, height and duration are read only after prepare. They feed scaleMatrix and
            // the time-to-offset mapping.
            exMediaPlayer.prepare();
            videoWidth = exMediaPlayer.getVideoWidth();
            videoHeight = exMediaPlayer.getVideoHeight();
            mTotalTime = exMediaPlayer.getDuration();
            totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));
            mFrameViewLayout.setCanFling(true);
            mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {
                @Override
                public void onScrollChanged(int x, int y, int oldx, int oldy, boolean isTouch) {
                    fx = x;
                    fy = y;
                    // Offset divided by length-per-time gives the time. For example, x = 300 with
                    // getMsLength() = 0.1 gives 3000, which is then clamped to the range 0 to
                    // mTotalTime.
                    currentTime = (long) (x * 1.0f / mFrameView.getMsLength());
                    if (exMediaPlayer != null) {
                        currentTime = Math.min(Math.max(currentTime, 0), mTotalTime);
                        tvTime.setText(TimeUtil.secToTime(currentTime));
                        // Seeks only while paused. During playback, onProgress scrolls the strip
                        // itself, and seeking then would jump the player back to the scroll
                        // position.
                        if (!exMediaPlayer.isPlaying()) {
                            exMediaPlayer.seekTo(currentTime);
                        }
                    }
                }

                @Override
                public void onTouchStart() {
                    // Touching the strip pauses playback so the finger alone drives the position.
                    pauseVideo();
                }
            });
            // Thumbnails are requested at a height of 48dp converted to pixels.
            videoThumbnailCreator = new VideoThumbnailCreator(mVideoPath, UIUtil.dip2px(RemoveVideoMarkActivity.this, 48.0), new VideoThumbnailCreator.ThumbnailListener() {
                @Override
                public void onEnvInitialized(VideoThumbnailCreator videoThumbnailCreator) {
                    videoThumbnailCreator.postThumbnail(1000L);
                }

                @Override
                public void onCoverPresent(List<CoverImageInfo> coverImageInfos) {
                    // A null frame view means the views were never bound, so the thumbnails are
                    // dropped.
                    if (mFrameView == null) {
                        return;
                    }
                    mFrameView.setTotalTime(mTotalTime, coverImageInfos);

                    // If the user scrolled before thumbnails arrived, the offset is restored once
                    // after setTotalTime. It is posted so it runs after the current UI work.
                    if (currentTime != 0 && isFirst) {
                        isFirst = false;
                        mFrameViewLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFrameViewLayout != null) {
                                    // This is the inverse of the scroll mapping: time multiplied
                                    // by length-per-time gives the offset, so 3000 × 0.1 = 300.
                                    mFrameViewLayout.scrollTo((int) (currentTime * mFrameView.getMsLength()), 0);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail() {

                }

                @Override
                public void onCoverCompleted(List<CoverImageInfo> thumbnail) {

                }
            });

            overlayView.setOverlayViewChangeListener(new OverlayView.OverlayViewListener() {
                @Override
                public void onTouchStart(View view) {
                    // Starting to drag the selection pauses playback so the frame being marked
                    // stays still.
                    pauseVideo();
                }

                @Override
                public void onTouchEnd(View view) {

                }

                @Override
                public void onCropRectUpdated(RectF cropRectF) {
                    // With a pure scale matrix, each edge is multiplied by its axis factor. For
                    // example, a scale of 2 turns left = 100 into markRect.left = 200.
                    scaleMatrix.mapRect(markRect, cropRectF);
                }
            });

        }
    }

    /**
     * Looks up every view and wires the clickable ones. ivPlay and mIvPlay both refer to the
     * iv_play view.
     */
    private void bindView(Activity rootView) {
        contentSV = rootView.findViewById(R.id.content_sv);
        mFrameView = rootView.findViewById(R.id.frame_view);
        mFrameViewLayout = rootView.findViewById(R.id.frame_view_layout);
        tvTime = rootView.findViewById(R.id.current_time);
        totalDuration = rootView.findViewById(R.id.total_duration);
        choiceVideoView = rootView.findViewById(R.id.preview_choice_video);
        ivPlay = rootView.findViewById(R.id.iv_play);
        overlayView = rootView.findViewById(R.id.overlay_view);
        mSaveVideo = rootView.findViewById(R.id.save_video);
        mCancel = rootView.findViewById(R.id.cancel);
        mIvPlay = rootView.findViewById(R.id.iv_play);
        mIvRestart = rootView.findViewById(R.id.iv_restart);
        // All five clickable views share onViewClicked, which branches on the view id.
        mSaveVideo.setOnClickListener(view -> onViewClicked(view));
        mCancel.setOnClickListener(view -> onViewClicked(view));
        mIvPlay.setOnClickListener(view -> onViewClicked(view));
        mIvRestart.setOnClickListener(view -> onViewClicked(view));
        choiceVideoView.setOnClickListener(view -> onViewClicked(view));
    }

    void onViewClicked(View view) {
        // Save, play and restart all require a chosen video path. Without one they only show a
        // toast.
        switch (view.getId()) {
            case R.id.save_video:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                // Scrolls the strip back to the last recorded offset before export begins.
                mFrameViewLayout.smoothScrollTo(fx, fy);
                saveVideoByFFMpeg();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.iv_play:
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
                // Restart pauses first, then rewinds to 0, then plays from the start.
                pauseVideo();
                exMediaPlayer.seekTo(0L);
                playVideo();
                break;
            case R.id.preview_choice_video:
                // The chooser callback hands the picked path to initFunc, so choosing again
                // replaces the current video.
                FunctionUtil.getVideo(this, videoPath -> initFunc(videoPath));
                break;
            default:
                break;
        }
    }

    /**
     * Shows a modal progress dialog and runs ffmpeg on a worker thread over the current markRect.
     * It opens the result only if the run did not report failure.
     */
    private void saveVideoByFFMpeg() {
        String out_file = FileUtils.getVideoSavePath(saveDir);
        // Resets the progress high-water mark so an earlier export cannot suppress this run's
        // updates.
        lastVDuration = 0;
        loadingWithTextDialog = new LoadingWithProgressDialog(this);
        // Back press and outside taps cannot close the dialog; only the worker's final step
        // dismisses it.
        new XPopup.Builder(this).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false).isDestroyOnDismiss(true).hasShadowBg(false)
                .asCustom(loadingWithTextDialog).show();
        // The worker thread keeps the blocking MediaHelper.run call off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "markRect = " + markRect.toString());
                // Left and top are truncated to ints and raised to at least 1, while width and
                // height are only truncated. For example, markRect (0.4, 50, 200.9, 150) gives
                // "delogo=x=1:y=50:w=200:h=100:show=0". show=0 means no outline is drawn around
                // the region.
                int left = (int) markRect.left;
                int top = (int) markRect.top;
                String filter = String.format("delogo=x=%d:y=%d:w=%d:h=%d:show=0",
                        left < 1 ? 1 : left, top < 1 ? 1 : top,
                        (int) markRect.width(), (int) markRect.height());
                // This string is only logged. The actual run uses the argument array below.
                String cmd = String.format("ffmpeg -y -i %s -vf %s %s", mVideoPath, filter, out_file);
                Log.d("mergemp4_cmd:", cmd);

                // A one-element array lets the anonymous listener set a flag that the later
                // runnable can read.
                final boolean[] failed = {false};
                // arguments are passed one by one so that paths with spaces stay a single argument
                MediaHelper.run(new String[]{"ffmpeg", "-y", "-i", mVideoPath, "-vf", filter, out_file}, new MediaListener() {
                    @Override
                    public void onProgress(final long position) {
                        // Updates the dialog on the UI thread and ignores negative or
                        // non-increasing positions, so the bar never moves backward.
                        runOnUiThread(() -> {
                            if (position < 0) {
                                return;
                            }
                            if (position <= lastVDuration) {
                                return;
                            }
                            lastVDuration = position;
                            // Percent equals position × 100 divided by total. For example, 15000
                            // of 60000 gives 25.
                            loadingWithTextDialog.setProgress((int) ((lastVDuration * 100) / mTotalTime));
                        });
                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(String result) {
                        failed[0] = true;
                    }
                });

                // Runs once MediaHelper.run returns on this thread. The dialog closes either
                // way, and the output path is opened only when onFail was not called.
                runOnUiThread(() -> {
                    loadingWithTextDialog.dismiss();
                    if (!failed[0]) {
                        saveAndOpenVideo(out_file);
                    }
                });
            }
        }).start();
    }

    private void doVideo() {
        // Toggles between play and pause based on the requested-state flag, not on the player
        // itself.
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void playVideo() {

        if (exMediaPlayer != null) {
            // Plays up to mTotalTime and switches the button icon to pause. The flag is set even
            // when there is no player.
            exMediaPlayer.play(mTotalTime);
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_pause);
            }
        }
        playing = true;
    }

    private void pauseVideo() {
        // Stops only a player that is actually playing, but always clears the flag.
        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_play);
            }
        }
        playing = false;
    }

    private EXMediaPlayer.PlayListener playListener = new EXMediaPlayer.PlayListener() {

        @Override
        public void onInit() {

        }

        @Override
        public void onPrepared() {
            // Hides the choose-video placeholder once the player is ready. The change is posted to
            // the UI thread.
            runOnUiThread(() -> choiceVideoView.setVisibility(View.GONE));
        }

        @Override
        public void onFrame(Rect rect) {
            // Builds the factors from display to video pixels. For example, 1280×720 shown in a
            // 640×360 rect scales both axes by 2. The same rect is then passed to the overlay.
            scaleMatrix.reset();
            scaleMatrix.setScale(videoWidth * 1.0f / rect.width(), videoHeight * 1.0f / rect.height());
            overlayView.setDisplayRect(rect);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress) {
            // Moves the strip to progress × length-per-time. While playing, the scroll listener
            // updates only the time label and does not seek.
            mFrameViewLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mFrameViewLayout != null) {
                        mFrameViewLayout.scrollTo((int) (progress * mFrameView.getMsLength()), 0);
                    }
                }
            });
        }

        @Override
        public void onEnd() {
            // At the end, playback is paused and the strip is returned to offset 0.
            mFrameViewLayout.post(new Runnable() {
                @Override
                public void run() {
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

    private void seekVideo(int time_second) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(time_second, true);
        }
    }

    private void setResult(String uri) {
        Intent intent = new Intent();
        intent.putExtra("target_path", uri);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onDestroy() {
        // Releases the thumbnail creator and the player and nulls both before the base class tears
        // down.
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

}
