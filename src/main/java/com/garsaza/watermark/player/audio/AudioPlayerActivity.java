/*
 * A playback screen for one saved audio work, passed in as JSON under "bean_json". initData parses
 * the bean, checks that the file exists, builds an EXAudioPlayer and the animation view, and
 * prepares the player; onPrepared then seeks and starts playback. The seek bar and the player
 * share currentTime, needReplay and the playing flag, so drags, lifecycle pauses and the
 * end-of-track reset all go through pauseVideo and playVideo. Share, rename and delete actions
 * pause playback first, and leaving the screen runs through saveToSystem, which subclasses can
 * override.
 */
package com.garsaza.watermark.player.audio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.bean.works.AudioBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.dialog.ConfirmDialogMark;
import com.garsaza.watermark.dialog.EditTextDialog;
import com.garsaza.watermark.event.RefreshWorksEvent;
import com.garsaza.watermark.system.EXAudioPlayer;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.MediaUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class AudioPlayerActivity extends BaseActivity {
    private static final String TAG = "VideoPlayerActivity";

    /**
     * Public so subclasses can read the parsed work; it is null only when initData finished early.
     */
    public AudioBean audioBean;
    private SeekBar progressSeekBar;
    /**
     * Tracks what the UI asked for rather than the player state: playVideo sets it and pauseVideo
     * clears it even when exMediaPlayer is null.
     */
    private boolean playing;
    private EXAudioPlayer exMediaPlayer;
    private long mTotalTime;
    private TextView totalDuration;
    private String name;
    private AudioAnimationView animationView;
    private TextView nameTv;
    private ImageView ivPlay;
    private TextView tvTime;
    private View mRenameLayout;
    private View mIvPlay;
    private View mCancel;
    private View mDeleteLayout;
    private View mShareLayout;
    /**
     * The file currently shown; a rename of an unbound work replaces it with the path returned by
     * FileUtils.renameTo.
     */
    public String path;
    private SurfaceView contentSV;
    /**
     * Playback position taken from the seek bar, clamped to mTotalTime; onPrepared seeks here, so
     * a drag made before preparation finishes sets where playback starts.
     */
    private long currentTime;
    /**
     * Shared by the seek-bar drag and onPause/onResume: it records whether audio was playing
     * before the pause, so playback resumes afterwards only in that case.
     */
    private boolean needReplay;
    /**
     * Set only in onPrepared; until then the play button shows an error toast instead of toggling.
     */
    private boolean prepared;
    private int fx, fy;
    private boolean isFirst = true;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_audio_player;
    }

    @Override
    public final void initView2() {

    }

    @Override
    public final void initData() {

        bindView(this);

        if (UIUtil.sHasNotchScreen) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)  //使用该属性,必须指定状态栏颜色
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

        // A missing or empty extra, or JSON that does not parse into an AudioBean, closes the
        // screen at once, before any player is created.
        String beanJson = getIntent().getStringExtra("bean_json");

        if (TextUtils.isEmpty(beanJson)) {
            finish();
            return;
        }

        audioBean = GsonUtils.strToJavaBean(beanJson, AudioBean.class);

        if (audioBean == null) {
            finish();
            return;
        }

        // The extra defaults to true, so the delete action is hidden only when a caller passes
        // false.
        if (!getIntent().getBooleanExtra("can_delete", true)) {
            mDeleteLayout.setVisibility(View.GONE);
        }

        //判断是否存在
        path = audioBean.getPath();
        boolean fileExists = FileUtils.isFileExists(path);
        if (!fileExists) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        }

        //初始化播放动画
        animationView = new AudioAnimationView(this, contentSV);

        name = audioBean.getName();
        nameTv.setText(name);

        exMediaPlayer = new EXAudioPlayer(path, playListener);

        // The seek bar's max is this duration cast to int, and the total label shows it through
        // TimeUtil.secToTime; for example, a value of 185 gives a max of 185.
        mTotalTime = MediaUtils.getAudioDuration(path);
        // onPrepared, on the player's thread, plays up to mTotalTime, so it is known before preparing.
        exMediaPlayer.prepare();
        totalDuration.setText(TimeUtil.secToTime(mTotalTime));
        progressSeekBar.setMax((int) mTotalTime);

        // Called for both user drags and player progress. Every change updates currentTime and the
        // time label; only a user drag on a stopped player seeks.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Example: with mTotalTime 185, progress 190 gives currentTime 185 and progress 40
                // gives 40.
                currentTime = Math.min(progress, mTotalTime);
                if (fromUser && exMediaPlayer != null) {
                    // While a drag is in progress onStartTrackingTouch has already paused the
                    // player, so user moves reach seekTo here.
                    if (!exMediaPlayer.isPlaying()) {
                        exMediaPlayer.seekTo(currentTime);
                    }
                }
                tvTime.setText(TimeUtil.secToTime(currentTime));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The state is saved before pauseVideo, because pauseVideo makes isPlaying false
                // and the state would otherwise be lost.
                needReplay = exMediaPlayer.isPlaying();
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

    /**
     * Audio exMediaPlayer listener
     */
    private EXAudioPlayer.PlayListener playListener = new EXAudioPlayer.PlayListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onPrepared() {
            prepared = true;
            // On first preparation currentTime is still 0, so playback starts at the beginning
            // unless the seek bar was moved first.
            exMediaPlayer.seekTo(currentTime, true);
            playVideo();
        }

        @Override
        public void onProgress(int progress) {
            // A late callback after onDestroy is dropped before it touches views.
            if (isDestroyed()) return;

            // View.post runs the update on the UI thread. setProgress then calls onProgressChanged
            // with fromUser false, which refreshes currentTime and the time label without seeking.
            progressSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    if (progressSeekBar != null) {
                        progressSeekBar.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onEnd() {

            // Both steps are posted to the seek bar's thread. Setting progress to 0 also resets
            // currentTime to 0 through onProgressChanged, so the next play starts from the
            // beginning.
            progressSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    pauseVideo();
                    if (progressSeekBar != null) {
                        progressSeekBar.setProgress(0);
                    }
                }
            });

        }

        @Override
        public void onCancel() {

        }
    };

    private void bindView(Activity activity) {
        nameTv = activity.findViewById(R.id.name_tv);
        progressSeekBar = activity.findViewById(R.id.progress_seek_bar);
        tvTime = activity.findViewById(R.id.current_time);
        totalDuration = activity.findViewById(R.id.total_duration);
        // ivPlay and mIvPlay are the same R.id.iv_play view: one reference changes the icon, the
        // other takes clicks.
        ivPlay = activity.findViewById(R.id.iv_play);
        contentSV = activity.findViewById(R.id.content_sv);
        mCancel = activity.findViewById(R.id.cancel);
        mIvPlay = activity.findViewById(R.id.iv_play);
        mDeleteLayout = activity.findViewById(R.id.delete_layout);
        mRenameLayout = activity.findViewById(R.id.rename_layout);
        mShareLayout = activity.findViewById(R.id.share_layout);
        mCancel.setOnClickListener(v -> onViewClicked(v));
        mIvPlay.setOnClickListener(v -> onViewClicked(v));
        mDeleteLayout.setOnClickListener(v -> onViewClicked(v));
        mRenameLayout.setOnClickListener(v -> onViewClicked(v));
        mShareLayout.setOnClickListener(v -> onViewClicked(v));
    }

    /**
     * 点击事件
     */
    void onViewClicked(View v) {

        switch (v.getId()) {
            case R.id.share_layout:
                pauseVideo();
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(path));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("audio/*");//分享音频
                startActivity(Intent.createChooser(intent, getString(R.string.text_audio_share)));
                break;
            case R.id.rename_layout:
                pauseVideo();
                EditTextDialog editTextDialog = new EditTextDialog(this);
                editTextDialog.setTitle("编辑名称", getString(R.string.text_confirm), name);
                editTextDialog.setListener(new EditTextDialog.OnConfirmListener() {
                    @Override
                    public boolean onConfirm(String editStr) {
                        // An unchanged name closes the dialog with no file, database or event
                        // work.
                        if (Objects.equals(name, editStr)) {//如果名字没变
                            return true;
                        }

                        // For a work not bound to a user, the file itself is renamed and keeps its
                        // extension; for example, /music/a.mp3 renamed to "b" becomes
                        // /music/b.mp3. Returning false when that target already exists keeps the
                        // old name and path.
                        if (!audioBean.isBindUser()) {//如果不是绑定的用户
                            String sourcePath = path;
                            String fileType = FileUtils.getFileType(sourcePath);
                            String newFileNameEndStr = editStr + (fileType == null ? "" : ("." + fileType));
                            String newPath = FileUtils.getParentPath(sourcePath) + File.separator + newFileNameEndStr;
                            if (FileUtils.isFileExists(newPath)) {
                                ToastUtil.showCustomTextCenter("命名重复，请重新命名");
                                return false;
                            }

                            Log.w(TAG, "newPath = " + newPath);

                            name = editStr;
                            nameTv.setText(name);

                            // The path returned by renameTo, not the computed newPath, becomes the
                            // current path that share and the refresh event use.
                            String destPath = FileUtils.renameTo(sourcePath, newFileNameEndStr, false);
                            path = destPath;

                        } else {//如果是绑定的用户

                            // For a bound work, the file on disk keeps its name. Only the bean's
                            // name and create time change, and the row is written back with
                            // insertOrReplace.
                            name = editStr;
                            nameTv.setText(name);

                            audioBean.setName(name);
                            //添加到数据库
                            Date date = new Date();
                            audioBean.setCreateTime(FileUtils.getFormatDate(date));
                            audioBean.setlCreateTime(date.getTime());
                            DbHelper.getInstance(BaseApplication.instance).insertOrReplace(audioBean.wrapDBBean());
                        }
                        // Both branches post the refresh with the current path, which the first
                        // branch has already updated.
                        EventBus.getDefault().post(new RefreshWorksEvent(2, path));
                        return true;
                    }
                });
                new XPopup.Builder(this)
                        .moveUpToKeyboard(true)
                        .enableDrag(false)//是否启用拖拽
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(true)
                        .autoOpenSoftInput(true)
                        .asCustom(editTextDialog)
                        .show();
                break;
            case R.id.delete_layout:
                pauseVideo();

                ConfirmDialogMark deleteDialog = new ConfirmDialogMark(this);
                deleteDialog.setConfirm(new ConfirmDialogMark.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ToastUtil.showCustomTextCenter(getString(R.string.message_audio_delete_complete));
                        // The success toast shows first; 500 ms later the screen returns the edit
                        // result and closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishWithEditResult();
                            }
                        }, 500L);
                    }
                });
                new XPopup.Builder(this)
                        .moveUpToKeyboard(false)
                        .enableDrag(false)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(true)
                        .asCustom(deleteDialog)
                        .show();
                break;
            case R.id.iv_play:
                // Before onPrepared, play and pause clicks only show a toast.
                if (!prepared) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_init_error));
                    return;
                }

                doVideo();
                break;
            case R.id.cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void doVideo() {
        // The toggle uses the playing flag rather than asking the player.
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void playVideo() {
        if (exMediaPlayer != null) {
            // The icon update goes through runOnUiThread because onPrepared, which calls this
            // method, runs on the player's thread.
            exMediaPlayer.play(mTotalTime);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPauseIconImage();
                }
            });
            animationView.start();
        }
        playing = true;
    }

    private void pauseVideo() {
        // The player is stopped, and the icon and animation changed, only when it is really
        // playing; the flag is cleared in every case.
        if (exMediaPlayer != null && exMediaPlayer.isPlaying()) {
            exMediaPlayer.stop();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPlayIconImage();
                }
            });
            animationView.stop();
        }
        playing = false;
    }

    private void seekVideo(int progress) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(progress, true);
        }
    }

    void setPlayIconImage() {
        if (ivPlay != null) {
            ivPlay.setImageResource(R.mipmap.icon_play);
        }
    }

    void setPauseIconImage() {
        if (ivPlay != null) {
            ivPlay.setImageResource(R.mipmap.icon_pause);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (exMediaPlayer != null) {
            needReplay = exMediaPlayer.isPlaying();
            pauseVideo();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (needReplay) {
            playVideo();
        }
    }

    /**
     * The player and animation are released and set to null before super.onDestroy; the null
     * checks in the other methods then skip them.
     */
    @Override
    public final void onDestroy() {

        if (exMediaPlayer != null) {
            exMediaPlayer.release();
            exMediaPlayer = null;
        }

        if (animationView != null) {
            animationView.release();
            animationView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        pauseVideo();

        saveToSystem(path);
    }

    @Override
    public void finish() {
        // AnimUtil.closeActivity is applied after every finish, including the early exits in
        // initData.
        super.finish();
        AnimUtil.closeActivity(this);
    }

    /**
     * Leaving the player: a saved work is already in place, so this only closes. The display
     * subclass overrides it to keep the result in system storage.
     */
    public void saveToSystem(String filePath) {
        finish();
    }

    /**
     * Returns RESULT_OK with "edit_key" set to 100 so the caller can tell a delete confirmation
     * from a plain back exit, which sets no result here.
     */
    public void finishWithEditResult() {
        Intent intent = new Intent();
        intent.putExtra("edit_key", 100);
        setResult(RESULT_OK, intent);
        finish();
    }

}
