/*
 * Hosts a video-cropping screen that loads a chosen video, previews it on a SurfaceView and
 * exports a cropped copy at a fixed output size for the selected aspect ratio. After a video is
 * picked, initFunc builds the player, the thumbnail strip and the crop overlay, and wires their
 * callbacks back into this activity. The horizontal thumbnail strip doubles as the seek bar: its
 * scroll offset is turned into a playback time, and player progress is turned back into a scroll
 * offset. The overlay reports its crop rectangle in display pixels, and scaleMatrix, rebuilt in
 * onFrame, maps it to video pixels in cropRect. On save, CropMp4Export receives that rectangle and
 * the size from formatSize.
 */
package com.garsaza.watermark.tools.cropVideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseVideoEditeActivity;
import com.garsaza.watermark.dialog.LoadingWithProgressDialog;
import com.garsaza.watermark.renderer.export.CropMp4Export;
import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.system.VideoThumbnailCreator;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.tools.removeWatermark.view.OverlayView;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.ApplyPermissionUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.MediaUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.widget.videoseek.FrameView;
import com.garsaza.watermark.widget.videoseek.OnSeekBarScrollChangeListener;
import com.garsaza.watermark.widget.videoseek.SeekContentHorizontalScrollView;
import com.lxj.xpopup.XPopup;

import java.util.List;

public class CropVideoActivity2 extends BaseVideoEditeActivity {

    private static final String TAG = "CaptureActivity";

    private SurfaceView contentSV;

    private TextView tvTime;
    private TextView tv916;
    private TextView tv169;
    private TextView tv11;
    private TextView tv43;
    private TextView tv34;
    private TextView tv67;

    private View choiceVideoView;
    private String mVideoPath;


    private TextView totalDuration;
    private EXMediaPlayer exMediaPlayer;
    private View mSaveVideo;
    private ImageView ivPlay;

    private View mIvPlay;
    private View mIvRestart;
    private View mTv916;
    private View mTv169;
    private View mTv11;
    private View mTv43;
    private View mTv34;
    private View mTv67;
    private View mCancel;

    /**
     * Read from the player right after prepare(); onFrame divides them by the on-screen frame size
     * to build scaleMatrix.
     */
    private int videoWidth;
    private int videoHeight;

    private long mTotalTime;

    private FrameView mFrameView;
    private VideoThumbnailCreator videoThumbnailCreator;

    /**
     * Lets onCoverPresent restore the strip's scroll position at most once, on the first batch of
     * thumbnails that arrives while currentTime is non-zero.
     */
    private boolean isFirst = true;
    /**
     * Tracks play state as set by playVideo and pauseVideo, not as reported by the player; doVideo
     * toggles on this flag.
     */
    private boolean playing;


    /**
     * Playback position derived from the strip's scroll offset, clamped to 0..mTotalTime once a
     * player exists.
     */
    private long currentTime;

    /**
     * Crop rectangle in video pixel coordinates, filled by mapping the overlay's display-space
     * rectangle through scaleMatrix and handed to the exporter.
     */
    private RectF cropRect;
    private OverlayView overlayView;
    /**
     * Starts as an identity matrix; until onFrame sets a scale, crop rectangles pass through
     * unchanged.
     */
    private Matrix scaleMatrix;

    private SeekContentHorizontalScrollView mFrameViewLayout;

    /**
     * Last scroll offsets of the thumbnail strip; the save action scrolls back to them before
     * exporting.
     */
    private int fx;
    private int fy;
    /**
     * Ratio code read by formatSize: 1 is 9:16, 2 is 16:9, 3 is 3:4, 4 is 6:7, 5 is 1:1, and any
     * other value, which the 4:3 button sets as 6, falls to the default branch.
     */
    private int cropResolution =1;
    private String saveDir;

    /**
     * Length of the output's short side in pixels for every ratio formatSize handles.
     */
    private final int exportShort= 720;

    private ApplyPermissionUtil applyPermissionUtil;

    private LoadingWithProgressDialog loadingWithTextDialog;

    public CropVideoActivity2() {
        isFirst = true;
        cropRect = new RectF();
        scaleMatrix = new Matrix();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_crop_video2;
    }

    @Override
    public final void initView2() {

    }

    @Override
    public final void initData() {
        super.initData();
        bindView(this);
        // On notched screens the status bar stays visible and is tinted with the main color;
        // otherwise bars are made transparent and the status bar is hidden.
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
        // Destination folder passed in by the caller; saveVideo hands it to
        // FileUtils.getVideoSavePath to build the output path.
        saveDir = getIntent().getStringExtra("target_dir");
    }

