/*
 * Lets the user pick a video, play and scrub it against a strip of frame thumbnails, place image
 * watermarks on it, and export the marked result. initFunc builds the player, the strip's scroll
 * listener and the thumbnail creator for a chosen path. Until that succeeds, mVideoPath stays
 * empty and the save, play, select-image and restart buttons only show a tip. The strip's scroll
 * offset and currentTime are kept in step both ways: user scrolls seek the paused player, and
 * playback progress scrolls the strip through the package's listener classes. Those classes reach
 * this activity's private state through the static accessors near the end.
 */
package com.garsaza.watermark.tools.addMark;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.OutlineUtils;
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
import com.garsaza.watermark.renderer.export.Mp4Export2;
import com.garsaza.watermark.system.VideoThumbnailCreator;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.tools.resource.WMark;
import com.garsaza.watermark.tools.touch.TouchSystem;
import com.garsaza.watermark.tools.touch.widget.view.ImageTouchListener;
import com.garsaza.watermark.tools.video.EXVideoPlayer;
import com.garsaza.watermark.tools.video.VideoMarkView;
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

/**
 * 在视频上添加水印。
 */
public class AddMarkActivity extends BaseVideoEditeActivity {
    private static final String TAG = "AddMarkActivity";
    private SurfaceView contentSV;//播放器的surface
    private FrameView mFrameView;//视频帧的view
    private SeekContentHorizontalScrollView mFrameViewLayout;//fameView的Scrollview
    private EXVideoPlayer exMediaPlayer;//播放器
    private TextView tvTime;//当前的播放进度
    private TextView totalDuration;//总时长界面
    private ImageView ivPlay;
    private VideoMarkView videoMarkView;
    private VideoThumbnailCreator videoThumbnailCreator;
    /**
     * Derived from the strip's scroll offset in onScrollChanged and clamped to 0..mTotalTime once
     * a player exists; FrameThumbnailListener reads it to restore the strip position.
     */
    private long currentTime;//当前时间
    private long mTotalTime;//视频总时长
    /**
     * fx and fy keep the last scroll offsets the strip reported; saving scrolls back to them.
     */
    private int fx, fy, videoWidth, videoHeight;//scrollView的坐标，视频的宽高
    /**
     * This is the UI toggle state, set by playVideo and pauseVideo even when no player exists;
     * doVideo branches on this flag, not on the player's own state.
     */
    private boolean playing;//当前是否正在播放
    /**
     * saveDir comes from the "target_dir" intent extra and is null if the caller did not supply
     * it.
     */
    private String saveDir, mVideoPath;//视频保存的目录，视频的目录
    private LoadingWithProgressDialog loadingWithTextDialog;//弹出的进度条
    private View mSaveImage, mCancel, mIvPlay, mSelectImageLl, mIvRestart, choiceVideoView;

