/*
 * Lets the user pick a media file, preview it, choose a start and end time with a drag control,
 * and save that range as a new MP4. The chooser callback runs initFunc, which reads the duration
 * and size, fills a strip of thumbnails on a one-thread executor, and prepares the player. Player
 * progress and thumbnail results reach the UI as messages to mHandler, so all view changes happen
 * on the main thread. Handle drags update mStartTime and mEndTime in per-mille steps of the
 * duration, and saving passes that range to Mp4Converter. onFunctionClosed must run before leaving
 * so the thumbnail task stops before the player and decoder are released.
 */
package com.garsaza.watermark.tools.clipVideoDuration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseVideoEditeActivity;
import com.garsaza.watermark.dialog.LoadingWithProgressDialog;
import com.garsaza.watermark.renderer.video.converter.Mp4Converter;
import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.tools.clipVideoDuration.clipping.DragClippingView;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.MediaUtils;
import com.garsaza.watermark.utils.TimeUtil;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.video.VideoHelper;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * Positions from the drag control, the progress bar and playback are all per-mille of
 * mVideoTotalDuration (0 to 1000), and times are in milliseconds; static accessors let the
 * listener, handler and Runnable classes below read and write the activity's fields.
 */
public class VideoClippingActivity extends BaseVideoEditeActivity implements DragClippingView.DragClippingListener {

    private static final String TAG = "VideoClippingTag";
    /**
     * Handler message sent on each playback progress tick, carrying "percent" (per-mille) and
     * "position" (milliseconds) in its Bundle.
     */
    private static final int STATE_RUNNING = 1;
    // 播放结束
    private static final int STATE_END = 3;
    /**
     * Sent once from the thumbnail task with arg1 = frame count, so the handler adds that many
     * ImageViews before any bitmap arrives.
     */
    private static final int IMAGE_VIEW_INIT = 7;
    /**
     * Carries one decoded thumbnail: arg1 is its index in mImageViews and obj is the Bitmap.
     */
    private static final int IMAGE_LOAD_SUCCESS = 8;

    // 裁剪框控件
    private DragClippingView mDragClippingView;
    /**
     * Horizontal strip that holds the thumbnail ImageViews; its measured width also sets
     * mSeekBarContainerWidth.
     */
    private LinearLayout mImageContainer;
    /**
     * Thin marker whose left margin is moved by seekProgressBar to show the playback position.
     */
    private View mPlayProgressBar;
    private ImageView ivPlay;
    private TextView currentTime, totalDuration, videoDuration;

    /**
     * Overlay for picking a file; hidden once the player reports it is prepared.
     */
    private View choiceVideoView;

    /**
     * video 预览 窗口
     */
    private RelativeLayout mVideoPlayParent;
    private SurfaceView mVideoPlayView;
    private View mCancel, mSaveImage, mPlayIcon, mIvPlay, mIvRestart;

    /**
     * 裁剪框图片宽高值
     */
    private final int mFixImageWidth = UIUtil.dip2px(BaseApplication.instance, 56.0);
    /**
     * Thumbnails are square: both sides are 56dp in pixels, which loadImage also uses to size the
     * decoded frames.
     */
    private final int mFixImageHeight = mFixImageWidth;

    /**
     * 裁剪窗口显示视频帧
     */
    private List<ImageView> mImageViews = new ArrayList<>();

    /**
     * 判断是否有视频
     */
    private boolean mHasVideo;
    /**
     * Holds the decoder only until the thumbnail task finishes; that task releases it and sets
     * this field to null.
     */
    private VideoHelper mVideoHelper;
    private EXMediaPlayer mPlayer;

    /**
     * Read from the helper in initFunc and passed to the converter; for audio-only files they stay
     * 0.
     */
    private int mVideoWidth, mVideoHeight, mVideoFrameRate;

    /**
     * Total length in milliseconds; initFunc finishes the activity when it is 0 or less, so the
     * divisions by it in the progress code never see zero once the player exists.
     */
    private long mVideoTotalDuration;

    /**
     * 选择区间的起始位置
     */
    private long mStartTime, mEndTime;
    /**
     * 上次变化值
     */
    private long mLastSetMsc;
    /**
     * Set only after the chosen file is confirmed to exist; the click handlers show a hint while
     * it is empty.
     */
    private String mVideoPath;

    /**
     * Directory taken from the "target_dir" Intent extra and passed to FileUtils.getVideoSavePath
     * when saving.
     */
    private String saveDir;

