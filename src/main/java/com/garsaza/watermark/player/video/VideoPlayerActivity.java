/*
 * Full-screen player for one saved video work, described by a VideoBean passed as JSON in the
 * launching intent, with play/pause, seek, rename, delete and share actions. initData validates
 * the bean and file, then creates the MediaPlayer with its data source. Once the TextureView's
 * surface is available the player is prepared asynchronously, and onPrepared reads the duration
 * and size, sizes the surface, sets up the seek bar and starts playback. The playing flag, the
 * lazily created progress timer and needReplay are shared by the play, pause, seek-drag and
 * lifecycle paths. Helper classes in the package reach private state through the static accessors.
 */
package com.garsaza.watermark.player.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.bean.works.VideoBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.dialog.ConfirmDialogMark;
import com.garsaza.watermark.dialog.EditTextDialog;
import com.garsaza.watermark.event.RefreshWorksEvent;
import com.garsaza.watermark.tools.clipVideoDuration.AutoTimer;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayerActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

    private static final String TAG = "VideoPlayerActivity";

    public String videoPath;//视频文件路径

    /**
     * Parsed from the intent's bean_json; its isBindUser flag decides whether a rename changes the
     * file on disk or the database record.
     */
    public VideoBean videoBean;
    /**
     * Created on demand by startTimer and set to null by stopTimer, so each play run after a stop
     * gets a new ProgressTimer.
     */
    private AutoTimer autoTimer;
    /**
     * Set to null after release in onBackPressed or onDestroy, so later paths can test for a
     * released player.
     */
    private MediaPlayer mediaPlayer;
    private View contentRL;
    private TextureView contentSV;
    private TextView nameTv, tvTime, totalDuration;
    private SeekBar progressSeekBar;
    private ImageView ivPlay;
    private ImageView playBottomIv, playTopIv;
    private long mTotalTime, currentTime;//毫秒
    /**
     * playing follows play and pause requests, not the player's own state. hasLayout makes the
     * surface sizing happen once. needReplay remembers whether to resume after a seek drag or
     * after onPause.
     */
    private boolean playing, isFirst = true, hasLayout, needReplay;
    private String name;
    /**
     * videoWidth and videoHeight stay 0 until onPrepared, and that holds back surface sizing until
     * then.
     */
    private int fx, fy, videoWidth, videoHeight;
    private View mCancel, mIvPlay, mDeleteLayout, mRenameLayout, mShareLayout, mPlayIcon;
    /**
     * Wraps the TextureView's SurfaceTexture while it exists; it is released and cleared in
     * onSurfaceTextureDestroyed.
     */
    private Surface mSurface;

    // 供同包内的监听器、定时器和任务访问
    public static View getContentRL(VideoPlayerActivity activity) {
        return activity.contentRL;
    }

    public static SeekBar getProgressSeekBar(VideoPlayerActivity activity) {
        return activity.progressSeekBar;
    }

    public static MediaPlayer getMediaPlayer(VideoPlayerActivity activity) {
        return activity.mediaPlayer;
    }

    public static void callLayoutSurface(VideoPlayerActivity activity) {
        activity.layoutSurface();
    }

    public static void callPauseVideo(VideoPlayerActivity activity) {
        activity.pauseVideo();
    }

    public static void callStopTimer(VideoPlayerActivity activity) {
        activity.stopTimer();
    }

    /**
     * All six handleBindClick bridges call onViewClicked, which branches on the view id.
     */
    public static void callHandleBindClick4(VideoPlayerActivity activity, View view) {
        activity.handleBindClick4(view);
    }

    public static void callHandleBindClick5(VideoPlayerActivity activity, View view) {
        activity.handleBindClick5(view);
    }

    public static void callHandleBindClick6(VideoPlayerActivity activity, View view) {
        activity.handleBindClick6(view);
    }

    public static void callHandleBindClick7(VideoPlayerActivity activity, View view) {
        activity.handleBindClick7(view);
    }

    public static void callHandleBindClick8(VideoPlayerActivity activity, View view) {
        activity.handleBindClick8(view);
    }

    public static void callHandleBindClick9(VideoPlayerActivity activity, View view) {
        activity.handleBindClick9(view);
    }

    public static void callHandleLayout(VideoPlayerActivity activity) {
        activity.handleLayoutSurface();
    }

    public static void callHandlePauseUi(VideoPlayerActivity activity) {
        activity.handlePauseUi();
    }

    public static void callHandlePlayUi(VideoPlayerActivity activity) {
        activity.handlePlayUi();
    }

    public static void callHandleExit(VideoPlayerActivity activity) {
        activity.handleExit();
    }


    /**
     * Gives the launching screen RESULT_OK with edit_key set to 100, then closes.
     */
    public void finishWithEditResult() {
        Intent intent = new Intent();
        intent.putExtra("edit_key", 100);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Leaving the player: a saved work is already in place, so this only closes. The display
     * subclass overrides it to keep the result in the system album.
     */
    public void saveToAlbum(String currentVideoPath) {
        finish();
    }

    @Override
    public void finish() {
        // super.finish() runs first and AnimUtil.closeActivity follows, on every finish, including
        // the early exits in initData.
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_video_player;
    }


    @Override
    public final void initView2() {

    }

    /**
     * Looks up every view on the given activity; initData calls it first because every later step
     * uses these fields.
     */
    private void bindView(Activity activity) {
        contentRL = activity.findViewById(R.id.content_rl);
        nameTv = activity.findViewById(R.id.name_tv);
        contentSV = activity.findViewById(R.id.content_sv);
        progressSeekBar = activity.findViewById(R.id.progress_seek_bar);
        tvTime = activity.findViewById(R.id.current_time);
        totalDuration = activity.findViewById(R.id.total_duration);
        ivPlay = activity.findViewById(R.id.iv_play);
        playBottomIv = activity.findViewById(R.id.play_icon_bottom_iv);
        playTopIv = activity.findViewById(R.id.play_icon_top_iv);

        //点击事件
        mCancel = activity.findViewById(R.id.cancel);
        mDeleteLayout = activity.findViewById(R.id.delete_layout);
        mRenameLayout = activity.findViewById(R.id.rename_layout);
        mShareLayout = activity.findViewById(R.id.share_layout);
        mPlayIcon = activity.findViewById(R.id.play_icon);
        // iv_play is looked up twice, so ivPlay and mIvPlay refer to the same view.
        mIvPlay = activity.findViewById(R.id.iv_play);

        // Each clickable view gets a PlayerClickListener with its own index from 0 to 5, while
        // onViewClicked itself branches on view id.
        mCancel.setOnClickListener(new PlayerClickListener(this, 0));
        mIvPlay.setOnClickListener(new PlayerClickListener(this, 1));
        mDeleteLayout.setOnClickListener(new PlayerClickListener(this, 2));
        mRenameLayout.setOnClickListener(new PlayerClickListener(this, 3));
        mShareLayout.setOnClickListener(new PlayerClickListener(this, 4));
        mPlayIcon.setOnClickListener(new PlayerClickListener(this, 5));
    }

    @Override
    public final void initData() {
        bindView(this);//绑定控件
        Log.i("VDownloadFragment", "onPlay 444");
        // Notch screens keep a coloured status bar with the content fitted to system windows;
        // other screens get transparent bars and a hidden status bar.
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

        // Each guard below finishes before initPlayer, so no MediaPlayer is created for an empty
        // bean_json, an unparsable bean or a missing file.
        String json = getIntent().getStringExtra("bean_json");
        if (TextUtils.isEmpty(json)) {
            finish();
            return;
        }

        // can_delete defaults to true; only an explicit false hides the delete action.
        if(!getIntent().getBooleanExtra("can_delete",true)){
            mDeleteLayout.setVisibility(View.GONE);
        }

        videoBean = GsonUtils.strToJavaBean(json, VideoBean.class);
        if (videoBean == null) {
            finish();
            return;
        }


        videoPath = videoBean.getPath();
        if (!FileUtils.isFileExists(videoPath)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        }
        name = videoBean.getName();
        nameTv.setText(name);
        // initPlayer runs first, so mediaPlayer already holds its data source by the time
        // onSurfaceTextureAvailable prepares it.
        initPlayer();//调用播放器

        contentSV.setSurfaceTextureListener(this);

        // Surface sizing needs the container's measured size, and LayoutWatcher triggers it once
        // that size is non-zero.
        contentRL.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWatcher(this));

        Glide.with(this).load(R.mipmap.icon_bottom_pause)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(2)))
                .into(playBottomIv);
        Log.i("VDownloadFragment", "onPlay 555");
    }

    /**
     * 处理点击事件
     */
    private void onViewClicked(View view) {
        // cancel goes through onBackPressed, so it shares the release-and-leave path; both play
        // icons toggle playback.
        switch (view.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.iv_play:
            case R.id.play_icon:
                doVideo();
                break;
            case R.id.delete_layout:
                // Delete, rename and share each pause first, which also clears the playing flag
                // and stops the timer.
                pauseVideo();
                ConfirmDialogMark confirmDialog = new ConfirmDialogMark(this);
                // DeleteConfirmListener handles the dialog's confirm by showing the completion
                // message and later closing with the edit result.
                confirmDialog.setConfirm(new DeleteConfirmListener(this));
                androidx.activity.result.OutlineUtils.applyPopupFlags(new XPopup.Builder(this), Boolean.FALSE, false, Boolean.FALSE, Boolean.FALSE)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(true)
                        .asCustom(confirmDialog)
                        .show();
                break;
            case R.id.rename_layout:
                pauseVideo();
                // 自定义的弹窗
                EditTextDialog editTextDialog = new EditTextDialog(this);
                editTextDialog.setTitle("编辑名称", getString(R.string.text_confirm), name);
                editTextDialog.setListener(new EditTextDialog.OnConfirmListener() {
                    @Override
                    public boolean onConfirm(String result) {
                        // An unchanged name is accepted without touching the file or the database.
                        if (Objects.equals(name, result)) {
                            return true;
                        }
                        // Works not bound to a user are renamed on disk and keep the original
                        // extension. Bound works keep their file, and only the stored record
                        // changes.
                        if (!videoBean.isBindUser()) {
                            String extensionName = FileUtils.getFileType(videoPath);//后缀名
                            // When no file type is found, the new name gets no extension.
                            extensionName = extensionName == null ? "" : ("." + extensionName);
                            String newName = androidx.activity.result.OutlineUtils.concat(result, extensionName);
                            String newPath = FileUtils.getParentPath(videoPath) + "/" + newName;
                            // If a file with the target name already exists, the rename is refused
                            // and the dialog gets false.
                            if (FileUtils.isFileExists(newPath)) {
                                ToastUtil.showCustomTextCenter("命名重复，请重新命名");
                                return false;
                            }
                            androidx.activity.result.OutlineUtils.logInfo("newPath = ", newPath, TAG);
                            //修改视频名字
                            name = result;
                            nameTv.setText(name);
                            // videoPath takes renameTo's result, so a later share or saveToAlbum
                            // uses the renamed file.
                            videoPath = FileUtils.renameTo(videoPath, newName, false);
                        } else {
                            //修改视频名字
                            name = result;
                            nameTv.setText(name);
                            videoBean.setName(name);
                            // Renaming a bound work also resets its creation time, as both a
                            // formatted string and epoch milliseconds, before insertOrReplace
                            // writes the record back.
                            Date date = new Date();
                            videoBean.setCreateTime(FileUtils.getFormatDate(date));
                            videoBean.setlCreateTime(date.getTime());
                            DbHelper.getInstance(BaseApplication.instance)
                                    .insertOrReplace(videoBean.wrapDBBean());
                        }
                        // Both branches post a RefreshWorksEvent with code 1 and the current path.
                        EventBus.getDefault().post(new RefreshWorksEvent(1, videoPath));
                        return true;
                    }
                });
                // The rename dialog cannot be dismissed by touching outside it or by pressing
                // back. It opens the soft keyboard and moves up with it.
                new XPopup.Builder(this)
                        .moveUpToKeyboard(true)
                        .enableDrag(false)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(true)
                        .autoOpenSoftInput(true)
                        .asCustom(editTextDialog)
                        .show();
                break;
            case R.id.share_layout:
                pauseVideo();
                // getUriForFile needs a FileProvider declared with the authority of the package
                // name plus .fileProvider, or it throws IllegalArgumentException. The content URI
                // lets the receiving app read the file.
                Uri contentUri = FileProvider.getUriForFile(
                        VideoPlayerActivity.this,
                        this.getPackageName() + ".fileProvider",
                        new File(videoPath));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setType("video/*");//此处可发送多种文件
                startActivity(Intent.createChooser(shareIntent, getString(R.string.text_video_share)));
                break;
            default:
                break;
        }
    }


    /**
     * 播放或暂停视频
     */
    private void doVideo() {
        // Toggles on the playing flag rather than on mediaPlayer.isPlaying().
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Even with no player the flag is set and the timer started; ProgressTimer then finds the
        // player null and stops itself.
        if (null != mediaPlayer) {
            mediaPlayer.start();
        }
        runOnUiThread(new PlayerActionRunnable(0, this));
        playing = true;
        startTimer();
    }


    /**
     * 暂停视频
     */
    private void pauseVideo() {
        // pause() is called only while the player is playing. The flag and timer are reset either
        // way, so a second call while paused only repeats the UI post and the timer stop.
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        runOnUiThread(new PlayerActionRunnable(1, this));
        playing = false;
        stopTimer();
    }


    /**
     * 定位视频播放的毫秒数
     */
    private void seekVideo(long time) {
        if (null != mediaPlayer) {
            // From Android O the seek goes through Api26Utils.seekToClosest. Older releases use
            // seekTo, which takes an int, hence the cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                com.bumptech.glide.load.resource.bitmap.Api26Utils.seekToClosest(mediaPlayer, time);
            } else {
                mediaPlayer.seekTo((int) time);
            }
        }
    }

    private void startTimer() {
        // stopTimer sets the field to null, so a new ProgressTimer is built for every start after
        // a stop.
        if (null == autoTimer) {
            initTimer();
        }
        if (null != autoTimer)
            autoTimer.start();
    }

    private void stopTimer() {
        if (null != autoTimer) {
            autoTimer.cancel();
            autoTimer = null;
        }
    }

    private void initSeekBar() {
        // mTotalTime is in milliseconds, so the seek bar range runs from 0 to the duration in ms;
        // a 90 s clip gives a max of 90000.
        totalDuration.setText(TimeUtil.secToTime(mTotalTime));
        progressSeekBar.setMax((int) mTotalTime);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, and only while paused, which onStartTrackingTouch ensures.
                // Calls to setProgress from code, such as the reset to 0 after completion, pass
                // fromUser as false and only refresh currentTime and the label.
                if (fromUser && null != mediaPlayer && !mediaPlayer.isPlaying()) {
                    seekVideo(Math.min(progress, mTotalTime));
                }
                currentTime = Math.min(progress, mTotalTime);
                tvTime.setText(TimeUtil.secToTime(currentTime));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // needReplay records whether the video was playing when the drag began, so
                // releasing the drag resumes playback only in that case.
                needReplay = mediaPlayer.isPlaying();
                pauseVideo();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (needReplay) {
                    playVideo();
                }
            }
        });
    }


    private void initPlayer() {
        Log.i(TAG, "initPlayer 000");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true);

        // Errors are logged and left unhandled, which makes MediaPlayer call this completion
        // listener as well; it pauses and rewinds the seek bar.
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        mediaPlayer.setOnErrorListener(new ErrorListener());

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration, width and height are read here because they are only valid once
                // the player is prepared.
                mTotalTime = mediaPlayer.getDuration();
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // This call and LayoutWatcher both call layoutSurface. handleLayoutSurface only
                // sizes the surface once both the container and the video dimensions are non-zero.
                layoutSurface();
                Log.i(TAG, "onPrepared mTotalTime = " + mTotalTime);
                Log.i(TAG, "onPrepared videoWidth = " + videoWidth);
                Log.i(TAG, "onPrepared videoHeight = " + videoHeight);
                initSeekBar();
                mediaPlayer.start();
                mediaPlayer.pause();
                // playVideo is used instead of a bare start(), so the playing flag and the
                // progress timer are set as well; playback begins as soon as the player is
                // prepared.
                playVideo();
            }
        });
        try {
            Log.i(TAG, "initPlayer 111 videoPath = " + videoPath);
            // The data source is set here, but prepareAsync waits until the TextureView's surface
            // is available.
            mediaPlayer.setDataSource(videoPath);
            Log.i(TAG, "initPlayer 222");
        } catch (IOException e) {
            // On IOException the user sees a toast, and the player is left without a data source.
            ToastUtil.showCustomTextCenter("播放器初始化失败");
            runOnUiThread(new PlayerActionRunnable(3, this));
        }
    }

    private void layoutSurface() {
        runOnUiThread(new PlayerActionRunnable(2, this));
    }

    private void initTimer() {
        autoTimer = new ProgressTimer(this);
    }


    private void handleBindClick4(View view) {
        onViewClicked(view);
    }

    private void handleBindClick5(View view) {
        onViewClicked(view);
    }

    private void handleBindClick6(View view) {
        onViewClicked(view);
    }

    private void handleBindClick7(View view) {
        onViewClicked(view);
    }

    private void handleBindClick8(View view) {
        onViewClicked(view);
    }

    private void handleBindClick9(View view) {
        onViewClicked(view);
    }

    private void handleLayoutSurface() {
        // Acts at most once. hasLayout is set only when both the container and the video report
        // non-zero sizes, so earlier calls return with no effect and a later call can complete the
        // sizing.
        if (hasLayout) {
            return;
        }
        int width = contentRL.getWidth();
        int height = contentRL.getHeight();
        if (width > 0 && height > 0 && videoWidth > 0 && videoHeight > 0) {
            hasLayout = true;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentSV.getLayoutParams();
            // 按视频宽高比适配容器
            if (videoWidth * height > videoHeight * width) {
                layoutParams.width = width;
                layoutParams.height = width * videoHeight / videoWidth;
            } else {
                layoutParams.height = height;
                layoutParams.width = height * videoWidth / videoHeight;
            }
            contentSV.setLayoutParams(layoutParams);
        }
    }

    /**
     * Pause-state controls: the button shows the play icon and both large play icons are shown;
     * handlePlayUi reverses this.
     */
    private void handlePauseUi() {
        if (null != ivPlay) {
            ivPlay.setImageResource(R.mipmap.icon_play);
        }
        if (null != playTopIv) {
            playBottomIv.setVisibility(View.VISIBLE);
            playTopIv.setVisibility(View.VISIBLE);
        }
    }

    private void handlePlayUi() {
        if (null != ivPlay) {
            ivPlay.setImageResource(R.mipmap.icon_pause);
        }
        if (null != playTopIv) {
            playBottomIv.setVisibility(View.GONE);
            playTopIv.setVisibility(View.GONE);
        }
    }

    private void handleExit() {
        finish();
    }


    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // mediaPlayer was created in initPlayer before this listener was registered. prepareAsync
        // returns at once, and onPrepared continues the setup.
        mSurface = new Surface(surface);
        mediaPlayer.setSurface(mSurface);
        mediaPlayer.prepareAsync();
        Log.i("VideoPlayerActivity", "onSurfaceTextureAvailable");
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        Log.i("VideoPlayerActivity", "onSurfaceTextureDestroyed");
        // The player is detached before the Surface is released. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        if (null != mediaPlayer) {
            mediaPlayer.setSurface(null);
        }
        if (null != mSurface) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }

    @Override
    public void onBackPressed() {
        // Back does not call super. pauseVideo stops the timer, the player is released and set to
        // null so onDestroy skips it, and saveToAlbum does the leaving.
        pauseVideo();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        saveToAlbum(videoPath);
    }

    @Override
    public final void onDestroy() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (null != mediaPlayer) {
            // needReplay tells onResume whether to restart. It starts as false, so the first
            // onResume does not start playback; onPrepared does that.
            needReplay = mediaPlayer.isPlaying();
            pauseVideo();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resumes only if playback was running at the last onPause or seek drag.
        if (needReplay) {
            playVideo();
        }
    }

}
