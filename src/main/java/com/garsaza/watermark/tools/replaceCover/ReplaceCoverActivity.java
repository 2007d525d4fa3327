/*
 * Lets the user pick a video, scrub to a frame or load a gallery image, crop it to the video's
 * aspect ratio and export a copy of the video with that crop set as its cover picture. The video
 * source comes in through initFunc, which builds the player, the thumbnail strip and the scroll
 * listener; gallery images come in through selectImage and resetResource. Saving crops the shown
 * drawable to a JPEG and has CoverMp4Exporter write an intermediate MP4. replaceCover then runs an
 * ffmpeg command that attaches the JPEG as the cover art. The flow shares currentTime, imagePath
 * and coverReplaced and must run in that order.
 */
package com.garsaza.watermark.tools.replaceCover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseVideoEditeActivity;
import com.garsaza.watermark.dialog.LoadingWithProgressDialog;
import com.garsaza.watermark.event.pictureSelect.PictureSelectFinishEvent;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.pictureSelect.PictureSelectActivity;
import com.garsaza.watermark.pictureSelect.PictureSelectCallBack;
import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.renderer.genCover.CoverMp4Exporter;
import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonDrawable;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.system.VideoThumbnailCreator;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.tools.replaceCover.surfaceVideoView.GestureCropSurfaceView;
import com.garsaza.watermark.tools.replaceCover.surfaceVideoView.OverlaySurfaceView;
import com.garsaza.watermark.tools.replaceCover.surfaceVideoView.UCropSurfaceView;
import com.garsaza.watermark.tools.utils.UBitmapDrawable;
import com.garsaza.watermark.tools.utils.callback.BitmapCropMessageCallback;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.ApplyPermissionUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.utils.permission.ZPermission;
import com.garsaza.watermark.utils.view.DialogUtils;
import com.garsaza.watermark.widget.videoseek.FrameView;
import com.garsaza.watermark.widget.videoseek.OnSeekBarScrollChangeListener;
import com.garsaza.watermark.widget.videoseek.SeekContentHorizontalScrollView;
import com.lxj.xpopup.XPopup;
import com.media.MediaHelper;
import com.media.MediaListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReplaceCoverActivity extends BaseVideoEditeActivity {
    private static final String TAG = "ReplaceCoverActivity";
    private ApplyPermissionUtil applyPermissionUtil;
    /**
     * UI play/pause flag that doVideo toggles on; pauseVideo and playVideo set it even when there
     * is no player.
     */
    private boolean playing;
    private EXMediaPlayer exMediaPlayer;
    private SurfaceView contentSV;
    private FrameView mFrameView;
    private SeekContentHorizontalScrollView mFrameViewLayout;
    /**
     * Current seek position, in the same unit as mTotalTime; derived from the strip's scroll
     * offset and used for seeking, the time label and the initial scroll.
     */
    private long currentTime;
    private String saveDir;
    private VideoThumbnailCreator videoThumbnailCreator;
    private View choiceVideoView;
    private String mVideoPath;
    private int videoHeight;
    private int videoWidth;
    /**
     * Guards the one-time restore of the strip to currentTime in onCoverPresent.
     */
    private boolean isFirst = true;
    private LoadingWithProgressDialog loadingWithTextDialog;
    private long mTotalTime;
    private TextView tvTime;
    private TextView totalDuration;
    /**
     * Last scroll offset reported by the strip; saving scrolls back to it before cropping.
     */
    private int fx;
    private int fy;
    private UCropSurfaceView coverView;
    private ImageView ivPlay;
    /**
     * Path of the gallery image currently in the crop view, or null when the live video frame is
     * shown; replaceCover exits early on null.
     */
    private String imagePath;
    private View mCancel;
    private View mAlbumTv;
    private View mSaveImage;
    private View mIvPlay;
    private View mIvRestart;
    private GestureCropSurfaceView mGestureCropVideoView;
    private OverlaySurfaceView mOverlayView;
    /**
     * Result flag of replaceCover; reset to false at the start of each call and set true only by
     * its onSuccess callback.
     */
    private boolean coverReplaced;

    /**
     * Both mIvPlay and ivPlay are looked up from R.id.iv_play, so they refer to the same view;
     * every listener forwards to onViewClicked, which dispatches on the view id.
     */
    private void bindView(Activity view) {
        contentSV = view.findViewById(R.id.content_sv);
        mFrameView = view.findViewById(R.id.frame_view);
        mFrameViewLayout = view.findViewById(R.id.frame_view_layout);
        tvTime = view.findViewById(R.id.current_time);
        totalDuration = view.findViewById(R.id.total_duration);
        choiceVideoView = view.findViewById(R.id.preview_choice_video);
        coverView = view.findViewById(R.id.cover_view);
        ivPlay = view.findViewById(R.id.iv_play);
        mSaveImage = view.findViewById(R.id.save_image);
        mCancel = view.findViewById(R.id.cancel);
        mAlbumTv = view.findViewById(R.id.album_tv);
        mIvPlay = view.findViewById(R.id.iv_play);
        mIvRestart = view.findViewById(R.id.iv_restart);
        mSaveImage.setOnClickListener(v -> onViewClicked(v));
        mCancel.setOnClickListener(v -> onViewClicked(v));
        mAlbumTv.setOnClickListener(v -> onViewClicked(v));
        mIvPlay.setOnClickListener(v -> onViewClicked(v));
        mIvRestart.setOnClickListener(v -> onViewClicked(v));
        choiceVideoView.setOnClickListener(v -> onViewClicked(v));
    }


    /**
     * Chooses the action from the playing flag rather than asking the player, so the flag must be
     * kept in step by pauseVideo and playVideo.
     */
    private void doVideo() {
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void ffmpegTest(String videoPath, String savePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = MediaHelper.replaceCover(videoPath, savePath);
                Log.i(TAG, "replaceCover ret = " + ret + " savePath = " + savePath);
            }
        }).start();
    }

    private void ffmpegReplace(String targetPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "replaceCover 000");
                String copyPath = FileUtils.getVideoSavePath(saveDir);
                FileUtils.copyFile(mVideoPath, copyPath);
                replaceCover(copyPath, imagePath, targetPath);
                Log.i(TAG, "replaceCover 111");
                if (FileUtils.isFileExists(targetPath)) {
                    Log.i(TAG, "replaceCover success");
                } else {
                    Log.i(TAG, "replaceCover fail");
                }
            }
        }).start();
    }

    /**
     * Entry point once a video path is chosen. A missing file closes the screen. Any earlier
     * player and thumbnail creator are released first, so a second pick replaces the first
     * cleanly.
     */
    private void initFunc(String path) {

        if (FileUtils.isFileExists(path)) {
            mVideoPath = path;
        } else {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        }

        if (exMediaPlayer != null) {
            pauseVideo();
            exMediaPlayer.release();
        }
        if (videoThumbnailCreator != null) {
            videoThumbnailCreator.release();
        }
        try {
            // Player callbacks touch views only through posts to the main thread, because they may
            // arrive on the player's own thread.
            exMediaPlayer = new EXMediaPlayer(path, contentSV, path, new EXMediaPlayer.PlayListener() {
                @Override
                public void onInit() {
                    Log.i(TAG, "mCommonDrawable onEnvInitialized");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            mOverlayView.setAutoMode(false);
                            mOverlayView.setInitStatus(false);
                            // The float casts keep the ratio fractional: 1920 by 1080 gives about
                            // 1.778, where integer division would give 1.
                            mGestureCropVideoView.setTargetAspectRatio((float) videoWidth / (float) videoHeight);
                            mGestureCropVideoView.setDrawable(exMediaPlayer.getDrawable());
                            mOverlayView.requestLayout();
                            mGestureCropVideoView.requestLayout();

                        }
                    });
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onPrepared() {
                    // Hides the video picker overlay once playback is ready.
                    runOnUiThread(() -> choiceVideoView.setVisibility(View.GONE));

                }

                @Override
                public void onEnd() {

                    // At the end of playback, pauses so the play icon and flag reset, then rewinds
                    // the strip to the start.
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
                public void onProgress(int progress) {
                    mFrameViewLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFrameViewLayout != null) {
                                // Converts playback progress into a scroll offset with the strip's
                                // pixels-per-unit factor, the inverse of the conversion in
                                // onScrollChanged.
                                mFrameViewLayout.scrollTo((int) (progress * mFrameView.getMsLength()), 0);
                            }
                        }
                    });

                }

                @Override
                public void onFrame(Rect drawBounds) {
                    runOnUiThread(() -> {
                        // Keeps the crop view's draw area in step with where the player draws each
                        // frame.
                        mGestureCropVideoView.setDrawBounds(drawBounds);
                    });
                }
            });
        } catch (IllegalStateException e) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            exMediaPlayer = null;
            finish();
            return;
        }
        // prepare must come first; width, height and duration are read only after it and feed the
        // aspect ratio, the exported bitmap size and the seek range.
        exMediaPlayer.prepare();
        videoWidth = exMediaPlayer.getVideoWidth();
        videoHeight = exMediaPlayer.getVideoHeight();
        mTotalTime = exMediaPlayer.getDuration();
        totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));
        mFrameViewLayout.setCanFling(true);
        mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {
            @Override
            public void onScrollChanged(int x, int y, int fullWidth, int halfWidth, boolean isDragging) {
                fx = x;
                fy = y;
                // Offset divided by pixels per unit: with getMsLength 0.05 and x 300, currentTime
                // is 6000, then clamped into 0 to mTotalTime.
                currentTime = (long) ((x * 1.0f / mFrameView.getMsLength()));
                if (exMediaPlayer != null) {
                    currentTime = Math.min(Math.max(currentTime, 0), mTotalTime);
                    // Seeks only while paused, so scrolling driven by onProgress during playback
                    // does not seek back into the player.
                    if (!exMediaPlayer.isPlaying()) exMediaPlayer.seekTo(currentTime);

                    // Scrubbing while a gallery image is shown switches the crop view back to the
                    // live video frame.
                    if (!(mGestureCropVideoView.getDrawable() instanceof CommonDrawable)) {
                        resetResource(null);
                    }

                    mGestureCropVideoView.seekTo(currentTime);
                    tvTime.setText(TimeUtil.secToTime(currentTime));
                }
            }

            @Override
            public void onTouchStart() {
                pauseVideo();
            }
        });
        // Builds the thumbnail strip for the same file, passing 48 dp converted to pixels.
        videoThumbnailCreator = new VideoThumbnailCreator(mVideoPath, UIUtil.dip2px(this, 48.0), new VideoThumbnailCreator.ThumbnailListener() {
            @Override
            public void onEnvInitialized(VideoThumbnailCreator creator) {
                creator.postThumbnail(1000);
            }

            @Override
            public void onCoverCompleted(List<CoverImageInfo> pool) {

            }

            @Override
            public void onCoverPresent(List<CoverImageInfo> pool) {
                if (mFrameView == null) return;
                mFrameView.setTotalTime(mTotalTime, pool);
                // After thumbnails first appear, scrolls the strip to a nonzero currentTime once,
                // then clears isFirst so later thumbnail batches do not scroll it again.
                if (currentTime != 0L && isFirst) {
                    isFirst = false;

                    mFrameViewLayout.post(() -> {
                        if (mFrameViewLayout != null) {
                            mFrameViewLayout.scrollTo((int) (currentTime * mFrameView.getMsLength()), 0);
                        }
                    });
                }
            }

            @Override
            public void onFail() {
            }
        });

        // These views are wired only after the player exists, because initHandler needs the
        // player's looper.
        mGestureCropVideoView = coverView.getCropVideoView();
        mOverlayView = coverView.getOverlayView();
        mGestureCropVideoView.initHandler(exMediaPlayer.getLooper());
        processOptions();
        mGestureCropVideoView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Every action except cancel and the video picker first requires a loaded video and shows a
     * tip otherwise.
     */
    void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.save_image: {
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                // Scrolls back to the last recorded offset so the crop uses the frame that was on
                // screen when the user tapped save.
                mFrameViewLayout.smoothScrollTo(fx, fy);

                // A null save path ends the save with an error toast, before any cropping or
                // export.
                String savePath = FileUtils.getVideoSavePath(saveDir);
                if (savePath != null) {
                    Log.i(TAG, "mVideoPath = " + mVideoPath + " savePath = " + savePath);

                    // The callback receives the crop rectangle in the drawable's coordinates.
                    mGestureCropVideoView.cropImage(new BitmapCropMessageCallback() {
                        @Override
                        public void onBitmapCropMessage(float left, float top, float width, float height) {

                            // The cover is always the video's own size; the cropped source
                            // rectangle is stretched to fill it.
                            Bitmap outBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(outBitmap);
                            // A gallery image is cropped straight from its bitmap. A video frame
                            // is first drawn at full video size into a scratch bitmap, then
                            // cropped. The casts truncate: left 10.7 and width 100.6 give a source
                            // from 10 to 111.
                            if (mGestureCropVideoView.getDrawable() instanceof UBitmapDrawable) {
                                canvas.drawBitmap(((UBitmapDrawable) mGestureCropVideoView.getDrawable()).getBitmap(), new Rect((int) left, (int) top, (int) (left + width), (int) (top + height)), new Rect(0, 0, videoWidth, videoHeight), null);
                            } else if (mGestureCropVideoView.getDrawable() instanceof CommonDrawable) {

                                Bitmap inBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                                Canvas inCanvas = new Canvas(inBitmap);
                                CommonDrawable commonDrawable = ((CommonDrawable) mGestureCropVideoView.getDrawable());
                                commonDrawable.setBounds(new Rect(0, 0, videoWidth, videoHeight));
                                commonDrawable.draw(inCanvas);
                                canvas.drawBitmap(inBitmap, new Rect((int) left, (int) top, (int) (left + width), (int) (top + height)), new Rect(0, 0, videoWidth, videoHeight), null);
                            }

                            // The crop is written as a JPEG that replaceCover later attaches as
                            // the cover stream.
                            String coverSavePath = FileUtils.getImageSavePath(saveDir);
                            FileUtils.saveJPEG(outBitmap, coverSavePath);

                            // The progress dialog cannot be closed by the back key or an outside
                            // touch, so the export cannot be left behind by the UI.
                            loadingWithTextDialog = new LoadingWithProgressDialog(ReplaceCoverActivity.this);
                            new XPopup.Builder(ReplaceCoverActivity.this).dismissOnBackPressed(false)
                                    .hasStatusBarShadow(false).dismissOnTouchOutside(false).autoOpenSoftInput(false)
                                    .isDestroyOnDismiss(true) //销毁对象
                                    .hasShadowBg(false).asCustom(loadingWithTextDialog).show();


                            // Writes an intermediate MP4 to savePath, using the player and the
                            // cropped bitmap; the callbacks below run off the main thread and post
                            // to it.
                            new CoverMp4Exporter(ReplaceCoverActivity.this, mVideoPath, savePath, exMediaPlayer, outBitmap, new IExportProgressListener() {
                                @Override
                                public void onStart(long startTime) {
                                }

                                /**
                                 * 返回进度
                                 *
                                 * @param current
                                 */
                                @Override
                                public void onProgress(int current) {
                                    Log.d(TAG, "progress = " + current);
                                    runOnUiThread(() -> loadingWithTextDialog.setProgress(current));

                                }

                                @Override
                                public void onSuccess(long endTime) {
                                    // On success, replaceCover adds the JPEG to the intermediate
                                    // file and writes a fresh output path.
                                    runOnUiThread(() -> {
                                        loadingWithTextDialog.dismiss();
                                        Log.i(TAG, "success ");

                                        String copyPath = FileUtils.getVideoSavePath(saveDir);

                                        Log.i(TAG, "success savePath = " + savePath);
                                        Log.i(TAG, "success coverPath = " + coverSavePath);

                                        // The final file is copyPath. The intermediate video and
                                        // the JPEG are deleted after replaceCover succeeds, and
                                        // only copyPath is passed on.
                                        replaceCover(savePath, coverSavePath, copyPath);
                                        // coverReplaced is read straight after replaceCover. When
                                        // it is false, all three files are removed and a failure
                                        // toast is shown.
                                        if (!coverReplaced) {
                                            FileUtils.deleteFile(copyPath);
                                            FileUtils.deleteFile(savePath);
                                            FileUtils.deleteFile(coverSavePath);
                                            ToastUtil.showCustomTextCenter("导出失败");
                                            return;
                                        }
                                        FileUtils.deleteFile(savePath);
                                        FileUtils.deleteFile(coverSavePath);
                                        Log.i(TAG, "outPath = " + copyPath);
                                        saveAndOpenVideo(copyPath);
                                    });
                                }

                                /**
                                 * 失败 返回失败内容
                                 *
                                 * @param msg
                                 */
                                @Override
                                public void onFail(String msg) {
                                    // Export failure removes only the intermediate video; the JPEG
                                    // written earlier stays on disk.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i(TAG, "CoverMp4Exporter onFail");
                                            loadingWithTextDialog.dismiss();
                                            FileUtils.deleteFile(savePath);
                                            ToastUtil.showCustomTextCenter("导出失败");
                                        }
                                    });
                                }


                                @Override
                                public void onCancel() {
                                    // Cancel dismisses the dialog and removes the intermediate
                                    // video without showing a toast.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i(TAG, "CoverMp4Exporter onCancel");
                                            loadingWithTextDialog.dismiss();
                                            FileUtils.deleteFile(savePath);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                } else {
                    ToastUtil.showCustomTextCenter(getString(R.string.message_select_video_error));
                }

                break;
            }
            case R.id.cancel:
                pauseVideo();
                finish();
                break;
            // Opens the image picker directly when image read access is already granted; otherwise
            // it shows an explanation through ApplyPermissionUtil and requests access first.
            case R.id.album_tv:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                ZPermission permission = ZPermission.create(this);
                if (permission.isGranted("READ_IMAGES_STORAGE")) {
                    selectImage();
                } else {
                    applyPermissionUtil = new ApplyPermissionUtil(this,
                            getString(R.string.text_read_image_permission),
                            getString(R.string.text_read_images_tips));
                    ZPermission.create(BaseApplication.instance, "READ_IMAGES_STORAGE")
                            .callback(new ZPermission.FullCallback() {
                                @Override
                                public void onGranted(List<String> grantedList) {
                                    applyPermissionUtil.dismissDialog();
                                    selectImage();
                                }

                                @Override
                                public void onDenied(List<String> deniedList, List<String> deniedForeverList) {
                                    applyPermissionUtil.dismissDialog();
                                    // A dialog pointing to storage permission settings appears
                                    // only when the denied list is non-empty.
                                    if (deniedList.size() > 0) {
                                        DialogUtils.showStoragePermissionDialog(ReplaceCoverActivity.this, "无法打开本地图库");
                                    }
                                }
                            }).request();
                }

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
                pauseVideo();
                // Restart pauses, seeks the player to 0 and plays, without scrolling the strip
                // itself.
                exMediaPlayer.seekTo(0);
                playVideo();
                break;
            case R.id.preview_choice_video:
                // The chosen path is handed to initFunc, which may run more than once per screen.
                FunctionUtil.getVideo(this, this::initFunc);


                break;
        }
    }

    /**
     * The stop call and icon change happen only while the player reports playing, but the flag is
     * cleared in all cases.
     */
    private void pauseVideo() {

        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();
            if (ivPlay != null) ivPlay.setImageResource(R.mipmap.icon_play);
        }
        playing = false;
    }

    /**
     * Plays up to the full duration and sets the flag even when no player exists.
     */
    private void playVideo() {
        if (exMediaPlayer != null) {

            exMediaPlayer.play(mTotalTime);
            if (ivPlay != null) ivPlay.setImageResource(R.mipmap.icon_pause);
        }

        playing = true;
    }

    /**
     * Styles the crop overlay: an accent border 1 px wide, a draggable frame, no grid lines, and a
     * grid stroke of 1 dp in case the grid is shown.
     */
    private void processOptions() {
        mOverlayView.setDimmedBorderColor(getResources().getColor(R.color.color_fe7122));
        mOverlayView.setDimmedStrokeWidth(1);
        mOverlayView.setDragFrame(true);
        mOverlayView.setShowCropGrid(false);
        mOverlayView.setCropGridStrokeWidth(UIUtil.dip2px(this, 1.0));
    }

    /**
     * Writes into savePath a copy of videoPath with imagePath attached as cover art. A null image
     * leaves coverReplaced false and runs nothing.
     */
    private void replaceCover(String videoPath, String imagePath, String savePath) {
        coverReplaced = false;
        if (imagePath == null) {
            Log.e(TAG, "imagePath is null");
            return;
        }

        String ffmpeg = "ffmpeg";
        String cmd;
        // The image is mapped in as stream 0 before the video's streams. Streams are copied
        // without re-encoding, stream 0 is marked as the attached picture, and -y overwrites the
        // output.
        cmd = String.format("%s -i %s -i %s -map 1 -map 0 -c copy -disposition:0 attached_pic -y %s", ffmpeg, videoPath, imagePath, savePath);
        Log.d("mergemp4_cmd:", cmd);
        // The command is split on runs of spaces and tabs, so each path must be free of them to
        // stay a single argument.
        MediaHelper.run(cmd.split("[ \\t]+"), new MediaListener() {
            @Override
            public void onSuccess() {
                coverReplaced = true;
            }

            @Override
            public void onFail(String error) {

            }

            @Override
            public void onProgress(long current) {

            }
        });

    }

    /**
     * Points the crop view at a gallery image, or at the live video when the path is not an
     * existing file, and records the path in imagePath for saving.
     */
    private void resetResource(String imagePath) {
        this.imagePath = imagePath;
        coverView.resetCropImageView();
        Drawable drawable = mGestureCropVideoView.getDrawable();
        // A previous gallery bitmap is recycled before it is dropped; the player's drawable is
        // left alone.
        if (drawable instanceof UBitmapDrawable) {
            ((UBitmapDrawable) drawable).getBitmap().recycle();
        }

        // The crop and overlay fields are read again from coverView after the reset, then get the
        // same draw bounds, translucent surface and player looper as in initFunc.
        mGestureCropVideoView = coverView.getCropVideoView();

        mGestureCropVideoView.setDrawBounds(exMediaPlayer.getDrawBounds());
        mGestureCropVideoView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mOverlayView = coverView.getOverlayView();

        mGestureCropVideoView.initHandler(exMediaPlayer.getLooper());
        if (FileUtils.isFileExists(imagePath)) {
            UBitmapDrawable ucropDrawable = UBitmapDrawable.createFromPath(imagePath);
            mGestureCropVideoView.setTargetAspectRatio((float) videoWidth / (float) videoHeight);
            mGestureCropVideoView.setDrawable(ucropDrawable);
        } else {
            mGestureCropVideoView.setTargetAspectRatio((float) videoWidth / (float) videoHeight);
            mGestureCropVideoView.setDrawable(exMediaPlayer.getDrawable());

        }
    }


    /**
     * The picker result comes back through a static callback set just after launch;
     * PictureSelectActivity itself is not waited on.
     */
    private void selectImage() {
        Intent intent = new Intent(this, PictureSelectActivity.class);
        intent.putExtra("target_dir", KeepFileLocalManager.getInstance().findCommonImageDir());
        intent.putExtra("is_gif", false);//不选择gif
        intent.putExtra("is_webp", false);//不选择webp
        startActivity(intent);
        PictureSelectCallBack.setListener(new PictureSelectCallBack.OnSelectPictureListener() {
            @Override
            public void onSelect(String savePath, Activity pickerActivity) {
                // Posts the finish event, loads the picked image into the crop view and seeks it
                // to the current strip position.
                EventBus.getDefault().post(new PictureSelectFinishEvent());
                resetResource(savePath);
                mGestureCropVideoView.seekTo(currentTime);
            }
        });
    }

    private void setResult(String videoSavePath) {
        Intent intent = new Intent();
        intent.putExtra("target_path", videoSavePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Plays the close animation on every finish, including the early exits in initFunc.
     */
    @Override
    public void finish() {
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_change_cover;
    }

    @Override
    public final void initView2() {

    }

    /**
     * Binds views and sets up the bars: on notch screens the status bar keeps the main colour and
     * fits system windows; elsewhere it is made transparent and hidden.
     */
    @Override
    public final void initData() {
        super.initData();
        bindView(this);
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
        // Target directory passed by the caller; every save path and the copy path are built from
        // it.
        saveDir = getIntent().getStringExtra("target_dir");
    }

    /**
     * The thumbnail creator and player are released and nulled before the base class tears down.
     */
    @Override
    public final void onDestroy() {
        if (videoThumbnailCreator != null) {
            videoThumbnailCreator.release();
            videoThumbnailCreator = null;
        }
        if (exMediaPlayer != null) {
            exMediaPlayer.release();
            exMediaPlayer=null;
        }
        super.onDestroy();
    }
}
