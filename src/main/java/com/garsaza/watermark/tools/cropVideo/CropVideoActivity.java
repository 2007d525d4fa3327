/*
 * Runs a video crop screen: the user picks a video, previews it on a gesture crop surface, scrubs
 * it with a thumbnail strip, picks one of six aspect ratios, and exports the chosen region to an
 * MP4 file. Picking a video calls initFunc, which builds the player, the preview drawable, the
 * scrub listener and the thumbnail creator. Once the drawable's environment is ready, the 9:16
 * ratio is selected by a simulated click. Saving first asks the crop view for the crop region,
 * stores it in cropRect, then runs CropMp4Export with a size from formatSize. The click handlers
 * and callbacks share cropResolution, cropRect, playing, fx/fy and currentTime, and onDestroy
 * releases the player and thumbnail creator.
 */
package com.garsaza.watermark.tools.cropVideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseVideoEditeActivity;
import com.garsaza.watermark.dialog.LoadingWithProgressDialog;
import com.garsaza.watermark.renderer.export.CropMp4Export;
import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.renderer.video.videodrawable.VideoDrawable;
import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonDrawable;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.VideoThumbnailCreator;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.tools.cropVideo.player.GestureCropSurfaceView;
import com.garsaza.watermark.tools.cropVideo.player.OverlaySurfaceView;
import com.garsaza.watermark.tools.cropVideo.player.SurfaceMediaPlayer;
import com.garsaza.watermark.tools.cropVideo.player.UCropSurfaceView;
import com.garsaza.watermark.tools.utils.callback.BitmapCropMessageCallback;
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

import java.util.List;

