/*
 * Lets the user pick a video, preview it with a scrollable thumbnail strip that acts as a seek
 * bar, and extract its audio track to a file that is then stored in the database and opened in an
 * audio display screen. Picking a video goes through initFunc, which checks the file and its
 * audio, replaces any previous EXMediaPlayer and VideoThumbnailCreator, and wires the strip's
 * scroll listener to seek the player. The player's progress callbacks scroll the strip in turn,
 * and an isPlaying guard in the scroll listener stops those scrolls from seeking. Extraction
 * pauses playback and hands the path to AudioExtractUtil, whose callbacks drive the loading dialog
 * and the next screen. The player and thumbnail creator are released when a new video is loaded
 * and in onDestroy.
 */
package com.garsaza.watermark.tools.audioExtract;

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
import com.garsaza.watermark.base.BaseAudioEditeActivity;
import com.garsaza.watermark.bean.works.AudioBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.player.audio.AudioDisplayActivity;
import com.garsaza.watermark.system.CoverImageInfo;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.system.VideoThumbnailCreator;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.LoadingUtils;
import com.garsaza.watermark.utils.MediaUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.utils.video.VideoHelper;
import com.garsaza.watermark.widget.videoseek.FrameView;
import com.garsaza.watermark.widget.videoseek.OnSeekBarScrollChangeListener;
import com.garsaza.watermark.widget.videoseek.SeekContentHorizontalScrollView;

import java.io.File;
import java.util.List;

/**
 * 提取音频
 */
public class AudioExtractActivity extends BaseAudioEditeActivity {

    private static final String TAG = "CaptureActivity";
    public static final int DEFAULT_INDEX = 0;

    /**
     * Output directory taken from the "target_dir" intent extra in initEditData and passed to
     * FileUtils.getAudioSavePath when extracting.
     */
    private String saveDir;

    private View choiceVideoView;
    private SurfaceView contentSV;
    private FrameView mFrameView;
    private SeekContentHorizontalScrollView mFrameViewLayout;
    private TextView tvTime;
    private TextView totalDuration;
    private EXMediaPlayer exMediaPlayer;

    /**
     * Path of the loaded video; empty or null means nothing is loaded, which the play, restart and
     * extract buttons check before acting. It is cleared again if the player cannot be created.
     */
    private String mVideoPath;

    /**
     * Keeps the scroll restore in onCoverPresent to at most one run for the activity's lifetime,
     * since nothing sets it back to true.
     */
    private boolean isFirst = true;

    private View mExtractAudio;
    private View mCancel;
    private View mIvPlay;
    private ImageView ivPlay;
    private View mIvRestart;
    private View mPlayIcon;

    private VideoThumbnailCreator videoThumbnailCreator;


    /**
     * Duration reported by the player in initFunc; upper bound for the clamped scroll time and the
     * argument passed to play.
     */
    private long mTotalTime;
    /**
     * Time derived from the strip's scroll offset, clamped to 0..mTotalTime while a player exists.
     */
    private long currentTime;

    private int videoWidth;
    private int videoHeight;
    /**
     * Last horizontal and vertical scroll offsets of the strip, recorded in onScrollChanged and
     * scrolled back to before extraction.
     */
    private int fx;
    private int fy;
    /**
     * Local play state read by doVideo; set by playVideo and cleared by pauseVideo even when no
     * player exists, so it can differ from exMediaPlayer.isPlaying().
     */
    private boolean playing;

    @Override
    public final int getEditLayoutId() {
        return R.layout.activity_audio_extract;
    }

    @Override
    public final void initEditView() {

    }

    @Override
    public final void initEditData() {
        super.initEditData();
        bindView(this);
        // On notched screens the status bar is kept and tinted with the main color; otherwise the
        // bars are made transparent and the status bar is hidden.
        boolean hasNotch = UIUtil.sHasNotchScreen;
        if (hasNotch) {
            ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(ContextCompat.getColor(this, R.color.main_color)).navigationBarEnable(false).keyboardEnable(false).init();
        } else {
            ImmersionBar.with(this).transparentBar().navigationBarEnable(false).keyboardEnable(false).init();
            ImmersionBar.hideStatusBar(getWindow());
        }
        saveDir = getIntent().getStringExtra("target_dir");

    }