    /**
     * Player callbacks may arrive off the main thread, so each one either posts to runOnUiThread
     * or sends a message to mHandler instead of touching views.
     */
    private EXMediaPlayer.PlayListener playListener = new EXMediaPlayer.PlayListener()
    {
        @Override
        public void onPrepared()
        {
            // The chooser overlay is hidden only once the player is ready, so it stays visible if
            // preparation never completes.
            runOnUiThread(() -> choiceVideoView.setVisibility(View.GONE));
        }

        /**
         * 普通方式播放完成
         */
        @Override
        public void onEnd()
        {
            // End of file playback is handled by the STATE_END case, which rewinds to the
            // selection start.
            getHandler(VideoClippingActivity.this).sendEmptyMessage(STATE_END);
        }

        @Override
        public void onProgress(int currentPosition)
        {
            Bundle data = new Bundle();
            // Converts the position to per-mille of the total: at 15000 ms of a 60000 ms file,
            // 15000 * 1000 / 60000 = 250.
            long max = currentPosition * 1000L / getVideoTotalDuration(VideoClippingActivity.this);
            data.putInt("percent", (int) max);
            data.putInt("position", currentPosition);
            Message msg = getHandler(VideoClippingActivity.this).obtainMessage(STATE_RUNNING);
            msg.setData(data);
            getHandler(VideoClippingActivity.this).sendMessage(msg);
        }

        @Override
        public void onStart()
        {

        }

        @Override
        public void onCancel()
        {

        }
    };
    /**
     * A single worker runs each thumbnail task; onFunctionClosed interrupts it with shutdownNow.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Created with no Looper argument while the activity is being built on the main thread, so
     * messages are handled on the main thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case STATE_RUNNING:
                    Bundle data = msg.getData();
                    int percent = data.getInt("percent", 0);
                    int position = data.getInt("position");

                    // Turns the per-mille back into milliseconds, e.g. 250 of 60000 gives 15000,
                    // losing the sub-per-mille part of the position.
                    long timeMsc = getVideoTotalDuration(VideoClippingActivity.this) * (long) percent / 1000;

                    // Before the selection start the marker and time label stay pinned at
                    // mStartTime instead of following playback.
                    if (timeMsc < mStartTime)
                    {
                        seekProgressBar((int) (getStartTime(VideoClippingActivity.this) * 1000 / getVideoTotalDuration(VideoClippingActivity.this)));
                        currentTime.setText(TimeUtil.secToTime(getStartTime(VideoClippingActivity.this)));
                    } else
                    {
                        seekProgressBar(percent);
                        currentTime.setText(TimeUtil.secToTime(position));
                    }
                    // Reaching the selection end rewinds to the start and pauses, so playback
                    // never passes mEndTime; with start 10000, end 20000 and total 60000 the
                    // marker returns to per-mille 166.
                    if (timeMsc >= getEndTime(VideoClippingActivity.this))
                    {
                        seekVideo((int) getStartTime(VideoClippingActivity.this));
                        pauseVideo();
                        seekProgressBar((int) (getStartTime(VideoClippingActivity.this) * 1000 / getVideoTotalDuration(VideoClippingActivity.this)));
                        currentTime.setText(TimeUtil.secToTime(getStartTime(VideoClippingActivity.this)));
                    }

                    break;
                // When the file itself ends, the same rewind is done and the play icon is shown
                // again.
                case STATE_END:
                    seekVideo((int) getStartTime(VideoClippingActivity.this));
                    seekProgressBar((int) (getStartTime(VideoClippingActivity.this) * 1000 / getVideoTotalDuration(VideoClippingActivity.this)));
                    VideoClippingActivity.this.setPlaying(true);
                    if (VideoClippingActivity.this.getIvPlay(VideoClippingActivity.this) != null)
                    {
                        VideoClippingActivity.this.getIvPlay(VideoClippingActivity.this)
                                .setImageResource(R.mipmap.icon_play);
                    }
                    break;
                // Each view is added to the container before its LayoutParams are read, because
                // addView supplies the LinearLayout.LayoutParams that are then resized to the
                // fixed thumbnail size.
                case IMAGE_VIEW_INIT:
                    int count = msg.arg1;
                    Log.i(TAG, "count = " + count);
                    for (int i = 0; i < count; i++)
                    {
                        ImageView imageView = new ImageView(VideoClippingActivity.this);
                        getImageViews(VideoClippingActivity.this).add(imageView);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        getImageContainer(VideoClippingActivity.this).addView(imageView);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
                                .getLayoutParams();
                        layoutParams.width = getFixImageWidth(VideoClippingActivity.this);
                        layoutParams.height = getFixImageHeight(VideoClippingActivity.this);
                        imageView.setLayoutParams(layoutParams);
                    }
                    break;
                // Bitmaps are dropped when null, already recycled, or when the index has no
                // matching view yet.
                case IMAGE_LOAD_SUCCESS:
                    int index = msg.arg1;
                    Bitmap bitmap = (Bitmap) msg.obj;

                    if (bitmap != null && !bitmap.isRecycled() && index < getImageViews(VideoClippingActivity.this).size())
                    {
                        ImageView imageView = (ImageView) getImageViews(VideoClippingActivity.this).get(index);
                        if (imageView != null)
                        {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created in clipVideo and read by the converter callbacks through getLoadingDialog.
     */
    private LoadingWithProgressDialog loadingWithTextDialog;

