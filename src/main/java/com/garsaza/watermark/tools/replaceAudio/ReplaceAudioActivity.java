/*
 * Lets the user pick a video, preview it on a SurfaceView with a scrollable thumbnail strip acting
 * as the seek bar, choose a replacement audio file, and export an MP4 that pairs the video with
 * that audio. Tapping the choice overlay runs initFunc, which builds the EXMediaPlayer and
 * VideoThumbnailCreator and links strip scrolling to seeking. The music button checks permission
 * and opens MarkAudioSelectActivity, whose callback swaps the player's audio and stores audioPath.
 * Save then runs Mp4Export3 behind a progress dialog. mVideoPath and audioPath gate the buttons,
 * so a video must be chosen before play, restart, music selection or save do anything.
 */
package com.garsaza.watermark.tools.replaceAudio;

import android.app.Activity;
import android.content.Intent;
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
import com.garsaza.watermark.pictureSelect.AudioSelectCallBack;
import com.garsaza.watermark.pictureSelect.MarkAudioSelectActivity;
import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.renderer.export.Mp4Export3;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.system.VideoThumbnailCreator;
import com.garsaza.watermark.tools.FunctionUtil;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReplaceAudioActivity extends BaseVideoEditeActivity {
    /**
     * Log tag for the export progress and result messages.
     */
    private static final String TAG = "CaptureActivity";
    private LoadingWithProgressDialog loadingWithTextDialog;

    private ImageView ivPlay;
    private TextView tvTime;
    private TextView totalDuration;
    private View choiceVideoView;
    private TextView audioNameTv;
    private View mSaveAudio, mCancel, mIvPlay, mIvRestart, mSelectMusic, mPlayIcon;

    private FrameView mFrameView;
    /**
     * Duration read from the player; the upper bound when clamping currentTime and the argument
     * passed to play().
     */
    private long mTotalTime;
    private SurfaceView contentSV;
    private SeekContentHorizontalScrollView mFrameViewLayout;
    /**
     * audioPath stays empty until the picker callback sets it, which blocks saving; saveDir comes
     * from the "target_dir" intent extra and feeds the export path.
     */
    private String audioPath, saveDir;
    private EXMediaPlayer exMediaPlayer;

    private int videoWidth, videoHeight;
    private String mVideoPath;

    /**
     * Last strip scroll position, re-applied with smoothScrollTo just before exporting.
     */
    private int scrollX, scrollY;
    private VideoThumbnailCreator videoThumbnailCreator;
    /**
     * Lets the thumbnail callback restore the saved scroll position only on its first delivery.
     */
    private boolean isFirst = true;

    /**
     * Playhead time derived from the strip's scrollX and clamped to 0..mTotalTime.
     */
    private long currentTime;
    /**
     * Tracks play or pause as the UI sees it; doVideo toggles on this flag rather than asking the
     * player.
     */
    private boolean playing;
    private ApplyPermissionUtil applyPermissionUtil;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_replace_audio;
    }

    @Override
    public final void initView2() {

    }

    @Override
    public final void initData() {
        super.initData();
        bindView(this);

        // Notch screens get a status bar tinted with the main colour and fitted to system windows;
        // other screens get a transparent bar with the status bar hidden.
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
        Intent intent = getIntent();
        // May be null if the caller omitted the extra; it is passed unchanged to
        // FileUtils.getVideoSavePath.
        saveDir = intent.getStringExtra("target_dir");
    }

    private void bindView(Activity activity) {
        contentSV = activity.findViewById(R.id.content_sv);
        mFrameView = activity.findViewById(R.id.frame_view);
        mFrameViewLayout = activity.findViewById(R.id.frame_view_layout);
        tvTime = activity.findViewById(R.id.current_time);
        totalDuration = activity.findViewById(R.id.total_duration);
        choiceVideoView = activity.findViewById(R.id.preview_choice_video);
        // ivPlay and mIvPlay both bind R.id.iv_play; ivPlay is the reference whose icon pauseVideo
        // and playVideo swap.
        ivPlay = activity.findViewById(R.id.iv_play);
        audioNameTv = activity.findViewById(R.id.audio_name_tv);
        mSaveAudio = activity.findViewById(R.id.save_audio);
        mCancel = activity.findViewById(R.id.cancel);
        mIvPlay = activity.findViewById(R.id.iv_play);
        mIvRestart = activity.findViewById(R.id.iv_restart);
        mSelectMusic = activity.findViewById(R.id.select_music);
        mPlayIcon = activity.findViewById(R.id.play_icon);

        // Every button routes to onViewClicked, which switches on the view id.
        mSaveAudio.setOnClickListener(view -> onViewClicked(view));
        mCancel.setOnClickListener(view -> onViewClicked(view));
        mIvPlay.setOnClickListener(view -> onViewClicked(view));
        mIvRestart.setOnClickListener(view -> onViewClicked(view));
        mSelectMusic.setOnClickListener(view -> onViewClicked(view));
        mPlayIcon.setOnClickListener(view -> onViewClicked(view));
        choiceVideoView.setOnClickListener(view -> onViewClicked(view));
    }

    private void doVideo() {
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * Player callbacks push their UI work to the main thread through runOnUiThread or View.post.
     */
    private EXMediaPlayer.PlayListener playListener = new EXMediaPlayer.PlayListener() {

        @Override
        public void onPrepared() {
            // Hides the "choose video" overlay once the player is ready.
            runOnUiThread(() -> choiceVideoView.setVisibility(View.GONE));
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onEnd() {
            // At the end of playback this resets the play icon and the flag, then rewinds the
            // strip to the start.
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

        @Override
        public void onProgress(int msCount) {
            // Keeps the strip following playback: pixels = msCount × getMsLength(), e.g. 2000 ×
            // 0.05 gives scrollX 100.
            mFrameViewLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mFrameViewLayout != null) {
                        mFrameViewLayout.scrollTo((int) (msCount * mFrameView.getMsLength()), 0);
                    }
                }
            });
        }
    };

    /**
     * 获取到视频文件路径后的处理
     */
    private void initFunc(String videoPath) {
        // A missing file is reported and closes the activity instead of leaving an empty editor.
        if (!FileUtils.isFileExists(videoPath)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        }
        mVideoPath = videoPath;
        // Releases the previous player and thumbnail creator before rebuilding, so choosing
        // another video does not leave two decoders on the same surface.
        if (exMediaPlayer != null) {
            pauseVideo();
            exMediaPlayer.release();
        }
        if (videoThumbnailCreator != null) {
            videoThumbnailCreator.release();
        }
        // Treats a player that fails to construct like an unreadable file: toast, clear the field,
        // close.
        try {
            exMediaPlayer = new EXMediaPlayer(mVideoPath, contentSV, videoPath, playListener);
        } catch (IllegalStateException e) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            exMediaPlayer = null;
            finish();
            return;
        }
        // prepare() runs before width, height and duration are read from the player.
        exMediaPlayer.prepare();
        videoWidth = exMediaPlayer.getVideoWidth();
        videoHeight = exMediaPlayer.getVideoHeight();
        mTotalTime = exMediaPlayer.getDuration();
        // Prefixed with "/" so it reads as the total after the current-time label.
        totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));
        mFrameViewLayout.setCanFling(true);
        mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldl, int oldt,
                                        boolean isTouched) {
                ReplaceAudioActivity.this.scrollX = scrollX;
                ReplaceAudioActivity.this.scrollY = scrollY;
                // Inverse of the onProgress mapping: time = scrollX / getMsLength(), e.g. scrollX
                // 300 at 0.1 gives 3000.
                currentTime = (long) (scrollX * 1.0f / mFrameView.getMsLength());
                if (exMediaPlayer != null) {
                    // Clamping absorbs overscroll or fling positions below zero or past the end.
                    currentTime = Math.min(Math.max(currentTime, 0), mTotalTime);
                    tvTime.setText(TimeUtil.secToTime(currentTime));
                    // Seeking only while the player is stopped keeps scrolls made during playback
                    // from issuing seeks.
                    if (!exMediaPlayer.isPlaying()) {
                        exMediaPlayer.seekTo(currentTime);
                    }
                }
            }

            @Override
            public void onTouchStart() {
                pauseVideo();
            }
        });
        // Thumbnails are generated for the strip at a height of 48dp converted to pixels.
        videoThumbnailCreator = new VideoThumbnailCreator(mVideoPath, UIUtil.dip2px(ReplaceAudioActivity.this, 48), new VideoThumbnailCreator.ThumbnailListener() {
            @Override
            public void onEnvInitialized(VideoThumbnailCreator creator) {
                creator.postThumbnail((long) (1000));
            }

            @Override
            public void onCoverPresent(List<CoverImageInfo> res) {
                // The callback can arrive after the views are gone, so it does nothing then.
                if (mFrameView == null) {
                    return;
                }
                mFrameView.setTotalTime(mTotalTime, res);
                // If a nonzero position was already set when thumbnails first arrive, the strip is
                // scrolled back to it after it takes its new length from setTotalTime; posting
                // delays the scroll until after that update.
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
            public void onCoverCompleted(List<CoverImageInfo> res) {
            }

            @Override
            public void onFail() {
            }
        });
    }


    /**
     * Every action except cancel and choosing a video requires mVideoPath, and each shows the same
     * "add video" tip when it is empty.
     */
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.save_audio:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                if (TextUtils.isEmpty(audioPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_audio));
                    return;
                }
                // Pauses playback and re-applies the remembered scroll before the export starts.
                pauseVideo();
                mFrameViewLayout.smoothScrollTo(scrollX, scrollY);
                replaceAudio();
                break;
            case R.id.cancel:
                pauseVideo();
                finish();
                break;
            case R.id.iv_play:
            case R.id.play_icon:
                //视频播放、暂停
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                doVideo();
                break;
            case R.id.iv_restart:
                //重新播放视频
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                // Restart is pause, seek to zero, then play, so the icon and the flag stay
                // consistent.
                pauseVideo();
                exMediaPlayer.seekTo(0);
                playVideo();
                break;
            case R.id.select_music:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                selectAudio();
                break;
            case R.id.preview_choice_video:
                // Last case, so no break is needed; the chosen path goes to initFunc.
                FunctionUtil.getVideo(ReplaceAudioActivity.this, v -> initFunc(v));
        }
    }

    /**
     * Stops only a player that is actually playing, but clears the flag in every case.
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

    /**
     * Sets the flag and the pause icon; play() receives the full duration.
     */
    private void playVideo() {
        if (exMediaPlayer != null) {
            exMediaPlayer.play(mTotalTime);
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_pause);
            }
        }
        playing = true;
    }

    /**
     * 替换音频
     */
    private void replaceAudio() {
        // Save already checks audioPath, so this branch is reached only when replaceAudio is
        // called without a chosen track.
        if (TextUtils.isEmpty(audioPath)) {
            finish();
            return;
        }
        // Output location inside the caller's target directory; cancel and failure delete it.
        String exportPath = FileUtils.getVideoSavePath(saveDir);
        loadingWithTextDialog = new LoadingWithProgressDialog(this);
        XPopup.Builder builder = new XPopup.Builder(this);
        // Back press and outside touches cannot close the dialog, so only the export callbacks
        // below dismiss it.
        builder.dismissOnBackPressed(false)
                .hasStatusBarShadow(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(loadingWithTextDialog)
                .show();
        // Mp4Export3 writes the selected video with audioPath as its sound to exportPath; start()
        // begins the export.
        new Mp4Export3(this, mVideoPath, audioPath, exportPath, new IExportProgressListener() {
            @Override
            public void onStart(long totalTime) {
            }

            @Override
            public void onProgress(int progress) {
                Log.i(TAG, "progress = " + progress);
                // Progress reaches the dialog on the UI thread.
                runOnUiThread(() -> {
                    loadingWithTextDialog.setProgress(progress);
                });
            }

            @Override
            public void onSuccess(long totalTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingWithTextDialog.dismiss();
                        // saveAndOpenVideo comes from BaseVideoEditeActivity and receives the
                        // finished file.
                        saveAndOpenVideo(exportPath);
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "Mp4Export2 onCancel");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingWithTextDialog.dismiss();
                        // Cancel removes the partial output without any message.
                        FileUtils.deleteFile(exportPath);
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                Log.i(TAG, "Mp4Export2 onFail");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingWithTextDialog.dismiss();
                        // Failure removes the partial output and shows an "export failed" toast.
                        FileUtils.deleteFile(exportPath);
                        ToastUtil.showCustomTextCenter("导出失败");
                    }
                });
            }
        }).start();
    }

    private void seekVideo(int seekTime) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(seekTime, true);
        }
    }

    private void selectAudio() {
        // With the permission already granted the picker opens at once; otherwise an explanation
        // dialog is shown while the request runs.
        if (ZPermission.create(this).isGranted("READ_AUDIO_STORAGE")) {
            selectLocalAudio();
        } else {
            applyPermissionUtil = new ApplyPermissionUtil(this, getString(R.string.text_read_audio_permission), getString(R.string.text_read_audio_tips));
            ZPermission.create(BaseApplication.instance, "READ_AUDIO_STORAGE")
                    .callback(new ZPermission.FullCallback() {
                        @Override
                        public void onGranted(List<String> granted) {
                            // Both outcomes close the explanation dialog first.
                            applyPermissionUtil.dismissDialog();
                            selectLocalAudio();
                        }

                        @Override
                        public void onDenied(List<String> deniedForever, List<String> denied) {
                            applyPermissionUtil.dismissDialog();
                            // Only permanent denial shows the settings dialog; an ordinary denial
                            // just returns.
                            if (deniedForever.size() > 0) {
                                DialogUtils.showStoragePermissionDialog(ReplaceAudioActivity.this, getString(R.string.message_read_video_error));
                            }
                        }
                    })
                    .request();
        }

    }


    @Override
    public void finish() {
        // Closing animation applied after the base finish.
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public final void onDestroy() {
        // Release order is the thumbnail creator, then the player; the nulled fields make later
        // button actions skip player calls.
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

    private void selectLocalAudio() {
        Intent intent = new Intent(ReplaceAudioActivity.this, MarkAudioSelectActivity.class);
        startActivity(intent);
        // The picker result comes back through the static AudioSelectCallBack listener, registered
        // right after launching the picker.
        AudioSelectCallBack.setListener(new AudioSelectCallBack.OnSelectAudioListener() {
            @Override
            public void onSelect(String targetAudioPath) {
                // Swaps the preview player's audio, shows the file name and stores the path that
                // save requires, then posts PictureSelectFinishEvent on the default EventBus.
                exMediaPlayer.replaceAudio(targetAudioPath);
                audioNameTv.setText(FileUtils.getFileAllName(targetAudioPath));
                ReplaceAudioActivity.this.audioPath = targetAudioPath;
                EventBus.getDefault().post(new PictureSelectFinishEvent());
            }
        });
    }

}