    private void bindView(Activity rootView) {
        contentSV = rootView.findViewById(R.id.content_sv);
        mFrameView = rootView.findViewById(R.id.frame_view);
        mFrameViewLayout = rootView.findViewById(R.id.frame_view_layout);
        tvTime = rootView.findViewById(R.id.current_time);
        totalDuration = rootView.findViewById(R.id.total_duration);
        choiceVideoView = rootView.findViewById(R.id.preview_choice_video);
        ivPlay = rootView.findViewById(R.id.iv_play);
        mExtractAudio = rootView.findViewById(R.id.extract_audio);
        mCancel = rootView.findViewById(R.id.cancel);

        // mIvPlay and ivPlay are looked up from the same R.id.iv_play, so click handling and icon
        // swapping act on one view.
        mIvPlay = rootView.findViewById(R.id.iv_play);
        mIvRestart = rootView.findViewById(R.id.iv_restart);
        mPlayIcon = rootView.findViewById(R.id.play_icon);
        mExtractAudio.setOnClickListener(new ActivityClickListener(this, 0));
        mCancel.setOnClickListener(new ActivityClickListener(this, 1));
        mIvPlay.setOnClickListener(new ActivityClickListener(this, 2));
        mIvRestart.setOnClickListener(new ActivityClickListener(this, 3));
        mPlayIcon.setOnClickListener(new ActivityClickListener(this, 4));
        choiceVideoView.setOnClickListener(new ActivityClickListener(this, 5));

    }

    /**
     * Dispatches on view id; play, restart and extract refuse with a toast while no video is
     * loaded, while cancel works at any time.
     */
    void onViewClicked(View item) {
        switch (item.getId()) {
            case R.id.preview_choice_video:
                // The chosen path goes through initFunc, which may still reject it.
                FunctionUtil.getVideo(this, path -> {
                    initFunc(path);
                });
                break;
            case R.id.play_icon:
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
                // Restart is pause, seek to 0, then play, so it behaves the same from the playing
                // and paused states.
                pauseVideo();
                exMediaPlayer.seekTo(0L);
                playVideo();
                break;
            case R.id.cancel:
                pauseVideo();
                finish();
                break;
            case R.id.extract_audio:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                // restore the last scrolled position after pausing
                mFrameViewLayout.smoothScrollTo(fx, fy);
                extract();
                break;
        }
    }