    @Override
    public final int getLayoutId()
    {
        return R.layout.activity_video_clipping;
    }

    @Override
    public final void initView2()
    {

    }

    /**
     * Reads the save directory and leaves the drag control disabled until initFunc has loaded a
     * file.
     */
    @Override
    public final void initData()
    {
        super.initData();

        bindView(this);

        // On notch screens the status bar is kept with a fixed color and the content fits the
        // system windows; otherwise bars are transparent and the status bar is hidden.
        if (com.garsaza.watermark.utils.UIUtil.sHasNotchScreen)
        {
            ImmersionBar.with(this).fitsSystemWindows(true)
                    .statusBarColorInt(ContextCompat.getColor(this, R.color.color_232323))
                    .navigationBarEnable(false).keyboardEnable(false).init();
        } else
        {
            ImmersionBar.with(this).transparentBar().navigationBarEnable(false).keyboardEnable(false).init();
            ImmersionBar.hideStatusBar(getWindow());
        }

        Intent intent = getIntent();
        saveDir = intent.getStringExtra("target_dir");

        mDragClippingView.setEnabled(false);

    }

    /**
     * The play button is looked up twice by the same id, so ivPlay and mIvPlay refer to the same
     * view; ivPlay gets the icon changes and mIvPlay the click listener.
     */
    private void bindView(Activity activity)
    {
        mDragClippingView = activity.findViewById(R.id.drag_clipping_view);
        mImageContainer = activity.findViewById(R.id.image_container);
        mPlayProgressBar = activity.findViewById(R.id.play_progress_bar);
        ivPlay = activity.findViewById(R.id.iv_play);
        currentTime = activity.findViewById(R.id.current_time);
        totalDuration = activity.findViewById(R.id.total_duration);
        videoDuration = activity.findViewById(R.id.video_duration);
        choiceVideoView = activity.findViewById(R.id.preview_choice_video);
        mVideoPlayParent = activity.findViewById(R.id.video_play_parent);
        mVideoPlayView = activity.findViewById(R.id.video_play_view);

        mCancel = activity.findViewById(R.id.cancel);
        mSaveImage = activity.findViewById(R.id.save_image);
        mPlayIcon = activity.findViewById(R.id.play_icon);
        mIvPlay = activity.findViewById(R.id.iv_play);
        mIvRestart = activity.findViewById(R.id.iv_restart);

        // The integer given to each ClippingClickListener picks which static handler it calls; 6
        // is used for the video surface in initFunc.
        mCancel.setOnClickListener(new VideoClippingActivity.ClippingClickListener(this, 0));
        mSaveImage.setOnClickListener(new VideoClippingActivity.ClippingClickListener(this, 1));
        mPlayIcon.setOnClickListener(new VideoClippingActivity.ClippingClickListener(this, 2));
        mIvPlay.setOnClickListener(new VideoClippingActivity.ClippingClickListener(this, 3));
        mIvRestart.setOnClickListener(new VideoClippingActivity.ClippingClickListener(this, 4));
        choiceVideoView.setOnClickListener(new VideoClippingActivity.ClippingClickListener(this, 5));
    }

    /**
     * Pixel width of the thumbnail strip less 1.5dp, set by the layout listeners in initFunc;
     * seekProgressBar scales per-mille values across it and uses 0 until it is measured.
     */
    private int mSeekBarContainerWidth;

