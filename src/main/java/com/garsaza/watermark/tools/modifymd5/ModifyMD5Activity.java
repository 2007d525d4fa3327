/*
 * Screen where the user picks a video, previews it against a scrollable thumbnail timeline, sees
 * the MD5 of the chosen file and of a modified copy, and saves that copy. Choosing a video runs
 * initFunc, which releases any previous player and thumbnail creator, builds new ones, and starts
 * two worker threads: one hashes the source and the other writes the copy through
 * ChangeVideoMD5Utils.updateMD5, then records savePath. Playback progress scrolls the timeline,
 * and user scrolling sets currentTime and seeks while paused. The playing flag and play icon are
 * kept in step only through pauseVideo and playVideo, and every button reaches onViewClicked via
 * ModifyMD5ClickListener.
 */
package com.garsaza.watermark.tools.modifymd5;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseVideoEditeActivity;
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

import java.util.List;

public class ModifyMD5Activity extends BaseVideoEditeActivity {

    private static final String TAG = "CaptureActivity";
    private RelativeLayout contentRl;
    private SurfaceView contentSV;
    private FrameView mFrameView;//时间轴
    private SeekContentHorizontalScrollView mFrameViewLayout;
    private TextView tvTime;
    private TextView totalDuration;
    private View mSaveImage;
    private View mCancel;
    private View mIvPlay;
    private View mIvRestart;
    private View mPlayIcon;
    /**
     * Null until a video has been chosen, and reset to null when creation fails or the screen is
     * destroyed, so every use checks for null.
     */
    private EXMediaPlayer exMediaPlayer;
    private long mTotalTime;
    private String mVideoPath;
    private boolean playing;
    private View choiceVideoView;
    private long currentTime;
    /**
     * Last scroll offsets seen by the timeline listener; the save action scrolls back to them.
     */
    private int fx, fy;
    /**
     * Lets only the first thumbnail delivery restore a scroll position that was set before the
     * thumbnails arrived.
     */
    private boolean isFirst = true;
    private VideoThumbnailCreator videoThumbnailCreator;
    private int videoWidth;
    private int videoHeight;
    private ImageView ivPlay;
    private TextView md5SrcTv;
    private TextView md5DstTv;
    /**
     * Directory for the modified copy, taken from the "target_dir" intent extra in initData.
     */
    private String saveDir;
    private EXMediaPlayer.PlayListener playListener = new EXMediaPlayer.PlayListener() {
        @Override
        public void onPrepared() {
            // Posted to the UI thread because the view is changed from a player callback.
            runOnUiThread(() -> {
                choiceVideoView.setVisibility(View.GONE);
            });
        }


        @Override
        public void onStart() {

        }

        @Override
        public void onEnd() {
            // Checks for a destroyed screen and a missing layout before posting, so no work is
            // queued on a torn-down view.
            if (isDestroyed()) return;
            if (mFrameViewLayout == null) return;
            mFrameViewLayout.post(new Runnable() {
                @Override
                public void run() {
                    pauseVideo();
                    if (mFrameViewLayout != null) {
                        // After playback ends, the pause resets the icon and flag, and the
                        // timeline returns to its start.
                        mFrameViewLayout.scrollTo(0, 0);
                    }
                }
            });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onProgress(int progress) {
            if (isDestroyed()) return;
            if (mFrameViewLayout == null) return;
            mFrameViewLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mFrameViewLayout != null) {
                        // Inverse of onScrollChanged: the pixel offset is progress ×
                        // getMsLength(), where the scroll listener divides the offset by the same
                        // factor.
                        mFrameViewLayout.scrollTo((int) (progress * mFrameView.getMsLength()), 0);
                    }
                }
            });
        }

    };
    /**
     * Set on the UI thread once the copy thread has finished; null before then.
     */
    private String savePath;


    @Override
    public final int getLayoutId() {
        return R.layout.activity_modify_md5;
    }

    @Override
    public void finish() {
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public final void initView2() {

    }

    @Override
    public final void initData() {
        super.initData();
        bindView(this);
        // On notch screens the status bar stays visible, coloured and outside the content;
        // otherwise the bars are made transparent and the status bar hidden.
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

        saveDir = getIntent().getStringExtra("target_dir");
    }

    /**
     * Each clickable view gets its own listener index 0–5, matching the order of the cases in
     * ModifyMD5ClickListener. mIvPlay and ivPlay refer to the same iv_play view.
     */
    private void bindView(final Activity activity) {
        contentRl = activity.findViewById(R.id.content_rl);
        contentSV = activity.findViewById(R.id.content_sv);
        mFrameView = activity.findViewById(R.id.frame_view);
        mFrameViewLayout = activity.findViewById(R.id.frame_view_layout);
        tvTime = activity.findViewById(R.id.current_time);
        totalDuration = activity.findViewById(R.id.total_duration);
        choiceVideoView = activity.findViewById(R.id.preview_choice_video);
        ivPlay = activity.findViewById(R.id.iv_play);
        md5SrcTv = activity.findViewById(R.id.md5_src_tv);
        md5DstTv = activity.findViewById(R.id.md5_dst_tv);


        mSaveImage = activity.findViewById(R.id.save_image);
        mCancel = activity.findViewById(R.id.cancel);
        mIvPlay = activity.findViewById(R.id.iv_play);
        mIvRestart = activity.findViewById(R.id.iv_restart);
        mPlayIcon = activity.findViewById(R.id.play_icon);
        mSaveImage.setOnClickListener(new ModifyMD5ClickListener(this, 0));
        mCancel.setOnClickListener(new ModifyMD5ClickListener(this, 1));
        mIvPlay.setOnClickListener(new ModifyMD5ClickListener(this, 2));
        mIvRestart.setOnClickListener(new ModifyMD5ClickListener(this, 3));
        mPlayIcon.setOnClickListener(new ModifyMD5ClickListener(this, 4));
        choiceVideoView.setOnClickListener(new ModifyMD5ClickListener(this, 5));

    }

    /**
     * These static forwarders all end in onViewClicked, whose switch decides by view id rather
     * than by which forwarder was called.
     */
    public static void saveImageClick(ModifyMD5Activity activity, View view) {
        activity.onViewClicked(view);
    }

    public static void cancelClick(ModifyMD5Activity activity, View view) {
        activity.onViewClicked(view);
    }

    public static void playButtonClick(ModifyMD5Activity activity, View view) {
        activity.onViewClicked(view);
    }

    public static void restartClick(ModifyMD5Activity activity, View view) {
        activity.onViewClicked(view);
    }

    public static void playIconClick(ModifyMD5Activity activity, View view) {
        activity.onViewClicked(view);
    }

    public static void choiceVideoClick(ModifyMD5Activity activity, View view) {
        activity.onViewClicked(view);
    }

    /**
     * Toggles on the playing flag, which pauseVideo and playVideo set even when there is no
     * player.
     */
    private void doVideo() {
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * Called back by FunctionUtil.getVideo with the chosen path; a missing file shows a toast and
     * closes the screen.
     */
    private void initFunc(String videoPath) {
        if (!FileUtils.isFileExists(videoPath)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        }
        this.mVideoPath = videoPath;

        // Pausing before release resets the play icon and flag; the old player and thumbnail
        // creator are released so that only one of each stays alive.
        if (exMediaPlayer != null) {
            pauseVideo();
            exMediaPlayer.release();
        }
        if (videoThumbnailCreator != null) {
            videoThumbnailCreator.release();
        }
        try {
            exMediaPlayer = new EXMediaPlayer(videoPath, contentSV, mVideoPath, playListener);
        } catch (IllegalStateException e) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            // Nulled so that onDestroy does not release a player whose construction failed.
            exMediaPlayer = null;
            finish();
            return;
        }
        // prepare runs before width, height and duration are read.
        exMediaPlayer.prepare();
        videoWidth = exMediaPlayer.getVideoWidth();
        videoHeight = exMediaPlayer.getVideoHeight();
        mTotalTime = exMediaPlayer.getDuration();
        // Prefixed with "/" to follow the current time shown in tvTime.
        totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));
        mFrameViewLayout.setCanFling(true);


        mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt, boolean fromUser) {
                fx = l;
                fy = t;
                // Pixel offset divided by the pixels-per-millisecond factor, e.g. l = 150 at 0.05
                // gives 3000 ms, then clamped to 0..mTotalTime.
                currentTime = (long) (l * 1.0f / mFrameView.getMsLength());//毫秒
                if (null != exMediaPlayer) {
                    currentTime = Math.min(Math.max(currentTime, 0l), mTotalTime);
                    tvTime.setText(TimeUtil.secToTime(currentTime));
                    //如果没播放，就手动更新画面
                    if (!exMediaPlayer.isPlaying()) {
                        exMediaPlayer.seekTo(currentTime);
                    }
                }
            }

            @Override
            public void onTouchStart() {
                // Pauses when the user touches the timeline, so playback progress does not scroll
                // against the drag.
                pauseVideo();
            }

        });
        // 建立媒体时间轴，初始化视频封面列表
        videoThumbnailCreator = new VideoThumbnailCreator(mVideoPath, UIUtil.dip2px(this, 48), new VideoThumbnailCreator.ThumbnailListener() {
            @Override
            public void onFail() {
            }

            @Override
            public void onCoverPresent(List<CoverImageInfo> lcoverImageInfo) {

                mFrameView.setTotalTime(mTotalTime, lcoverImageInfo);
                // If the user scrolled before thumbnails arrived, the timeline is rebuilt here and
                // the earlier position is restored once.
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
            public void onCoverCompleted(List<CoverImageInfo> cover_image_info_list) {

            }

            @Override
            public void onEnvInitialized(VideoThumbnailCreator videoThumbnailCreator) {
                videoThumbnailCreator.postThumbnail(1 * 1000);
            }
        });
        // Both threads start at once and run concurrently: one hashes the original, the other
        // builds the modified copy.
        setSrcMd5();
        setDstMd5();


    }


    private String newMd5Str;

    private void setDstMd5() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The copy is written on the worker thread, and savePath is set on the UI thread
                // once it is complete. The save button later reads this field.
                String path = FileUtils.getVideoSavePath(saveDir);
                // Copies and hashes the whole video on this worker thread; s is null when
                // updateMD5 rejects the source.
                String s = ChangeVideoMD5Utils.updateMD5(mVideoPath, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        savePath = path;
                        updateDstMd5(s);
                    }
                });

            }
        }).start();
    }

    void updateDstMd5(String s) {
        // A null result is shown as "MD5:null".
        md5DstTv.setText("MD5:" + s);
    }

    private void setSrcMd5() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Hashing the full file runs off the UI thread, and the result is posted back for
                // display.
                String fileMD5 = ChangeVideoMD5Utils.getFileMD5(mVideoPath);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSrcMd5(fileMD5);
                    }
                });
            }
        }).start();
    }

    void updateSrcMd5(String s) {
        md5SrcTv.setText("MD5:" + s);
    }

    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.play_icon:
            case R.id.iv_play:
                // Play, restart and save need a chosen video; without one, a hint toast is shown
                // instead.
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
                // Restart pauses first so that play starts from a clean state at position 0.
                exMediaPlayer.seekTo(0L);
                playVideo();
                break;
            case R.id.save_image:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                // Scrolls back to the last recorded offset before saving.
                mFrameViewLayout.smoothScrollTo(fx, fy);
                // Passes the path of the copy made by setDstMd5; the field is assigned only once
                // that thread posts its result.
                saveAndOpenVideo(savePath);
                break;
            case R.id.cancel:
                pauseVideo();
                finish();
                break;
            case R.id.preview_choice_video:
                // initFunc is passed as the callback that receives the chosen video path.
                FunctionUtil.getVideo(this, this::initFunc);
                break;
        }
    }

    private void pauseVideo() {
        // The player is stopped and the icon swapped only while it is actually playing, but the
        // flag is cleared in every case.
        if (null != exMediaPlayer && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_play);
            }
        }
        playing = false;
    }

    private void playVideo() {
        if (null != exMediaPlayer) {
            // The total duration is passed to play, and the icon switches to pause.
            exMediaPlayer.play(mTotalTime);
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_pause);
            }
        }
        playing = true;

    }

    private void seekVideo(int position) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(position, true);
        }
    }

    @Override
    public final void onDestroy() {
        // Thumbnail creator and player are released and nulled before super.onDestroy, so later
        // calls find no player to use.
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