public class CropVideoActivity extends BaseVideoEditeActivity {
    private static final String TAG = "CaptureActivity";
    private String mVideoPath;
    private UCropSurfaceView mVideoPlayView;
    private GestureCropSurfaceView mGestureCropVideoView;
    private OverlaySurfaceView mOverlayView;
    private FrameView mFrameView;
    private SeekContentHorizontalScrollView mFrameViewLayout;
    private TextView tvTime, totalDuration;
    private View mTv916, mTv169, mTv11, mTv67, mTv34, mTv43;
    private ImageView ivPlay;
    private View choiceVideoView;
    private View mSaveVideo, mCancel, mIvPlay, mIvRestart;
    private SurfaceMediaPlayer exMediaPlayer;
    private LoadingWithProgressDialog loadingWithTextDialog;
    private boolean playing;
    /**
     * Filled by the crop callback just before each export and passed to CropMp4Export as left,
     * top, right, bottom.
     */
    private RectF cropRect = new RectF();
    /**
     * Ratio code read by formatSize: 1 = 9:16, 2 = 16:9, 3 = 3:4, 4 = 6:7, 5 = 1:1, 6 = 4:3. It
     * starts at 1, matching the 9:16 button that is selected by default.
     */
    private int cropResolution = 1, videoWidth, videoHeight;
    private long mTotalTime;
    /**
     * Pixel length of the exported video's shorter side; formatSize derives the longer side from
     * it.
     */
    private final int exportShort = 720;
    /**
     * Last scroll position of the thumbnail strip, recorded by the scroll listener; saving scrolls
     * back to it before cropping.
     */
    private int fx, fy;
    private VideoThumbnailCreator videoThumbnailCreator;
    /**
     * Scrub time derived from the strip's scroll offset and clamped to the video duration; it also
     * drives the one-time scroll restore when the first thumbnails arrive.
     */
    private long currentTime;
    /**
     * Makes sure the scroll restore in onCoverPresent happens at most once, even though covers can
     * arrive in several batches.
     */
    private boolean isFirst = true;
    private String saveDir;
    private ApplyPermissionUtil applyPermissionUtil;
    private TextView tv916, tv169, tv11, tv43, tv34, tv67;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Player callbacks may arrive off the UI thread, so each callback that touches views goes
     * through runOnUiThread or View.post.
     */
    private SurfaceMediaPlayer.PlayListener playListener = new SurfaceMediaPlayer.PlayListener() {

        @Override
        public void onInit() {
        }

        @Override
        public void onPrepared() {
            runOnUiThread(() -> choiceVideoView.setVisibility(View.GONE));
        }

        @Override
        public void onProgress(int progress) {
            mFrameViewLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mFrameViewLayout != null) {
                        // Reverses the mapping in onScrollChanged (time = x / msLength), so
                        // playback progress moves the strip to x = msLength * progress.
                        mFrameViewLayout.scrollTo((int) (mFrameView.getMsLength() * progress), 0);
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
                    // Pauses, then rewinds the strip. The scroll to 0 goes through
                    // onScrollChanged, which seeks the player to time 0 when it reports that it is
                    // not playing.
                    pauseVideo();
                    if (mFrameViewLayout != null) {
                        mFrameViewLayout.scrollTo(0, 0);
                    }
                }
            });
        }

        @Override
        public void onFrame(Rect MVRect) {
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public final int getLayoutId() {
        return R.layout.activity_crop_video;
    }

    @Override
    public final void initView2() {
    }

    /**
     * Some views are looked up twice under two field names (for example tv916 and mTv916 share one
     * id). Every clickable view is routed to onViewClicked.
     */
    private void bindView(Activity activity) {
        mVideoPlayView = activity.findViewById(R.id.content_sv);
        mFrameView = activity.findViewById(R.id.frame_view);
        mFrameViewLayout = activity.findViewById(R.id.frame_view_layout);
        tvTime = activity.findViewById(R.id.current_time);
        totalDuration = activity.findViewById(R.id.total_duration);
        choiceVideoView = activity.findViewById(R.id.preview_choice_video);
        ivPlay = activity.findViewById(R.id.iv_play);
        tv916 = activity.findViewById(R.id.tv_9_16);
        tv169 = activity.findViewById(R.id.tv_16_9);
        tv11 = activity.findViewById(R.id.tv_1_1);
        tv43 = activity.findViewById(R.id.tv_4_3);
        tv34 = activity.findViewById(R.id.tv_3_4);
        tv67 = activity.findViewById(R.id.tv_6_7);
        mSaveVideo = activity.findViewById(R.id.save_video);
        mCancel = activity.findViewById(R.id.cancel);
        mIvPlay = activity.findViewById(R.id.iv_play);
        mIvRestart = activity.findViewById(R.id.iv_restart);
        mTv916 = activity.findViewById(R.id.tv_9_16);
        mTv169 = activity.findViewById(R.id.tv_16_9);
        mTv11 = activity.findViewById(R.id.tv_1_1);
        mTv43 = activity.findViewById(R.id.tv_4_3);
        mTv34 = activity.findViewById(R.id.tv_3_4);
        mTv67 = activity.findViewById(R.id.tv_6_7);
        mSaveVideo.setOnClickListener(view -> onViewClicked(view));
        mCancel.setOnClickListener(view -> onViewClicked(view));
        mIvPlay.setOnClickListener(view -> onViewClicked(view));
        mIvRestart.setOnClickListener(view -> onViewClicked(view));
        mTv916.setOnClickListener(view -> onViewClicked(view));
        mTv169.setOnClickListener(view -> onViewClicked(view));
        mTv11.setOnClickListener(view -> onViewClicked(view));
        mTv43.setOnClickListener(view -> onViewClicked(view));
        mTv34.setOnClickListener(view -> onViewClicked(view));
        mTv67.setOnClickListener(view -> onViewClicked(view));
        choiceVideoView.setOnClickListener(view -> onViewClicked(view));
    }

    void selectDefaultCropRatio() {
        // Goes through onViewClicked, so it sets cropResolution to 1 and the 9:16 target ratio. It
        // does this only when mVideoPath is already set; otherwise the user just gets the
        // add-video toast.
        tv916.performClick();
    }

    private void doVideo() {
        // Toggles on the playing flag, not on the player's own state; pauseVideo and playVideo
        // keep the flag in step.
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    // Export size for the selected crop ratio, the short side being exportShort
    private Size formatSize(int cropResolution, int exportShort) {
        int widget;
        int height;
        // Integer division happens before multiplication. For 720 this gives 720/9*16 = 1280,
        // 720/3*4 = 960 and 720/6*7 = 840, exact because 720 divides by 9, 3 and 6. Other short
        // sides would be rounded down.
        switch (cropResolution) {
            case 1:
                widget = exportShort;
                height = exportShort / 9 * 16;
                break;
            case 2:
                widget = exportShort / 9 * 16;
                height = exportShort;
                break;
            case 3:
                widget = exportShort;
                height = exportShort / 3 * 4;
                break;
            case 4:
                widget = exportShort;
                height = exportShort / 6 * 7;
                break;
            case 5:
                widget = height = exportShort;
                break;
            // Covers code 6 (4:3) and any unlisted code, giving a landscape size of 960 x 720 for
            // 720.
            default:
                widget = exportShort / 3 * 4;
                height = exportShort;
                break;
        }
        return new Size(widget, height);
    }

    /**
     * Shows a progress dialog and starts the export. Progress and results are marshalled to the UI
     * thread, and on cancel or failure the partial file at savePath is deleted.
     */
    private void saveVideo() {
        Size savaSize = formatSize(cropResolution, exportShort);
        String savePath = FileUtils.getVideoSavePath(saveDir);
        loadingWithTextDialog = new LoadingWithProgressDialog(this);
        // Back press, touch outside, drag and auto-dismiss are all disabled, so only the export
        // callbacks below dismiss the loading dialog.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .enableDrag(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false).asCustom(loadingWithTextDialog)
                .show();
        CropMp4Export mp4Export = new CropMp4Export(this, mVideoPath, savePath, exMediaPlayer, new IExportProgressListener() {
            @Override
            public void onStart(final long totalDuration) {
            }

            @Override
            public void onProgress(final int progress) {
                Log.i(TAG, "progress = " + progress);
                runOnUiThread(() -> loadingWithTextDialog.setProgress(progress));
            }

            @Override
            public void onSuccess(long outTime) {
                runOnUiThread(() -> {
                    loadingWithTextDialog.dismiss();
                    saveAndOpenVideo(savePath);
                });
            }

            @Override
            public void onCancel() {
                runOnUiThread(() -> {
                    Log.i(TAG, "Mp4Export2 onCancel");
                    loadingWithTextDialog.dismiss();
                    FileUtils.deleteFile(savePath);
                });
            }

            @Override
            public void onFail(String error) {
                runOnUiThread(() -> {
                    Log.i(TAG, "Mp4Export2 onFail");
                    loadingWithTextDialog.dismiss();
                    FileUtils.deleteFile(savePath);
                    ToastUtil.showCustomTextCenter("保存失败");
                });
            }
        });
        // cropRect and the export size must be set before start() so the export uses the current
        // selection.
        mp4Export.setCropRect(cropRect);
        mp4Export.setExportSize(savaSize);
        mp4Export.start();
    }

    void onViewClicked(View view) {
        // Any click clears the overlay's initial status, including clicks that then stop with the
        // add-video toast.
        if (mOverlayView != null) {
            mOverlayView.setInitStatus(false);
        }
        switch (view.getId()) {
            case R.id.iv_play:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                doVideo();
                break;
            case R.id.iv_restart: {
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                // Pausing first stops playback, so the seek to 0 lands before play restarts from
                // the beginning.
                exMediaPlayer.seekTo(0L);
                playVideo();
                break;
            }
            case R.id.preview_choice_video: {
                // A picked path goes to initFunc, which rebuilds the player and drawable for that
                // file.
                FunctionUtil.getVideo(this, videoPath -> initFunc(videoPath));
                break;
            }
            case R.id.tv_9_16: {
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                cropResolution = 1;
                // The target ratio is width divided by height: 9 / 16 = 0.5625.
                mGestureCropVideoView.setTargetAspectRatio(0.5625F);
                selectTV(tv916);
                break;
            }
            case R.id.tv_16_9: {
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                cropResolution = 2;
                mGestureCropVideoView.setTargetAspectRatio(1.7777778F);
                selectTV(tv169);
                break;
            }
            case R.id.tv_1_1: {
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                cropResolution = 5;
                mGestureCropVideoView.setTargetAspectRatio(1);
                selectTV(tv11);
                break;
            }
            case R.id.tv_3_4: {
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                cropResolution = 3;
                mGestureCropVideoView.setTargetAspectRatio(0.75F);
                selectTV(tv34);
                break;
            }
            case R.id.tv_4_3: {
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                // Code 6 is not listed in formatSize, so it takes the default 4:3 branch (960 x
                // 720).
                cropResolution = 6;
                mGestureCropVideoView.setTargetAspectRatio(1.3333334F);
                selectTV(tv43);
                break;
            }
            case R.id.tv_6_7: {
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                cropResolution = 4;
                // 6 / 7 ≈ 0.857, paired with code 4, which formatSize turns into 720 x 840.
                mGestureCropVideoView.setTargetAspectRatio(0.85714287F);
                selectTV(tv67);
                break;
            }
            case R.id.save_video:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                // Returns the strip to the last scrolled position before the crop region is read
                // and the export starts.
                mFrameViewLayout.smoothScrollTo(fx, fy);
                mGestureCropVideoView.cropImage(new BitmapCropMessageCallback() {

                    @Override
                    public void onBitmapCropMessage(float x, float y, float right, float bottom) {
                        // The callback's third and fourth values are added to x and y, so here
                        // they act as width and height. For example, (100, 50, 300, 400) gives the
                        // rect 100, 50, 400, 450.
                        cropRect.set(x, y, x + right, y + bottom);
                        saveVideo();
                    }
                });
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * Resets all six ratio buttons to the unselected background and white text, then highlights
     * only the given one. Exactly one button looks selected after each call.
     */
    private void selectTV(TextView view) {
        tv916.setBackground(getResources().getDrawable(R.drawable.shape_3c3e41_4, null));
        tv916.setTextColor(Color.WHITE);
        tv169.setBackground(getResources().getDrawable(R.drawable.shape_3c3e41_4, null));
        tv169.setTextColor(Color.WHITE);
        tv11.setBackground(getResources().getDrawable(R.drawable.shape_3c3e41_4, null));
        tv11.setTextColor(Color.WHITE);
        tv43.setBackground(getResources().getDrawable(R.drawable.shape_3c3e41_4, null));
        tv43.setTextColor(Color.WHITE);
        tv34.setBackground(getResources().getDrawable(R.drawable.shape_3c3e41_4, null));
        tv34.setTextColor(Color.WHITE);
        tv67.setBackground(getResources().getDrawable(R.drawable.shape_3c3e41_4, null));
        tv67.setTextColor(Color.WHITE);
        view.setBackground(getResources().getDrawable(R.drawable.shape_ffffff_4, null));
        view.setTextColor(Color.parseColor("#1E1E23"));
    }

    private void initCropSizeSelect() {

        // Auto mode is turned off before the default ratio is applied; the selection is posted to
        // the UI thread.
        mOverlayView.setAutoMode(false);
        runOnUiThread(this::selectDefaultCropRatio);
    }

    /**
     * playing is cleared even when there is no player or it was not playing, so the next doVideo
     * always tries to play.
     */
    private void pauseVideo() {
        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();

            if (null != ivPlay) {
                ivPlay.setImageResource(R.mipmap.icon_play);
            }
        }
        playing = false;
    }

    private void playVideo() {
        if (exMediaPlayer != null) {
            // The total duration from the drawable is passed to play, so mTotalTime must already
            // be set by initFunc.
            exMediaPlayer.play(mTotalTime);
            if (null != ivPlay) {
                ivPlay.setImageResource(R.mipmap.icon_pause);
            }
        }
        playing = true;
    }

    private void seekVideo(int time) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(time, true);
        }
    }

    /**
     * Hands the output path back to the caller under "target_path" with RESULT_OK and closes the
     * screen.
     */
    private void setResult(String target) {

        Intent intent = new Intent();
        intent.putExtra("target_path", target);
        setResult(RESULT_OK, intent);
        finish();
    }

    void initFunc(String videoPath) {
        // A missing file only shows a toast; the current video, player and views stay as they
        // were.
        if (!FileUtils.isFileExists(videoPath)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            return;
        }
        mVideoPath = videoPath;
        mGestureCropVideoView = mVideoPlayView.getCropVideoView();
        mOverlayView = mVideoPlayView.getOverlayView();
        // The player draws into the gesture crop view taken from the container, so that view must
        // be read first.
        exMediaPlayer = new SurfaceMediaPlayer(mGestureCropVideoView, mVideoPath, playListener);
        exMediaPlayer.prepare();
        final CommonDrawable commonDrawable = new CommonDrawable(this, mVideoPath, 0, true);
        commonDrawable.setListener(new VideoDrawable.VideoDrawableListener() {
            @Override
            public void onEnvInitialized() {
                Log.i(TAG, "mCommonDrawable onEnvInitialized");
                // Posted to the main looper because setDrawable, ratio selection and requestLayout
                // must run on the UI thread, and this callback may come from another thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    mGestureCropVideoView.setDrawable(commonDrawable);
                    initCropSizeSelect();
                    mOverlayView.requestLayout();
                    mGestureCropVideoView.requestLayout();
                });
            }
        });

        // Size and duration are read right after construction, before onEnvInitialized fires; the
        // duration labels the total time and bounds scrubbing.
        videoWidth = commonDrawable.getVideoWidth();
        videoHeight = commonDrawable.getVideoHeight();
        mTotalTime = commonDrawable.getDuration();
        totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));

        mFrameViewLayout.setCanFling(true);
        mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {

            @Override
            public void onTouchStart() {
                // Touching the strip pauses playback, so the following scrolls act as seeks.
                pauseVideo();
            }

            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY, boolean userTouch) {
                fx = x;
                fy = y;
                // Converts scroll offset to time by dividing by msLength, the inverse of
                // onProgress. For example, with msLength 0.1 and x 500 this gives 5000, then the
                // value is clamped to the range 0 to mTotalTime.
                currentTime = (long) ((x * 1.0f / mFrameView.getMsLength()));
                if (exMediaPlayer != null) {
                    currentTime = Math.min(Math.max(currentTime, 0), mTotalTime);
                    tvTime.setText(TimeUtil.secToTime(currentTime));

                    // The player seeks only when it is not playing, so strip moves caused by
                    // playback progress don't seek the player back.
                    if (!exMediaPlayer.isPlaying()) {
                        exMediaPlayer.seekTo(currentTime);
                    }
                }
            }

        });
        // Thumbnails are 48 dp tall; once the creator's environment is ready, it is asked for
        // covers with an argument of 1000.
        videoThumbnailCreator = new VideoThumbnailCreator(mVideoPath, UIUtil.dip2px(this, 48.0), new VideoThumbnailCreator.ThumbnailListener() {

            @Override
            public void onEnvInitialized(VideoThumbnailCreator creator) {
                creator.postThumbnail(1000L);
            }

            @Override
            public void onCoverPresent(List<CoverImageInfo> coverList) {
                if (mFrameView != null) {
                    mFrameView.setTotalTime(mTotalTime, coverList);
                    // When covers first arrive with a nonzero scrub time, the strip is scrolled
                    // back to that time after the new covers lay out; isFirst stops later batches
                    // from repeating this.
                    if (currentTime != 0 && isFirst) {
                        isFirst = false;
                        mFrameViewLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFrameViewLayout != null) {
                                    mFrameViewLayout.scrollTo((int) (mFrameView.getMsLength() * currentTime), 0);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onCoverCompleted(List<CoverImageInfo> coverList) {
            }

            @Override
            public void onFail() {
            }
        });

    }

    @Override
    public final void initData() {
        super.initData();
        bindView(this);

        // On notch screens the layout fits system windows under a colored status bar. Otherwise
        // the bars are made transparent and the status bar is hidden.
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
        // Output directory from the caller; saveVideo passes it to FileUtils.getVideoSavePath to
        // build each export path.
        saveDir = getIntent().getStringExtra("target_dir");
    }

    @Override
    public void finish() {
        super.finish();
        // The close animation is applied after the activity has been asked to finish.
        AnimUtil.closeActivity(this);
    }

    @Override
    public final void onDestroy() {
        // Both helpers are nulled after release, so the exMediaPlayer null checks elsewhere skip
        // any late call.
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