    /**
     * Called from the file chooser callback: a missing file only shows a toast and leaves state
     * untouched, otherwise the path is kept and either the video or the audio branch fills in the
     * duration and labels before the player is created.
     */
    private void initFunc(String getPath)
    {
        if (!FileUtils.isFileExists(getPath))
        {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            return;
        }
        mVideoPath = getPath;

        mDragClippingView.setDragListener(this);
        try
        {
            // Files with a video track get a decoder for thumbnails; files without one only have
            // their audio duration read.
            mHasVideo = VideoHelper.hasVideo(mVideoPath);

            if (mHasVideo)
            {
                mVideoHelper = new VideoHelper(mVideoPath);
                mVideoHelper.init();
                mVideoWidth = mVideoHelper.getVideoWidth();
                mVideoHeight = mVideoHelper.getVideoHeight();
                mVideoFrameRate = mVideoHelper.getViewFrameRate();

                // 视频播放信息显示时间选择为默认整个视频时长
                mVideoTotalDuration = mVideoHelper.getVideoDuration();

                Log.i(TAG, "inti  mVideoTotalDuration = " + mVideoTotalDuration);

                // A zero or negative duration closes and finishes the activity here, before any
                // code that divides by the duration runs.
                if (mVideoTotalDuration <= 0)
                {
                    onFunctionClosed();
                    finish();
                    return;
                }

                totalDuration.setText("/" + TimeUtil.secToTime(mVideoTotalDuration));

                videoDuration.setText(getString(R.string.text_video_duration_total)
                        + TimeUtil.secToSecond(clipTotalTime()));

                // The initial selection spans the whole file, from 0 to the full duration.
                mEndTime = mVideoTotalDuration;

                setClippingText();

                Log.i(TAG, "mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight + " mVideoTotalDuration = "
                        + mVideoTotalDuration);

                // The strip's width is known only after layout, so the listener waits for a
                // positive measured width, removes itself and stores the width once.
                mImageContainer.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                if (getImageContainer(VideoClippingActivity.this).getMeasuredWidth() > 0)
                                {
                                    getImageContainer(VideoClippingActivity.this).getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                    setSeekBarContainerWidth(VideoClippingActivity.this, getImageContainer(VideoClippingActivity.this).getWidth()
                                            - UIUtil
                                            .dip2px(VideoClippingActivity.this, 1.5));
                                }
                            }

                        });

