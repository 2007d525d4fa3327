/*
 * Runs a screen that plays a chosen video on a SurfaceView, lets the user scrub a horizontal
 * thumbnail strip to a moment, and saves that frame as a JPEG. Picking a video through initFunc
 * replaces any earlier player and thumbnail creator. After that, the strip's scroll offset and the
 * playback position stay in step in both directions, converted through mFrameView.getMsLength().
 * Every button routes through ClickDispatcher into onViewClicked, which switches on the view id. A
 * saved frame is written under the "target_dir" extra, recorded in the database and opened in
 * ImageDisplayActivity.
 */
package com.garsaza.watermark.tools.singleFrameCapture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.player.image.ImageDisplayActivity;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.system.VideoThumbnailCreator;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.tools.event.CloseFunctionEvent;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.widget.videoseek.FrameView;
import com.garsaza.watermark.widget.videoseek.OnSeekBarScrollChangeListener;
import com.garsaza.watermark.widget.videoseek.SeekContentHorizontalScrollView;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaptureActivity extends BaseActivity {

    private static final String TAG = "CaptureActivity";

    private SurfaceView contentSV;
    private FrameView mFrameView;
    private SeekContentHorizontalScrollView mFrameViewLayout;
    private View mPlayIcon;
    private TextView tvTime;
    private TextView totalDuration;
    private ImageView ivPlay;
    private View mIvRestart;
    private View mIvPlay;
    private View mSaveImage;
    private View mCancel;
    private View choiceVideoView;

    /**
     * Gates the one-time restore of the strip position in onCoverPresent; it is never set back to
     * true, so the restore happens at most once per activity instance.
     */
    private boolean isFirst = true;
    /**
     * Playback position derived from the strip scroll offset, clamped to [0, mTotalTime] whenever
     * a player exists.
     */
    private long currentTime;

    /**
     * Last scroll offsets reported by the strip; the save action scrolls back to them before
     * capturing.
     */
    private int scrollX;
    private int scrollY;

    /**
     * Both ivPlay and mIvPlay resolve to R.id.iv_play, so the play icon swap and the play click
     * act on the same view. The dispatcher indexes do not pick the action; onViewClicked switches
     * on the clicked view's id.
     */
    private void bindView(Activity act) {
        contentSV = act.findViewById(R.id.content_sv);
        mFrameView = act.findViewById(R.id.frame_view);
        mFrameViewLayout = act.findViewById(R.id.frame_view_layout);
        tvTime = act.findViewById(R.id.current_time);
        totalDuration = act.findViewById(R.id.total_duration);
        choiceVideoView = act.findViewById(R.id.preview_choice_video);
        ivPlay = act.findViewById(R.id.iv_play);
        mSaveImage = act.findViewById(R.id.save_image);
        mCancel = act.findViewById(R.id.cancel);
        mIvPlay = act.findViewById(R.id.iv_play);
        mIvRestart = act.findViewById(R.id.iv_restart);
        mPlayIcon = act.findViewById(R.id.play_icon);
        mSaveImage.setOnClickListener(new ClickDispatcher(this, 0));
        mCancel.setOnClickListener(new ClickDispatcher(this, 1));
        mIvPlay.setOnClickListener(new ClickDispatcher(this, 2));
        mIvRestart.setOnClickListener(new ClickDispatcher(this, 3));
        mPlayIcon.setOnClickListener(new ClickDispatcher(this, 4));
        choiceVideoView.setOnClickListener(new ClickDispatcher(this, 5));
    }

    private EXMediaPlayer exMediaPlayer;

    private String mVideoPath;
    private int videoWidth;
    private int videoHeight;
    private long mTotalTime;

    /**
     * Toggles on the playing flag rather than asking the player, so the flag must stay in step
     * through pauseVideo and playVideo.
     */
    private void doVideo() {
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * If the file is missing, the current player and path are kept. Otherwise the old player is
     * stopped and released, and the old thumbnail creator is released, before the new ones are
     * built, so only one of each is live. Player callbacks are posted to the UI thread because
     * they touch views.
     */
    private void initFunc(String videoPath) {
        if (!FileUtils.isFileExists(videoPath)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            return;
        }
        mVideoPath = videoPath;
        if (exMediaPlayer != null) {
            pauseVideo();
            exMediaPlayer.release();
        }
        if (videoThumbnailCreator != null) {
            videoThumbnailCreator.release();
        }
        try {
            exMediaPlayer = new EXMediaPlayer(videoPath, contentSV, videoPath, new EXMediaPlayer.PlayListener() {
                @Override
                public void onEnd() {
                    mFrameViewLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            pauseVideo();
                            if (null != mFrameViewLayout) {
                                mFrameViewLayout.scrollTo(0, 0);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    mFrameViewLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mFrameViewLayout) {
                                // Converts playback progress to a strip pixel offset, the inverse
                                // of onScrollChanged; for example, with getMsLength() at 0.05, a
                                // progress of 6000 scrolls to x = 300.
                                mFrameViewLayout.scrollTo((int) (progress * mFrameView.getMsLength()), 0);
                            }
                        }
                    });
                }

                @Override
                public void onPrepared() {
                    // The picker overlay is hidden only once the player reports it is prepared.
                    runOnUiThread(() -> choiceVideoView.setVisibility(View.GONE));
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onCancel() {

                }
            });
        } catch (IllegalStateException e) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            exMediaPlayer = null;
            mVideoPath = null;
            return;
        }
        exMediaPlayer.prepare();
        videoWidth = exMediaPlayer.getVideoWidth();
        videoHeight = exMediaPlayer.getVideoHeight();
        mTotalTime = exMediaPlayer.getDuration();
        totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));
        mFrameViewLayout.setCanFling(true);
        mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt, boolean fromUser) {
                scrollX = l;
                scrollY = t;
                // Pixel offset back to time: for example, l = 300 with getMsLength() at 0.05 gives
                // 6000, which is then clamped to mTotalTime.
                currentTime = (long) (l * 1.0f / mFrameView.getMsLength());
                if (exMediaPlayer != null) {
                    currentTime = Math.min(Math.max(currentTime, 0), mTotalTime);
                    // Seeks only while paused; during playback the scroll is driven by onProgress,
                    // so seeking there would feed the position back into the player.
                    if (!exMediaPlayer.isPlaying()) {
                        exMediaPlayer.seekTo(currentTime);
                    }
                    tvTime.setText(TimeUtil.secToTime(currentTime));
                }
            }

            @Override
            public void onTouchStart() {
                pauseVideo();
            }
        });
        // Thumbnails are requested at a height of 48dp converted to pixels for this screen.
        videoThumbnailCreator = new VideoThumbnailCreator(videoPath, UIUtil.dip2px(this, 48d), new VideoThumbnailCreator.ThumbnailListener() {
            @Override
            public void onFail() {

            }

            @Override
            public void onCoverPresent(List<CoverImageInfo> imageInfo) {
                if (mFrameView != null) {
                    // The strip can only be sized once thumbnails exist. If a position was already
                    // chosen before they arrived, it is scrolled to after the strip has laid out,
                    // because posting defers the scroll until then.
                    mFrameView.setTotalTime(mTotalTime, imageInfo);
                    if (currentTime != 0 && isFirst) {
                        isFirst = false;
                        mFrameViewLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mFrameViewLayout) {
                                    mFrameViewLayout.scrollTo((int) (currentTime * mFrameView.getMsLength()), 0);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onCoverCompleted(List<CoverImageInfo> imageInfos) {

            }

            @Override
            public void onEnvInitialized(VideoThumbnailCreator creator) {
                creator.postThumbnail(1000L);
            }
        });
    }

    /**
     * The save, restart and play actions all require a loaded video path, which initFunc sets only
     * after the file exists and the player was built.
     */
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.save_image:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                // Restores the last recorded strip offset, so the captured frame matches the
                // position the user scrubbed to.
                mFrameViewLayout.smoothScrollTo(scrollX, scrollY);
                if (!TextUtils.isEmpty(saveDir)) {
                    // Captures the frame the player is currently showing, then writes it to a
                    // fresh path in saveDir, stores it in the database, and passes it as JSON
                    // under "bean_json" to the display screen.
                    final Bitmap bitmap = exMediaPlayer.capture();
                    String imgPath = FileUtils.getImageSavePath(saveDir);

                    FileUtils.saveJPEG(bitmap, imgPath);

                    ImageBean imageBean = new ImageBean(new File(imgPath));
                    DbHelper.getInstance(BaseApplication.instance).insertOrReplace(imageBean.wrapDBBean());

                    String beanJson = GsonUtils.toJsonString(imageBean);
                    Intent intent = new Intent(this, ImageDisplayActivity.class);
                    intent.putExtra("bean_json", beanJson);
                    startActivity(intent);
                    AnimUtil.startActivity(this);
                } else {
                    ToastUtil.showCustomTextCenter("保存路径不存在！");
                    // Without a target directory the screen cannot save, so it closes after the
                    // toast.
                    finish();
                }
                break;
            case R.id.cancel:
                pauseVideo();
                finish();
                break;
            case R.id.preview_choice_video:
                FunctionUtil.getVideo(this, videoPath -> {
                    initFunc(videoPath);
                });
                break;
            case R.id.iv_restart:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                // Seeks while paused and only then starts playback, so playing begins from zero.
                exMediaPlayer.seekTo(0L);
                playVideo();
                break;

            case R.id.play_icon:
            case R.id.iv_play:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                doVideo();
                break;
            default:
                break;
        }
    }

    private boolean playing;

    /**
     * The player is stopped and the icon changed only if it is actually playing, but the flag is
     * cleared in every case.
     */
    private void pauseVideo() {
        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();
            if (ivPlay != null)
                ivPlay.setImageResource(R.mipmap.icon_play);
        }
        playing = false;
    }

    private void playVideo() {
        if (exMediaPlayer != null) {
            // Plays up to the full duration read from the player in initFunc.
            exMediaPlayer.play(mTotalTime);
            if (ivPlay != null)
                ivPlay.setImageResource(R.mipmap.icon_pause);
        }
        playing = true;
    }

    private VideoThumbnailCreator videoThumbnailCreator;

    private String saveDir;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeFunctionEvent(CloseFunctionEvent event) {
        finish();
    }

    @Override
    public void finish() {
        // The closing animation is applied after super.finish(), so every exit path, including the
        // event handler, gets it.
        super.finish();
        AnimUtil.closeActivity(this);
    }


    @Override
    public final int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public final void initView2() {

    }

    @Override
    public final void initData() {
        bindView(this);

        // The isRegistered check avoids EventBus rejecting a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Notched screens keep a solid status bar and fit the system windows; other screens get
        // transparent bars with the status bar hidden.
        if (UIUtil.sHasNotchScreen) {
            ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(ContextCompat.getColor(this, R.color.color_232323)).navigationBarEnable(false).keyboardEnable(false).init();
        } else {
            ImmersionBar.with(this).transparentBar().navigationBarEnable(false).keyboardEnable(false).init();
            ImmersionBar.hideStatusBar(getWindow());
        }

        // May be null; the save action then shows a toast and closes the screen.
        saveDir = getIntent().getStringExtra("target_dir");
    }

    @Override
    public final void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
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