    /**
     * Chooses by the local playing flag rather than asking the player.
     */
    private void doVideo() {
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void playVideo() {
        // play receives the full duration; the icon switches to pause only if a player exists, but
        // playing becomes true either way.
        if (exMediaPlayer != null) {
            exMediaPlayer.play(mTotalTime);
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_pause);
            }
        }
        playing = true;
    }

    private void pauseVideo() {
        // stop is called only when the player reports it is playing, so pausing while idle just
        // clears the flag without touching the player or icon.
        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_play);
            }
        }
        playing = false;
    }

    private void seekVideo(int progress) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(progress, true);
        }
    }

    private void initFunc(String videoPath) {
        // The file must exist and contain an audio track before mVideoPath or the current player
        // is touched, so a rejected pick leaves the loaded video in place.
        if (FileUtils.isFileExists(videoPath)) {
            if (!VideoHelper.hasAudio(videoPath)) {
                ToastUtil.showCustomTextCenter(getString(R.string.text_audio_tips), 1000L);
                return;
            }
            mVideoPath = videoPath;
            // The previous player is paused and released, and the old thumbnail creator released,
            // before new ones are created for the new path.
            if (exMediaPlayer != null) {
                pauseVideo();
                exMediaPlayer.release();
            }
            if (videoThumbnailCreator != null) {
                videoThumbnailCreator.release();
            }
            // The old player is already released at this point, so if the constructor throws
            // IllegalStateException both player and path are cleared, returning the screen to the
            // no-video state.
            try {
                exMediaPlayer = new EXMediaPlayer(videoPath, contentSV, mVideoPath, mPlayListener);
            } catch (IllegalStateException e) {
                ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
                exMediaPlayer = null;
                mVideoPath = null;
                return;
            }
            // prepare runs before dimensions and duration are read from the player.
            exMediaPlayer.prepare();
            videoWidth = exMediaPlayer.getVideoWidth();
            videoHeight = exMediaPlayer.getVideoHeight();
            mTotalTime = exMediaPlayer.getDuration();
            totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));
            mFrameViewLayout.setCanFling(true);
            mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {
                @Override
                public void onScrollChanged(int i, int i1, int i2, int i3, boolean b) {
                    fx = i;
                    fy = i1;
                    // Converts pixel offset to time by dividing by getMsLength, the strip's pixels
                    // per time unit; e.g. with a length of 0.05, an offset of 300 gives 6000,
                    // which is clamped to 5000 if mTotalTime is 5000.
                    float value = i * 1.0f / mFrameView.getMsLength();
                    currentTime = (long) value;
                    if (exMediaPlayer != null) {
                        currentTime = Math.min(Math.max(currentTime, 0L), mTotalTime);
                        tvTime.setText(TimeUtil.secToTime(currentTime));
                        // Seeking only while paused means scrolls caused by playback progress
                        // update the label without pulling the player back.
                        if (!exMediaPlayer.isPlaying()) {
                            exMediaPlayer.seekTo(currentTime);
                        }
                    }

                }

                @Override
                public void onTouchStart() {
                    // Touching the strip pauses playback, so the scrolls that follow seek the
                    // player instead of competing with progress updates.
                    pauseVideo();
                }
            });

            // Thumbnails are created at a height of 48dp converted to pixels.
            videoThumbnailCreator = new VideoThumbnailCreator(mVideoPath, UIUtil.dip2px(this, 48), new VideoThumbnailCreator.ThumbnailListener() {
                @Override
                public void onCoverPresent(List<CoverImageInfo> thumbnail) {
                    if (mFrameView != null) {
                        // Each delivered thumbnail list sets the strip's total time and images.
                        mFrameView.setTotalTime(mTotalTime, thumbnail);

                        // If the user scrolled before the first thumbnails arrived, the strip is
                        // scrolled back to currentTime times getMsLength, the inverse of the
                        // offset-to-time mapping; posting defers the scroll until after
                        // setTotalTime has been handled.
                        if (currentTime != 0 && isFirst) {
                            isFirst = false;
                            mFrameViewLayout.post(() -> {
                                if (mFrameViewLayout != null) {
                                    mFrameViewLayout.scrollTo((int) (currentTime * mFrameView.getMsLength()), 0);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCoverCompleted(List<CoverImageInfo> thumbnail) {

                }

                @Override
                public void onEnvInitialized(VideoThumbnailCreator instance) {
                    // Starts thumbnail generation once the creator reports its environment is
                    // ready.
                    instance.postThumbnail(1000L);
                }

                @Override
                public void onFail() {

                }
            });
        } else {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
        }
    }

    private EXMediaPlayer.PlayListener mPlayListener = new EXMediaPlayer.PlayListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onPrepared() {
            // Hides the choose-video overlay on the UI thread once the player is prepared.
            runOnUiThread(() -> choiceVideoView.setVisibility(View.GONE));
        }

        @Override
        public void onProgress(int progress) {
            // Maps progress to an offset by multiplying by getMsLength, and posts the scroll to
            // the UI thread.
            mFrameViewLayout.post(() -> {
                if (mFrameViewLayout != null) {
                    mFrameViewLayout.scrollTo((int) (mFrameView.getMsLength() * progress), 0);
                }
            });

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onEnd() {
            // At the end of playback, pauses and rewinds the strip to offset 0 on the UI thread;
            // if that scroll reaches the scroll listener while paused, it also seeks the player
            // back to 0.
            mFrameViewLayout.post(() -> {
                pauseVideo();
                if (mFrameViewLayout != null) {
                    mFrameViewLayout.scrollTo(0, 0);
                }
            });
        }
    };

    private void extract() {
        // Output path derived from saveDir.
        String audioPath = FileUtils.getAudioSavePath(saveDir);
        AudioExtractUtil.audioExtractor(mVideoPath, audioPath, new AudioExtractUtil.IExtractListener() {

            @Override
            public void onStart() {
                // Each callback is wrapped in runOnUiThread, so dialog, toast and navigation work
                // happens on the main thread whatever thread invokes it.
                runOnUiThread(() -> LoadingUtils.showDialog(AudioExtractActivity.this));
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> {
                    LoadingUtils.dismissDialog();
                    // If the output file is missing, the dialog is closed and nothing else
                    // happens.
                    if (FileUtils.isFileExists(audioPath)) {
                        // The bean carries the file and its measured duration; it is stored in the
                        // database and passed as JSON under "bean_json" to the display screen with
                        // request code 256.
                        AudioBean bean = new AudioBean(new File(audioPath), MediaUtils.getAudioDuration(audioPath));
                        DbHelper.getInstance(BaseApplication.instance).insertOrReplace(bean.wrapDBBean());
                        String beanJson = GsonUtils.toJsonString(bean);
                        Intent intent = new Intent(AudioExtractActivity.this, AudioDisplayActivity.class);
                        intent.putExtra("bean_json", beanJson);
                        startActivityForResult(intent, 256);
                        AnimUtil.startActivity(AudioExtractActivity.this);
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    LoadingUtils.dismissDialog();
                    ToastUtil.showCustomTextCenter(error, 1000L);
                    // Any extraction error closes the activity after the toast.
                    finish();
                });
            }

            @Override
            public void onProgress(int progress) {
                // Progress is only logged.
                Log.d(TAG, "progress = " + progress);
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public final void onDestroy() {
        // Releases the thumbnail creator, then the player, and nulls both before the superclass
        // teardown.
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