    private ApplyPermissionUtil applyPermissionUtil;//申请权限的Util
    /**
     * Cleared the first time thumbnails arrive while currentTime is nonzero, so the strip is moved
     * back to that position only once.
     */
    private boolean isFirst = true;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_add_mark;
    }

    @Override
    public final void initData() {
        super.initData();
        bindView(this);
        // On notch screens the status bar stays visible in the main color and the layout keeps
        // clear of the notch; otherwise the bars are made transparent and the status bar is
        // hidden.
        if (UIUtil.sHasNotchScreen) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)//设置是否兼容刘海屏，布局空开刘海屏区域
                    .statusBarColorInt(ContextCompat.getColor(this, R.color.main_color))
                    .navigationBarEnable(false)//设置是否使用底部导航栏，在手机底部显示为底部导航条
                    .keyboardEnable(false)//关闭键盘模式
                    .init();
        } else {
            ImmersionBar.with(this).transparentBar()
                    .navigationBarEnable(false)
                    .keyboardEnable(false)
                    .init();
            ImmersionBar.hideStatusBar(getWindow());
        }
        // Used by saveVideo to build the export path.
        saveDir = getIntent().getStringExtra("target_dir");
    }

    @Override
    public final void initView2() {

    }

    /**
     * Each clickable view gets its own AddMarkClickListener index, from 0 for save to 5 for video
     * choice. The listener calls back into onViewClicked, which branches on the view id, so the
     * index only decides which static wrapper is used.
     */
    private void bindView(Activity activity) {
        contentSV = activity.findViewById(R.id.content_sv);
        mFrameView = activity.findViewById(R.id.frame_view);
        mFrameViewLayout = activity.findViewById(R.id.frame_view_layout);//滚动的frameView
        tvTime = activity.findViewById(R.id.current_time);
        totalDuration = activity.findViewById(R.id.total_duration);
        choiceVideoView = activity.findViewById(R.id.preview_choice_video);
        ivPlay = activity.findViewById(R.id.iv_play);

        mSaveImage = activity.findViewById(R.id.save_image);
        mCancel = activity.findViewById(R.id.cancel);
        // Same view as ivPlay: mIvPlay takes the click, and ivPlay has its icon swapped by
        // playVideo and pauseVideo.
        mIvPlay = activity.findViewById(R.id.iv_play);
        mSelectImageLl = activity.findViewById(R.id.select_image_ll);
        mIvRestart = activity.findViewById(R.id.iv_restart);

        mSaveImage.setOnClickListener(new AddMarkClickListener(this, 0));
        mCancel.setOnClickListener(new AddMarkClickListener(this, 1));
        mIvPlay.setOnClickListener(new AddMarkClickListener(this, 2));
        mSelectImageLl.setOnClickListener(new AddMarkClickListener(this, 3));
        mIvRestart.setOnClickListener(new AddMarkClickListener(this, 4));
        choiceVideoView.setOnClickListener(new AddMarkClickListener(this, 5));
    }

    /**
     * Releases the thumbnail creator and the player before the base teardown and nulls them, so
     * the null checks in pauseVideo and playVideo skip them if those run afterwards.
     */
    @Override
    public final void onDestroy() {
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

    @Override
    public void finish() {
        super.finish();
        AnimUtil.closeActivity(this);
    }

    private void doVideo() {
        if (playing) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * mVideoPath is assigned only after the player is built. A missing file or an
     * IllegalStateException from the constructor therefore shows an error toast and leaves
     * mVideoPath unchanged. prepare() runs before the width, height and duration are read from the
     * player.
     */
    private void initFunc(String path) {
        if (!FileUtils.isFileExists(path)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            return;
        }
        try {
            exMediaPlayer = new EXVideoPlayer(this, path, contentSV, path, playListener);
        } catch (IllegalStateException e) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            return;
        }
        mVideoPath = path;
        exMediaPlayer.prepare();
        videoWidth = exMediaPlayer.getVideoWidth();
        videoHeight = exMediaPlayer.getVideoHeight();
        mTotalTime = exMediaPlayer.getDuration();
        // The leading slash lets this text follow tvTime's current position, as in current/total.
        totalDuration.setText("/" + TimeUtil.secToTime(mTotalTime));
        mFrameViewLayout.setCanFling(true);
        mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY, boolean isTouchMove) {
                fx = scrollX;
                fy = scrollY;
                // Turns a scroll offset into a time by dividing by getMsLength(). For example,
                // scrollX 500 with getMsLength() 0.1 gives 5000. ProgressScrollTask and
                // ThumbnailScrollTask do the reverse by multiplying.
                currentTime = (long) (1.0f * scrollX / mFrameView.getMsLength());
                if (exMediaPlayer != null) {
                    currentTime = Math.min(Math.max(currentTime, 0), mTotalTime);
                    tvTime.setText(TimeUtil.secToTime(currentTime));
                    // Seeks only while stopped. During playback the strip is moved by
                    // ProgressScrollTask, and seeking on those scrolls would feed the position
                    // back into the player.
                    if (!exMediaPlayer.isPlaying()) {
                        exMediaPlayer.seekTo(currentTime);
                    }
                }
            }

            @Override
            public void onTouchStart() {
                // A touch on the strip pauses playback, so the drag that follows drives seeking.
                pauseVideo();
            }
        });
        // Thumbnails are 48dp tall, converted to pixels. The creator reports to
        // FrameThumbnailListener, which fills mFrameView.
        videoThumbnailCreator = new VideoThumbnailCreator(mVideoPath, UIUtil.dip2px(this, 48.0),
                new FrameThumbnailListener(this));
        // The watermark layer belongs to the player, so it is wired up again whenever initFunc
        // builds a new player.
        videoMarkView = exMediaPlayer.getVideoMarkView();
        videoMarkView.setTouchListener(touchSystemListener);
    }

    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.save_image:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                // Pauses, scrolls back to the last recorded offset, and only then starts the
                // export.
                pauseVideo();
                mFrameViewLayout.smoothScrollTo(fx, fy);
                saveVideo();
                break;
            case R.id.cancel:
                pauseVideo();
                finish();
                break;
            case R.id.iv_play:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                doVideo();
                break;
            case R.id.select_image_ll:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                // If the permission is already held, the picker opens at once. Otherwise a
                // rationale helper is created and the permission is requested through the
                // application context.
                if (ZPermission.create(this).isGranted("READ_VIDEO_STORAGE")) {
                    selectImage();
                } else {
                    // Kept in a field so both callback branches can dismiss it.
                    applyPermissionUtil = new ApplyPermissionUtil(this, getString(R.string.text_read_image_permission), getString(R.string.text_read_images_tips));
                    ZPermission.create(BaseApplication.instance, "READ_VIDEO_STORAGE").callback(new ZPermission.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            applyPermissionUtil.dismissDialog();
                            selectImage();
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            applyPermissionUtil.dismissDialog();
                            // Only a permanent denial shows the storage-permission dialog; an
                            // ordinary denial just closes the rationale.
                            if (permissionsDeniedForever.size() > 0) {
                                DialogUtils.showStoragePermissionDialog(AddMarkActivity.this, "无法打开本地图库");
                            }
                        }
                    }).request();
                }
                break;
            case R.id.iv_restart:
                if (TextUtils.isEmpty(mVideoPath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                pauseVideo();
                // Restart seeks to zero before playing, so playback begins from the start.
                exMediaPlayer.seekTo(0L);
                playVideo();
                break;
            case R.id.preview_choice_video:
                // Has no empty-path guard, since this is how a video gets loaded; the chosen path
                // goes through initFunc.
                FunctionUtil.getVideo(this, (String path) -> initFunc(path));
                break;
            default:
                break;
        }
    }

    /**
     * Stops the player only if it is actually playing, but always clears playing, so the flag
     * resets even with no player loaded.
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
            exMediaPlayer.play(mTotalTime);
            if (ivPlay != null) {
                ivPlay.setImageResource(R.mipmap.icon_pause);
            }
        }
        playing = true;
    }

    /**
     * The dialog is created and shown before the exporter starts, because SaveVideoExportListener
     * fetches it through getLoadingWithTextDialog to update progress and dismiss it. A callback
     * arriving before this assignment would find it null. The exporter gets the player along with
     * the input and output paths.
     */
    private void saveVideo() {
        String targetPath = FileUtils.getVideoSavePath(saveDir);
        loadingWithTextDialog = new LoadingWithProgressDialog(this);
        XPopup.Builder builder = new XPopup.Builder(this);
        Boolean disabled = Boolean.FALSE;
        // All four flags passed to applyPopupFlags are false. The popup is destroyed on dismiss
        // and has no shadow background.
        OutlineUtils.applyPopupFlags(builder, disabled, false, disabled, disabled)
                .isDestroyOnDismiss(true)
                .hasShadowBg(disabled)
                .asCustom(loadingWithTextDialog)
                .show();
        Mp4Export2 mp4Export2 = new Mp4Export2(this, mVideoPath, targetPath, exMediaPlayer, new SaveVideoExportListener(this, targetPath));
        mp4Export2.start();
    }

    private void seekVideo(int position) {
        if (exMediaPlayer != null) {
            exMediaPlayer.seekTo(position, true);
        }
    }

    private void setResult(String saveTarget) {
        Intent intent = new Intent();
        intent.putExtra("target_path", saveTarget);
        setResult(RESULT_OK, intent);
        finish();
    }

    //选择视频
    public static void onChoiceVideoClick(AddMarkActivity activity, View view) {
        activity.onViewClicked(view);
    }

    //取消操作。结束界面。
    public static void onCancelClick(AddMarkActivity activity, View view) {
        activity.onViewClicked(view);
    }

    //选择图片
    public static void onSelectImageClick(AddMarkActivity activity, View view) {
        activity.onViewClicked(view);
    }

    /**
     * Like the handlers above, this only forwards to onViewClicked, which picks the action by view
     * id.
     */
    public static void onPlayClick(AddMarkActivity activity, View view) {
        activity.onViewClicked(view);
    }

    public static void onSaveClick(AddMarkActivity activity, View view) {
        activity.onViewClicked(view);
    }

    public static void onRestartClick(AddMarkActivity activity, View view) {
        activity.onViewClicked(view);
    }

    //供同包的监听器访问
    public static View getChoiceVideoView(AddMarkActivity activity) {
        return activity.choiceVideoView;
    }

    public static SeekContentHorizontalScrollView getFrameViewLayout(AddMarkActivity activity) {
        return activity.mFrameViewLayout;
    }

    public static FrameView getFrameView(AddMarkActivity activity) {
        return activity.mFrameView;
    }

    public static void pausePlayback(AddMarkActivity activity) {
        activity.pauseVideo();
    }

    public static long getTotalTime(AddMarkActivity activity) {
        return activity.mTotalTime;
    }

    public static long getCurrentTime(AddMarkActivity activity) {
        return activity.currentTime;
    }

    public static boolean isFirst(AddMarkActivity activity) {
        return activity.isFirst;
    }

    public static void markNotFirst(AddMarkActivity activity) {
        activity.isFirst = false;
    }

    public static LoadingWithProgressDialog getLoadingWithTextDialog(AddMarkActivity activity) {
        return activity.loadingWithTextDialog;
    }

    /**
     * Opens the picture picker on the common image directory with GIF and WebP turned off, then
     * registers a static PictureSelectCallBack listener. When a picture is picked, it posts
     * PictureSelectFinishEvent on EventBus and adds the image to videoMarkView as a watermark
     * driven by imageTouchListener.
     */
    public void selectImage() {
        Intent intent = new Intent(this, PictureSelectActivity.class);
        intent.putExtra("target_dir", KeepFileLocalManager.getInstance().findCommonImageDir());
        intent.putExtra("is_gif", false);
        intent.putExtra("is_webp", false);
        startActivity(intent);
        PictureSelectCallBack.setListener(new PictureSelectCallBack.OnSelectPictureListener() {
            @Override
            public void onSelect(String path, Activity activity) {
                EventBus.getDefault().post(new PictureSelectFinishEvent());
                videoMarkView.addImageWatermark(path, imageTouchListener);
            }
        });
    }

    /**
     * A tap on an empty area hides every watermark's selection frame; the touch-down and cancel
     * callbacks do nothing.
     */
    private final TouchSystem.TouchSystemListener touchSystemListener = new TouchSystem.TouchSystemListener() {
        @Override
        public void onBlankClick() {
            videoMarkView.hideAllFrame();
        }

        @Override
        public void onViewTouchDown() {

        }

        @Override
        public void onViewTouchCancel() {

        }
    };

    /**
     * Selecting a watermark pauses playback first. Deleting one hides all frames before the mark
     * is removed.
     */
    private final ImageTouchListener imageTouchListener = new ImageTouchListener() {
        @Override
        public void onSelect(WMark mark) {
            pauseVideo();
            videoMarkView.select(mark);
        }

        @Override
        public void onDelete(WMark mark) {
            videoMarkView.hideAllFrame();
            videoMarkView.delImageWatermark(mark);
        }
    };

    /**
     * Field initializers run at construction, so this listener already exists when initFunc passes
     * it to the player.
     */
    private final EXVideoPlayer.PlayListener playListener = new VideoPlayListener(this);
}