                // Thumbnails are loaded only after the decoder reports it is initialized, because
                // loadImage reads frames through the same helper.
                mVideoHelper.initDecoder(this, new VideoHelper.VideoHelperListener()
                {
                    @Override
                    public void onDecoderInitialized()
                    {
                        // 初始化截图
                        loadImageTask(VideoClippingActivity.this);
                    }
                });

            } else
            {
                // 无视频，读取音频时长
                mVideoTotalDuration = MediaUtils.getAudioDuration(mVideoPath);
                // Same duration check as the video branch; without video no thumbnails are loaded.
                if (mVideoTotalDuration <= 0)
                {
                    onFunctionClosed();
                    finish();
                    return;
                }
                totalDuration.setText("/" + TimeUtil.secToTime(mVideoTotalDuration));

                videoDuration.setText(getString(R.string.text_video_duration_total)
                        + TimeUtil.secToSecond(clipTotalTime()));
                mEndTime = mVideoTotalDuration;

                setClippingText();


                // Same width measurement as the video branch, but the listener is removed through
                // mVideoPlayParent's tree observer rather than the container's.
                mImageContainer.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                if (getImageContainer(VideoClippingActivity.this).getMeasuredWidth() > 0)
                                {
                                    getVideoPlayParent(VideoClippingActivity.this).getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                    setSeekBarContainerWidth(VideoClippingActivity.this, getImageContainer(VideoClippingActivity.this).getWidth()
                                            - UIUtil
                                            .dip2px(VideoClippingActivity.this, 1.5));
                                }
                            }

                        });
            }

            // Both branches reach here only with a positive duration, so the player always starts
            // with a usable range.
            initPlayer();

            mVideoPlayView.setOnClickListener(new VideoClippingActivity.ClippingClickListener(this, 6));

        } catch (IllegalArgumentException e)
        {
            // An IllegalArgumentException only finishes the activity; any other exception also
            // releases and clears the decoder first.
            e.printStackTrace();
            finish();

        } catch (Exception e)
        {
            try
            {
                if (mVideoHelper != null)
                {
                    mVideoHelper.release();
                }
            } catch (Exception e2) {
            } finally {
                mVideoHelper = null;
            }
            finish();
        }
        // Reached after successful setup and also after the catch blocks have called finish.
        mDragClippingView.setEnabled(true);

    }

    /**
     * 初始化播放器
     */
    private void initPlayer()
    {
        // The path is given both as the source and as the third argument, together with the shared
        // SurfaceView and the progress listener.
        mPlayer = new EXMediaPlayer(this.mVideoPath, this.mVideoPlayView, this.mVideoPath, playListener);
        mPlayer.prepare();
    }

    /**
     * Queues one task on the single-thread executor that works out the frame times, asks the
     * handler to create the views, decodes each frame and posts it, then releases the decoder.
     */
    private void loadImage()
    {

        mSingleThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {

                long time = System.currentTimeMillis();

                int fixImageCount = (UIUtil.getScreenWidth(VideoClippingActivity.this) - UIUtil
                        .dip2px(VideoClippingActivity.this, 60)) / getFixImageWidth(VideoClippingActivity.this);

                // Milliseconds per pixel of the strip, which is the screen width minus 60dp;
                // fimageScaleSec is the time one thumbnail spans.
                float scaleSec = 1.0f * getVideoTotalDuration(VideoClippingActivity.this)
                        / ((UIUtil.getScreenWidth(VideoClippingActivity.this)
                        - UIUtil.dip2px(VideoClippingActivity.this, 60)));

                float fimageScaleSec = scaleSec * getFixImageWidth(VideoClippingActivity.this);

                List<Long> frameTimes = new ArrayList<>();

                // Steps from 0 by one thumbnail span: 60000 ms over a 1000 px strip gives 60 ms
                // per px; with 168 px thumbnails the step is 10080, giving 0, 10080 … 50400, six
                // frames. Each time is multiplied by 1000 before it is stored.
                for (int i = 0; i <= getVideoTotalDuration(VideoClippingActivity.this); i = (int) (i + fimageScaleSec))
                {
                    frameTimes.add(i * 1000L);
                }

                // Frames are scaled so their height equals the thumbnail height: a 1920x1080 video
                // with 168 px thumbnails decodes at 298x168, and CENTER_CROP then fills the
                // square.
                float fimageScaleHeight = 1.0f * getFixImageHeight(VideoClippingActivity.this)
                        / getVideoHeight(VideoClippingActivity.this);

                // The view-creation message is sent before any bitmap message on the same handler,
                // so views exist when the bitmaps are delivered.
                if (!frameTimes.isEmpty())
                {
                    Message msg = getHandler(VideoClippingActivity.this).obtainMessage(IMAGE_VIEW_INIT);
                    msg.arg1 = frameTimes.size();
                    getHandler(VideoClippingActivity.this).sendMessage(msg);
                }

                int width = (int) (getVideoWidth(VideoClippingActivity.this) * fimageScaleHeight);
                int height = (int) (getVideoHeight(VideoClippingActivity.this) * fimageScaleHeight);

                for (int i = 0; i < frameTimes.size(); i++)
                {
                    // shutdownNow from onFunctionClosed interrupts this thread, which ends the
                    // loop before the next frame is decoded.
                    if (Thread.currentThread().isInterrupted())
                    {
                        break;
                    }

                    // The helper is read again on each pass, so frames stop being decoded once the
                    // field is null.
                    if (getVideoHelper(VideoClippingActivity.this) != null)
                    {
                        Bitmap bitmap = getVideoHelper(VideoClippingActivity.this).getFrameAtTime(frameTimes.get(i), width, height, true);

                        // 通知主线程刷新界面
                        Message msg = getHandler(VideoClippingActivity.this).obtainMessage(IMAGE_LOAD_SUCCESS);
                        msg.arg1 = i;
                        msg.obj = bitmap;
                        getHandler(VideoClippingActivity.this).sendMessage(msg);
                    }
                }
                Log.i(TAG, "image init use time = " + (System.currentTimeMillis() - time));

                // The decoder is released here and the field cleared, so onFunctionClosed does not
                // release it a second time.
                getVideoHelper(VideoClippingActivity.this).release();
                clearVideoHelper(VideoClippingActivity.this);
            }
        });
    }

    /**
     * Dispatches by view id for the buttons; the play button and the play icon both toggle
     * playback using isPlaying2.
     */
    private void onViewClicked(View view)
    {
        switch (view.getId())
        {
            // Cancel pauses, releases the task, player and decoder, then closes the screen.
            case R.id.cancel:
                pauseVideo();
                onFunctionClosed();
                finish();
                break;
            case R.id.save_image:
                if (TextUtils.isEmpty(mVideoPath))
                {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }

                // Saving needs a path and a selection that passes canClipping; playback is paused
                // before conversion begins.
                if (canClipping())
                {
                    pauseVideo();
                    clipVideo();
                    Log.i(TAG, "mStartTime = " + mStartTime + " mEndTime = " + mEndTime + " duration = "
                            + (mEndTime - mStartTime));
                }
                break;

            case R.id.play_icon:
                if (TextUtils.isEmpty(mVideoPath))
                {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                if (isPlaying2())
                {
                    pauseVideo();
                } else
                {
                    playVideo();
                }
                break;
            case R.id.iv_play:
                if (TextUtils.isEmpty(mVideoPath))
                {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                if (isPlaying2())
                {
                    pauseVideo();
                } else
                {
                    playVideo();
                }
                break;
            case R.id.iv_restart:
                if (TextUtils.isEmpty(mVideoPath))
                {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_video));
                    return;
                }
                // Restart pauses, seeks the player to mStartTime and plays again toward mEndTime.
                pauseVideo();
                mPlayer.seekTo(mStartTime);
                playVideo();
                break;

            // Choosing a file hands the picked path to initFunc, which also works for loading
            // another file later.
            case R.id.preview_choice_video:
                FunctionUtil.getVideo(this, getPath ->
                {
                    initFunc(getPath);
                });
                break;

            default:
                break;
        }

    }

    // 点击事件处理
    static class ClippingClickListener implements View.OnClickListener
    {
        /**
         * Holds the activity and an action number (0 to 6) and forwards each click to the matching
         * static handler, which in turn calls onViewClicked or pauseVideo.
         */
        private VideoClippingActivity activity;
        private int mViewId;

        ClippingClickListener(VideoClippingActivity activity, int viewId)
        {
            this.activity = activity;
            this.mViewId = viewId;
        }

        @Override
        public void onClick(View v)
        {
            switch (mViewId)
            {
                case 0:
                    onCancelClick(activity, v);
                    break;
                case 1:
                    onSaveImageClick(activity, v);
                    break;
                case 2:
                    onPlayIconClick(activity, v);
                    break;
                case 3:
                    onIvPlayClick(activity, v);
                    break;
                case 4:
                    onRestartClick(activity, v);
                    break;
                case 5:
                    onChoiceVideoClick(activity, v);
                    break;
                case 6:
                    onVideoPlayViewClick(activity, v);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Shows a progress dialog that back and outside touches cannot dismiss, then converts
     * mStartTime to mEndTime into a new file under saveDir.
     */
    private void clipVideo()
    {
        loadingWithTextDialog = new LoadingWithProgressDialog(this);
        new XPopup
                .Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .asCustom(loadingWithTextDialog)
                .show();

        // The path is fixed before conversion so the finish callback can open it and the fail
        // callback can delete it.
        String savePath = FileUtils.getVideoSavePath(saveDir);

        Mp4Converter mp4Converter = new Mp4Converter(mVideoPath, new Mp4Converter.ConverterListener()
        {
            @Override
            public void onStart()
            {
                Log.i(TAG, "Mp4Converter start");
            }

            @Override
            public void onProgress(int progress)
            {
                Log.i(TAG, "progress = " + progress);
                // Converter callbacks are routed through runOnUiThread before touching the dialog
                // or showing toasts.
                runOnUiThread(() -> getLoadingDialog(VideoClippingActivity.this).setProgress(progress));
            }

            @Override
            public void onConverterFinish()
            {
                Log.i(TAG, "onConverterFinish");
                runOnUiThread(() ->
                {
                    getLoadingDialog(VideoClippingActivity.this).dismiss();
                    saveAndOpenVideo(savePath);
                });
            }

            @Override
            public void onConverterFail()
            {

                Log.i(TAG, "Mp4Converter fail");
                // A failed conversion deletes the partial output before the dialog is closed.
                FileUtils.deleteFile(savePath);
                runOnUiThread(() ->
                {
                    getLoadingDialog(VideoClippingActivity.this).dismiss();
                    ToastUtil.showCustomTextCenter("\u88c1\u526a\u5931\u8d25");
                });
            }
        });

        // Passes the source size, frame rate and the selected range in milliseconds.
        mp4Converter.converter(savePath, mVideoWidth, mVideoHeight, mVideoFrameRate, mStartTime, mEndTime);
    }

    // 选中时长需大于 0 且不超过 10 分钟，否则提示
    private boolean canClipping() {
        // A range of 0 or less, such as start 5000 and end 5000, is rejected; more than 600000 ms,
        // such as 700000, is rejected too.
        if (mEndTime - mStartTime <= 0) {
            ToastUtil.showCustomTextCenter(getString(R.string.text_select_duration_0),1000L);
            return false;
        }
        if (mEndTime - mStartTime > 10 * 60 * 1000) {
            ToastUtil.showCustomTextCenter(getString(R.string.text_select_duration_10),1000L);
            return false;
        }
        return true;
    }

    // 当前 选中区间时长
    private long clipTotalTime() {
        // Clamped at 0, so the label never shows a negative length even when the handles cross.
        return Math.max(mEndTime - mStartTime, 0);
    }

    /**
     * Each of these static handlers forwards the clicked view to onViewClicked, which chooses the
     * action by view id.
     */
    public static void onChoiceVideoClick(VideoClippingActivity activity, View view) {
        activity.onViewClicked(view);
    }

    /**
     * The "target_path" extra is added only when the range is non-empty; otherwise an empty Intent
     * is returned.
     */
    private Intent packageIntentData(String savePath)
    {
        Intent intent = new Intent();
        if (mEndTime > mStartTime)
        {
            intent.putExtra("target_path", savePath);
        }
        return intent;
    }

    // EXMediaPlayer 暂停方法
    private void pauseVideo()
    {
        // Acts only while the player is playing; it stops the player and shows the play icon,
        // paired with setPlaying(true).
        if (mPlayer != null && mPlayer.isPlaying())
        {
            mPlayer.stop();
            setPlaying(true);
            if (ivPlay != null)
            {
                ivPlay.setImageResource(R.mipmap.icon_play);
            }
        }
    }

    // EXMediaPlayer 播放方法
    private void playVideo()
    {
        // Plays up to mEndTime and shows the pause icon, paired with setPlaying(false).
        if (mPlayer != null)
        {
            mPlayer.play(mEndTime);
            setPlaying(false);
            if (ivPlay != null)
            {
                ivPlay.setImageResource(R.mipmap.icon_pause);
            }

        }
    }

    public static void onCancelClick(VideoClippingActivity activity, View view)
    {
        activity.onViewClicked(view);
    }

    public static void onIvPlayClick(VideoClippingActivity activity, View view)
    {
        activity.onViewClicked(view);
    }

    // EXMediaPlayer  资源释放方法
    private void releasePlayer()
    {
        // The player is stopped before release and the field is cleared, so later calls to
        // pauseVideo and playVideo do nothing.
        if (mPlayer != null)
        {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public static void onRestartClick(VideoClippingActivity activity, View view)
    {
        activity.onViewClicked(view);
    }

    // 设置播放进度条
    private void seekProgressBar(int percent)
    {
        if (mPlayProgressBar != null && mImageContainer != null)
        {
            // Margin = width * per-mille / 1000 plus a 20dp offset: with a 900 px strip and 250,
            // the marker sits 225 px plus 20dp from the left.
            int marginLeft = (mSeekBarContainerWidth * percent / 1000) + UIUtil.dip2px(this, 20);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayProgressBar
                    .getLayoutParams();
            layoutParams.setMargins(marginLeft, 0, 0, 0);
            mPlayProgressBar.setLayoutParams(layoutParams);
        }
    }

    // EXMediaPlayer 播放进度控制
    private void seekVideo(int time)
    {
        // Seeks with the extra true flag; ignored once the player has been released.
        if (mPlayer != null)
        {
            mPlayer.seekTo(time,true);
        }
    }

    public static void onPlayIconClick(VideoClippingActivity activity, View view)
    {
        activity.onViewClicked(view);
    }

    // EXMediaPlayer 暂停方法
    public static void onVideoPlayViewClick(VideoClippingActivity activity, View view)
    {
        // Tapping the video surface only pauses and never resumes playback.
        activity.pauseVideo();

    }

    // 设置界面 时间显示
    private void setClippingText()
    {
        // Shows the selected length through clipTotalTime after each handle change.
        videoDuration.setText(getString(R.string.text_video_duration_total)
                + TimeUtil.secToSecond(clipTotalTime()));
    }

    public static void onSaveImageClick(VideoClippingActivity activity, View view)
    {
        activity.onViewClicked(view);
    }

    // 播放区域显示
    private void setMaskLayerImage(long clipTime)
    {
        // Throttles preview seeks while dragging: after a seek at 1000, a move to 1005 is skipped
        // and 1012 seeks, while exact hits on either end always seek.
        if (Math.abs(clipTime - mLastSetMsc) >= 10 || clipTime == mStartTime || clipTime == mEndTime)
        {
            mLastSetMsc = clipTime;
            mPlayer.seekTo(clipTime);
        }
    }

    @Override
    public final void onFunctionClosed()
    {
        // shutdownNow interrupts the thumbnail task, and the loop waits until the executor has
        // terminated so the decoder is not released while a frame is being decoded.
        if (mSingleThreadExecutor != null)
        {
            mSingleThreadExecutor.shutdownNow();
            while (true)
            {
                if (mSingleThreadExecutor.isTerminated())
                {
                    break;
                }
            }
            mSingleThreadExecutor = null;
        }

        // The player and decoder are released after the worker has stopped; the decoder field is
        // cleared even if release throws.
        releasePlayer();

        try
        {
            if (mVideoHelper != null)
            {
                mVideoHelper.release();
            }
        } catch (Exception e){}
        finally
        {
            mVideoHelper = null;
        }
    }

    @Override
    public void leftClipping(int percent)
    {
        // The start handle gives per-mille of the total: 250 of 60000 ms sets mStartTime to 15000,
        // and the marker moves to the handle.
        mStartTime = mVideoTotalDuration * percent / 1000;
        seekProgressBar(percent);

        setClippingText();

        // 暂停播放
        pauseVideo();
        setMaskLayerImage(mStartTime);
    }

    public static View getChoiceVideoView(VideoClippingActivity activity)
    {
        return activity.choiceVideoView;
    }

    @Override
    public void rightClipping(int percent)
    {
        // The end handle sets mEndTime the same way; the preview seeks to the new end while the
        // marker goes back to the start.
        mEndTime = mVideoTotalDuration * percent / 1000;

        Log.i(TAG, "mEndTime = " + mEndTime);
        setClippingText();

        pauseVideo();
        setMaskLayerImage(mEndTime);
        // Moves the marker to the start's per-mille, e.g. 15000 of 60000 gives 250.
        seekProgressBar((int) (mStartTime * 1000 / mVideoTotalDuration));
    }

    @Override
    public void clippingEnd(int clippingMode)
    {
        // When a drag ends, mode 1 replays from the start and mode 2 replays the last three
        // seconds before the end: start 10000 and end 25000 seeks to 22000, while a range under
        // 3000 ms seeks to the start. Other modes resume from the current position.
        if (clippingMode == 1)
        {
            seekVideo((int) mStartTime);
        } else if (clippingMode == 2)
        {
            if (mEndTime - mStartTime >= 3 * 1000)
            {
                seekVideo((int) (mEndTime - (3 * 1000)));
            } else
            {
                seekVideo((int) mStartTime);
            }
        }
        playVideo();
    }

    /**
     * Called from the layout listeners in initFunc once the strip has a positive measured width.
     */
    public static void setSeekBarContainerWidth(VideoClippingActivity activity, int seekBarContainerWidth)
    {
        activity.mSeekBarContainerWidth = seekBarContainerWidth;
    }

    public static ImageView getIvPlay(VideoClippingActivity activity)
    {
        return activity.ivPlay;
    }

    /**
     * Returns the raw list, so callers cast each element to ImageView.
     */
    public static List getImageViews(VideoClippingActivity activity)
    {
        return activity.mImageViews;
    }


    @Override
    public void onBackPressed()
    {
        // Releases the task, player and decoder before the default back handling finishes the
        // activity.
        onFunctionClosed();
        super.onBackPressed();
    }

    @Override
    public void finish()
    {
        super.finish();
        // The closing animation is set up after super.finish so it applies to this finish.
        AnimUtil.closeActivity(this);
    }

    public static LoadingWithProgressDialog getLoadingDialog(VideoClippingActivity activity)
    {
        return activity.loadingWithTextDialog;
    }

    /**
     * Used as the divisor in the progress maths; it is positive whenever the player exists.
     */
    public static long getVideoTotalDuration(VideoClippingActivity activity)
    {
        return activity.mVideoTotalDuration;
    }

    public static TextView getCurrentTime(VideoClippingActivity activity)
    {
        return activity.currentTime;
    }

    /**
     * Lets the listener and Runnable classes post to the main-thread handler.
     */
    public static Handler getHandler(VideoClippingActivity activity)
    {
        return activity.mHandler;
    }

    public static long getStartTime(VideoClippingActivity activity)
    {
        return activity.mStartTime;
    }

    public static long getEndTime(VideoClippingActivity activity)
    {
        return activity.mEndTime;
    }

    public static int getFixImageWidth(VideoClippingActivity activity)
    {
        return activity.mFixImageWidth;
    }

    public static int getFixImageHeight(VideoClippingActivity activity)
    {
        return activity.mFixImageHeight;
    }

    public static LinearLayout getImageContainer(VideoClippingActivity activity)
    {
        return activity.mImageContainer;
    }

    public static int getVideoWidth(VideoClippingActivity activity)
    {
        return activity.mVideoWidth;
    }

    public static int getVideoHeight(VideoClippingActivity activity)
    {
        return activity.mVideoHeight;
    }

    /**
     * Read on the worker thread in loadImage before each frame, so a null stops decoding.
     */
    public static VideoHelper getVideoHelper(VideoClippingActivity activity)
    {
        return activity.mVideoHelper;
    }

    /**
     * Called by the thumbnail task after it has released the helper itself.
     */
    public static void clearVideoHelper(VideoClippingActivity activity)
    {
        activity.mVideoHelper = null;
    }

    public static RelativeLayout getVideoPlayParent(VideoClippingActivity activity)
    {
        return activity.mVideoPlayParent;
    }

    /**
     * Started from the decoder's initialization callback in initFunc.
     */
    public static void loadImageTask(VideoClippingActivity activity)
    {
        activity.loadImage();
    }

    public static void seekProgressBarStatic(VideoClippingActivity activity, int percent)
    {
        activity.seekProgressBar(percent);
    }

    public static void pauseVideoStatic(VideoClippingActivity activity)
    {
        activity.pauseVideo();
    }

    public static void seekVideoStatic(VideoClippingActivity activity, int time)
    {
        activity.seekVideo(time);
    }
}