    private void bindView(Activity activity) {
        contentSV = activity.findViewById(R.id.content_sv);
        mFrameView = activity.findViewById(R.id.frame_view);
        mFrameViewLayout = activity.findViewById(R.id.frame_view_layout);
        tvTime = activity.findViewById(R.id.current_time);
        totalDuration = activity.findViewById(R.id.total_duration);
        choiceVideoView = activity.findViewById(R.id.preview_choice_video);
        ivPlay = activity.findViewById(R.id.iv_play);
        overlayView = activity.findViewById(R.id.overlay_view);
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

        // Every control routes to onViewClicked, which dispatches on the view id; ivPlay and
        // mIvPlay, and each tvXX/mTvXX pair, refer to the same views.
        this.mSaveVideo.setOnClickListener(view -> onViewClicked(view));
        this.mCancel.setOnClickListener(view -> onViewClicked(view));
        this.mIvPlay.setOnClickListener(view -> onViewClicked(view));
        this.mIvRestart.setOnClickListener(view -> onViewClicked(view));
        this.mTv916.setOnClickListener(view -> onViewClicked(view));
        this.mTv169.setOnClickListener(view -> onViewClicked(view));
        this.mTv11.setOnClickListener(view -> onViewClicked(view));
        this.mTv43.setOnClickListener(view -> onViewClicked(view));
        this.mTv34.setOnClickListener(view -> onViewClicked(view));
        this.mTv67.setOnClickListener(view -> onViewClicked(view));
        this.choiceVideoView.setOnClickListener(view -> onViewClicked(view));
    }

    void onVideoChosen(String videoPath) {
        initFunc(videoPath);
    }

    private void initFunc(String path) {
        // A missing file stops here with a toast and leaves any previously loaded video and player
        // untouched.
        if (!FileUtils.isFileExists(path)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            return;
        }
        this.mVideoPath = path;
        overlayView.setAutoMove(true);
        // Re-choosing a video stops and releases the old player and thumbnail creator before new
        // ones are built, so only one of each is active.
        if (exMediaPlayer != null) {
            pauseVideo();
            exMediaPlayer.release();
        }
        if (videoThumbnailCreator != null) {
            videoThumbnailCreator.release();
        }
        // If EXMediaPlayer rejects the file with IllegalStateException, the player and path are
        // cleared, so the buttons guarded by the empty-path check report that no video is loaded.
        try {
            exMediaPlayer = new EXMediaPlayer(this.mVideoPath, contentSV,mVideoPath, playListener);
        } catch (IllegalStateException e) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            exMediaPlayer = null;
            this.mVideoPath = null;
            return;
        }
        exMediaPlayer.setDrawPadding(UIUtil.dip2px(this, 20.0));

        // prepare() has to come before the width, height and duration reads below, which come from
        // the prepared player.
        exMediaPlayer.prepare();
        videoWidth = exMediaPlayer.getVideoWidth();
        videoHeight = exMediaPlayer.getVideoHeight();

        mTotalTime = exMediaPlayer.getDuration();

        totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));

        mFrameViewLayout.setCanFling(true);
        mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {
            @Override
            public void onTouchStart() {
                pauseVideo();
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt, boolean isTouchEvent) {
                fx = l;
                fy = t;
                // The strip's getMsLength() acts as pixels per unit of time: the offset divided by
                // it gives the time, and onProgress multiplies by it to scroll; with a value of
                // 0.1 an offset of 500 gives 5000.
                currentTime = (long) (1f * l / mFrameView.getMsLength());
                if (exMediaPlayer != null) {
                    currentTime = Math.min(Math.max(currentTime, 0), mTotalTime);
                    tvTime.setText(TimeUtil.secToTime(currentTime));
                    // While playing, the player drives the scroll through onProgress, so seeking
                    // is skipped to avoid seeking back into the running playback.
                    if (!exMediaPlayer.isPlaying()) {
                        exMediaPlayer.seekTo(currentTime);
                    }
                }
            }
        });

        videoThumbnailCreator = new VideoThumbnailCreator(this.mVideoPath, UIUtil.dip2px(this, 48.0), new VideoThumbnailCreator.ThumbnailListener() {
            @Override
            public void onEnvInitialized(VideoThumbnailCreator creator) {
                // Thumbnail generation is requested only after the creator reports its environment
                // is ready.
                creator.postThumbnail(1000L);
            }

            @Override
            public void onCoverPresent(List<CoverImageInfo> coverList) {
                if (mFrameView != null) {
                    mFrameView.setTotalTime(mTotalTime, coverList);

                    // If the user had already scrolled before the thumbnails arrived, the strip is
                    // re-scrolled to the same time once it has laid out with its new length; post
                    // defers the scroll until then.
                    if (0 != currentTime && isFirst) {
                        isFirst = false;
                        mFrameViewLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFrameViewLayout != null) {
                                    mFrameViewLayout.scrollTo((int) ((float) currentTime * mFrameView.getMsLength()), 0);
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


        overlayView.setAutoMode(false);
        overlayView.setOverlayViewChangeListener(new OverlayView.OverlayViewListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                // Writes into the activity's cropRect field (CropVideoActivity2.this), not the
                // parameter, converting display coordinates to video pixels.
                scaleMatrix.mapRect(CropVideoActivity2.this.cropRect, cropRect);
            }

            @Override
            public void onTouchStart(View view) {
                pauseVideo();
            }

            @Override
            public void onTouchEnd(View view) {

            }
        });
        // Each newly loaded video starts at 9:16 with its button highlighted, matching code 1 in
        // formatSize.
        cropResolution = 1;
        overlayView.setTargetAspectRatio(9f / 16);
        selectTV(tv916);
    }

    private EXMediaPlayer.PlayListener playListener = new EXMediaPlayer.PlayListener() {
        @Override
        public void onInit() {
        }


        @Override
        public void onPrepared() {
            // The player may call back off the main thread, so the picker placeholder is hidden on
            // the UI thread.
            runOnUiThread(() -> hideChoiceView());

        }


        @Override
        public void onStart() {

        }


        @Override
        public void onProgress(int progress) {
            // Progress is applied by scrolling the strip on its own thread; the scroll callback
            // then updates the time label but does not seek, because the player is playing.
            mFrameViewLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mFrameViewLayout != null) {
                        mFrameViewLayout.scrollTo((int) ((float) progress * mFrameView.getMsLength()), 0);
                    }
                }
            });
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFrame(Rect frame) {
            // maps crop rects from the displayed frame to video pixels
            scaleMatrix.reset();
            // Scales display pixels to video pixels per axis: a 1080x1920 video drawn in a 540x960
            // frame gives 2 on both axes, so a 100-pixel-wide overlay rectangle becomes 200 video
            // pixels.
            scaleMatrix.setScale(videoWidth / (frame.width() * 1f), videoHeight / (frame.height() * 1f));
            overlayView.setDisplayRect(frame);
        }

        @Override
        public void onEnd() {
            // At the end of playback the state is paused and the strip returns to offset 0, which
            // also resets currentTime through the scroll listener.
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
    };

    private void hideChoiceView() {
        choiceVideoView.setVisibility(View.GONE);
    }

    /**
     * playing is cleared even without a player or when it is already stopped, keeping doVideo's
     * toggle consistent after onEnd.
     */
    private void pauseVideo() {
        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_play);
            }
        }
        playing = false;
    }

    private void playVideo() {
        if (exMediaPlayer != null) {
            // Passes the full duration, so playback runs from the current position to the end of
            // the video.
            exMediaPlayer.play(mTotalTime);
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_pause);
            }
        }
        playing = true;
    }

    private void doVideo() {
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void seekVideo(int start) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(start, true);
        }
    }

    private void saveVideo(){
        // Output size depends only on the ratio code, not on the source resolution; for the
        // default 9:16 this is 720x1280.
        Size targetSize = formatSize(cropResolution, exportShort);

        final String out = FileUtils.getVideoSavePath(saveDir);
        loadingWithTextDialog= new LoadingWithProgressDialog(this);
        // The progress dialog cannot be dismissed by back press or outside touches; only the
        // export callbacks below close it.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .hasStatusBarShadow(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true).hasShadowBg(false).asCustom(loadingWithTextDialog).show();
        Log.i(TAG, "oldDuration = " + MediaUtils.getVideoDuration(mVideoPath));
        // The exporter receives the preview player as well as the source and output paths.
        CropMp4Export exporter = new CropMp4Export(this, mVideoPath, out, exMediaPlayer, new IExportProgressListener() {
            @Override
            public void onStart(long duration) {
            }

            @Override
            public void onProgress(int progress) {
                Log.i(TAG, "progress = " + progress);
                // Export progress arrives off the UI thread, so dialog updates are posted with
                // runOnUiThread.
                runOnUiThread(() -> loadingWithTextDialog.setProgress(progress));
            }

            @Override
            public void onCancel() {
                runOnUiThread(() -> {
                    Log.i(TAG, "Mp4Export2 onCancel");
                    loadingWithTextDialog.dismiss();
                    // On cancel or failure the partly written output file is deleted so no
                    // truncated video is left in saveDir.
                    FileUtils.deleteFile(out);
                });
            }

            @Override
            public void onSuccess(long totalTime) {
                runOnUiThread(() -> {
                    loadingWithTextDialog.dismiss();
                    Log.i(TAG, "newDuration = " + MediaUtils.getVideoDuration(out));
                    // Hands the finished file to saveAndOpenVideo from the base activity.
                    saveAndOpenVideo(out);
                });
            }

            @Override
            public void onFail(String message) {
                runOnUiThread(() -> {
                    Log.i(TAG, "Mp4Export2 onFail");
                    loadingWithTextDialog.dismiss();
                    FileUtils.deleteFile(out);
                    ToastUtil.showCustomTextCenter("\u4fdd\u5b58\u5931\u8d25");
                });
            }
        });
        // cropRect holds whatever the overlay last reported, mapped through scaleMatrix into video
        // pixels.
        exporter.setCropRect(cropRect);
        exporter.setExportSize(targetSize);

        exporter.start();
    }

    // output size for the chosen aspect ratio, with the short side fixed
    private Size formatSize(int resolution, int shortSize){
        // Integer division runs before the multiplication, so with a short side of 720: 720/9*16 =
        // 1280, 720/3*4 = 960, 720/6*7 = 840; the 16:9 and default 4:3 branches swap the sides so
        // 720 remains the height.
        int w, h;
        switch (resolution) {
            case 1:
                w = shortSize;
                h = shortSize / 9 * 16;
                break;
            case 2:
                w = shortSize / 9 * 16;
                h = shortSize;
                break;
            case 3:
                w = shortSize;
                h = shortSize / 3 * 4;
                break;
            case 4:
                w = shortSize;
                h = shortSize / 6 * 7;
                break;
            case 5:
                w = shortSize;
                h = shortSize;
                break;
            default:
                w = shortSize / 3 * 4;
                h = shortSize;
                break;
        }
        return new Size(w,h);
    }

    /**
     * Returns the path to the caller under "target_path" with RESULT_OK and closes the screen.
     */
    private void setResult(String videoPath) {
        Intent intent = new Intent();
        intent.putExtra("target_path", videoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs the close transition after the activity is finished, for every exit path including
        // cancel.
        AnimUtil.closeActivity(this);
    }

    private void selectTV(TextView tv) {
        // All six ratio buttons are reset to the unselected style first, so exactly one stays
        // highlighted after the call.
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

        tv.setBackground(getResources().getDrawable(R.drawable.shape_ffffff_4, null));
        tv.setTextColor(Color.parseColor("#1E1E23"));

    }





    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel://取消
                finish();
                break;
            case R.id.save_video:
                //保存
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                } else {
                    pauseVideo();
                    // Pauses and returns the strip to the last recorded scroll offsets before the
                    // export starts.
                    mFrameViewLayout.smoothScrollTo(fx, fy);
                    saveVideo();
                }
                break;
            case R.id.iv_play:
                //播放或暂停
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                } else {
                    doVideo();
                }
                break;
            case R.id.iv_restart:
                //重新播放
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                } else {
                    pauseVideo();
                    // Restart stops, jumps to time 0 and plays; exMediaPlayer is only dereferenced
                    // after the path check.
                    exMediaPlayer.seekTo(0L);
                    playVideo();
                }
                break;
            case R.id.preview_choice_video:
                // The picker result comes back through onVideoChosen, which reloads everything
                // through initFunc.
                FunctionUtil.getVideo(this, this::onVideoChosen);
                break;
            case R.id.tv_9_16:
                //9:16
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                } else {
                    // Each ratio button stores its code for formatSize and sets the overlay's
                    // ratio as width over height, so export size and crop shape change together.
                    cropResolution = 1;
                    overlayView.setTargetAspectRatio(9f / 16);
                    selectTV(tv916);
                }
                break;
            case R.id.tv_16_9:
                //16:9
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                } else {
                    cropResolution = 2;
                    overlayView.setTargetAspectRatio(16f / 9);
                    selectTV(tv169);
                }
                break;
            case R.id.tv_1_1:
                //1:1
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                } else {
                    cropResolution = 5;
                    overlayView.setTargetAspectRatio(1f);
                    selectTV(tv11);
                }
                break;
            case R.id.tv_4_3:
                //4:3
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                } else {
                    cropResolution = 6;
                    overlayView.setTargetAspectRatio(4f / 3);
                    selectTV(tv43);
                }
                break;
            case R.id.tv_3_4:
                //3:4
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                } else {
                    cropResolution = 3;
                    overlayView.setTargetAspectRatio(3f / 4);
                    selectTV(tv34);
                }
                break;
            case R.id.tv_6_7:
                //6:7
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                } else {
                    cropResolution = 4;
                    overlayView.setTargetAspectRatio(6f / 7);
                    selectTV(tv67);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDestroy() {
        // Thumbnail creator and player are released and nulled before the base class tears down
        // the activity.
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
