/*
 * Lets the user pick a video, preview it rotated in quarter turns, scrub it through a thumbnail
 * strip and export the rotated copy. initData binds the views and reads the target directory.
 * Choosing a video runs initFunc, which builds the player, the strip's scroll listener and the
 * thumbnail creator. Every click goes through RotateClickDispatcher to onViewClicked, which
 * branches on the view id. Save starts an Mp4Export2 whose RotateExportListener reports back. The
 * helper classes in this package read and change private state, such as currentTime, isFirst and
 * the views, through the static accessors.
 */
package com.garsaza.watermark.tools.angle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.OutlineUtils;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseVideoEditeActivity;
import com.garsaza.watermark.dialog.LoadingWithProgressDialog;
import com.garsaza.watermark.renderer.export.Mp4Export2;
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
import com.lxj.xpopup.XPopup;

public class RotateVideoActivity extends BaseVideoEditeActivity {
   private static final String TAG = "CaptureActivity";
   /**
    * Cumulative rotation in degrees. It is reset to 0 for each new video, then changed by plus or
    * minus 90 without wrapping, so it can be negative or above 360. The export only tests whether
    * it is an odd number of quarter turns.
    */
   private int angle;
   private View choiceVideoView;
   private RelativeLayout contentRl;
   private SurfaceView contentSV;
   /**
    * Playback position computed from the strip's scroll offset. It is clamped to 0..mTotalTime
    * only while a player exists, and RotateRestoreScrollTask reads it to restore the strip.
    */
   private long currentTime;
   private EXMediaPlayer exMediaPlayer;
   /**
    * fx and fy record the strip's latest scroll offsets; save scrolls back to them before
    * exporting.
    */
   private int fx;
   private int fy;
   private ImageView ivPlay;
   /**
    * True until RotateThumbnailListener restores a position. Nothing here sets it back, so the
    * restore happens at most once per activity instance, even across newly chosen videos.
    */
   private boolean isFirst = true;
   /**
    * Created anew on each save and dismissed by RotateExportListener; it stays null until the
    * first save.
    */
   private LoadingWithProgressDialog loadingWithTextDialog;
   private View mCancel;
   private FrameView mFrameView;
   private SeekContentHorizontalScrollView mFrameViewLayout;
   private View mIvPlay;
   private View mIvRestart;
   private View mPlayIcon;
   private View mRotateLeftLl;
   private View mRotateRightLl;
   private View mSaveImage;
   private long mTotalTime;
   private String mVideoPath;
   /**
    * Tracks playback intent rather than player state. playVideo and pauseVideo set it even when no
    * player exists, and doVideo reads it to choose between play and pause.
    */
   private boolean playing;
   /**
    * Built once with the activity and passed to every player initFunc creates, so events from each
    * new player reach the same listener.
    */
   private EXMediaPlayer.PlayListener playListener = new RotatePlayListener(this);
   /**
    * Output directory from the launching intent's target_dir extra, read in initData and passed to
    * FileUtils.getVideoSavePath.
    */
   private String saveDir;
   private TextView totalDuration;
   private TextView tvTime;
   private int videoHeight;
   private VideoThumbnailCreator videoThumbnailCreator;
   private int videoWidth;

   // Click entry points used by RotateClickDispatcher.
   public static void onSaveClicked(RotateVideoActivity activity, View view) {
      activity.onViewClicked(view);
   }

   public static void onCancelClicked(RotateVideoActivity activity, View view) {
      activity.onViewClicked(view);
   }

   public static void onPlayClicked(RotateVideoActivity activity, View view) {
      activity.onViewClicked(view);
   }

   public static void onRotateLeftClicked(RotateVideoActivity activity, View view) {
      activity.onViewClicked(view);
   }

   public static void onRotateRightClicked(RotateVideoActivity activity, View view) {
      activity.onViewClicked(view);
   }

   public static void onRestartClicked(RotateVideoActivity activity, View view) {
      activity.onViewClicked(view);
   }

   public static void onPlayIconClicked(RotateVideoActivity activity, View view) {
      activity.onViewClicked(view);
   }

   public static void onChoiceVideoClicked(RotateVideoActivity activity, View view) {
      activity.onViewClicked(view);
   }

   /**
    * These static accessors give the package's listener and task classes access to private fields
    * and methods.
    */
   public static EXMediaPlayer getExMediaPlayer(RotateVideoActivity activity) {
      return activity.exMediaPlayer;
   }

   public static boolean isFirst(RotateVideoActivity activity) {
      return activity.isFirst;
   }

   public static LoadingWithProgressDialog getLoadingDialog(RotateVideoActivity activity) {
      return activity.loadingWithTextDialog;
   }

   public static FrameView getFrameView(RotateVideoActivity activity) {
      return activity.mFrameView;
   }

   public static SeekContentHorizontalScrollView getFrameViewLayout(RotateVideoActivity activity) {
      return activity.mFrameViewLayout;
   }

   public static long getTotalTime(RotateVideoActivity activity) {
      return activity.mTotalTime;
   }

   public static TextView getTimeView(RotateVideoActivity activity) {
      return activity.tvTime;
   }

   public static void setCurrentTime(RotateVideoActivity activity, long currentTime) {
      activity.currentTime = currentTime;
   }

   public static void setFx(RotateVideoActivity activity, int fx) {
      activity.fx = fx;
   }

   public static void setFy(RotateVideoActivity activity, int fy) {
      activity.fy = fy;
   }

   public static void clearIsFirst(RotateVideoActivity activity) {
      activity.isFirst = false;
   }

   public static View getChoiceVideoView(RotateVideoActivity activity) {
      return activity.choiceVideoView;
   }

   public static long getCurrentTime(RotateVideoActivity activity) {
      return activity.currentTime;
   }

   public static void requestPause(RotateVideoActivity activity) {
      activity.pauseVideo();
   }

   /**
    * Looks up every view and attaches one RotateClickDispatcher per clickable view. It must run
    * before initFunc, which uses totalDuration and mFrameViewLayout.
    */
   private void bindView(Activity activity) {
      this.contentRl = activity.findViewById(R.id.content_rl);
      this.contentSV = activity.findViewById(R.id.content_sv);
      this.mFrameView = activity.findViewById(R.id.frame_view);
      this.mFrameViewLayout = activity.findViewById(R.id.frame_view_layout);
      this.tvTime = activity.findViewById(R.id.current_time);
      this.totalDuration = activity.findViewById(R.id.total_duration);
      this.choiceVideoView = activity.findViewById(R.id.preview_choice_video);
      this.ivPlay = activity.findViewById(R.id.iv_play);
      this.mSaveImage = activity.findViewById(R.id.save_image);
      this.mCancel = activity.findViewById(R.id.cancel);
      // Same id as ivPlay: ivPlay is used to swap the play and pause icons, while mIvPlay receives
      // the click.
      this.mIvPlay = activity.findViewById(R.id.iv_play);
      this.mRotateLeftLl = activity.findViewById(R.id.rotate_left_ll);
      this.mRotateRightLl = activity.findViewById(R.id.rotate_right_ll);
      this.mIvRestart = activity.findViewById(R.id.iv_restart);
      this.mPlayIcon = activity.findViewById(R.id.play_icon);
      // Codes 0 to 7 follow the order of the switch in RotateClickDispatcher.
      View.OnClickListener listener = new RotateClickDispatcher(this, 0);
      this.mSaveImage.setOnClickListener(listener);
      listener = new RotateClickDispatcher(this, 1);
      this.mCancel.setOnClickListener(listener);
      listener = new RotateClickDispatcher(this, 2);
      this.mIvPlay.setOnClickListener(listener);
      listener = new RotateClickDispatcher(this, 3);
      this.mRotateLeftLl.setOnClickListener(listener);
      listener = new RotateClickDispatcher(this, 4);
      this.mRotateRightLl.setOnClickListener(listener);
      listener = new RotateClickDispatcher(this, 5);
      this.mIvRestart.setOnClickListener(listener);
      listener = new RotateClickDispatcher(this, 6);
      this.mPlayIcon.setOnClickListener(listener);
      listener = new RotateClickDispatcher(this, 7);
      this.choiceVideoView.setOnClickListener(listener);
   }

   /**
    * Toggles by the playing flag, not by asking the player whether it is playing.
    */
   private void doVideo() {
      if (this.playing) {
         this.pauseVideo();
      } else {
         this.playVideo();
      }

   }

   /**
    * Loads a chosen video. It checks the file, releases the previous player and thumbnail creator,
    * builds a new player on the surface view, reads size and duration, and wires the strip. A
    * missing file only shows a toast and leaves any current video in place.
    */
   private void initFunc(String videoPath) {
      if (!FileUtils.isFileExists(videoPath)) {
         ToastUtil.showCustomTextCenter(this.getString(R.string.message_select_file_error));
      } else {
         this.mVideoPath = videoPath;
         String path = this.mVideoPath;
         // The old player is paused first, which stops it and resets the play icon and flag. It is
         // then released before a new one takes the surface.
         if (this.exMediaPlayer != null) {
            this.pauseVideo();
            this.exMediaPlayer.release();
         }
         if (this.videoThumbnailCreator != null) {
            this.videoThumbnailCreator.release();
         }
         // Each new video starts unrotated.
         this.angle = 0;
         try {
            // If construction throws IllegalStateException, the player and path are cleared. Later
            // buttons then show the add-video tip instead of using the player.
            this.exMediaPlayer = new EXMediaPlayer(path, this.contentSV, path, this.playListener);
         } catch (IllegalStateException e) {
            ToastUtil.showCustomTextCenter(this.getString(R.string.message_select_file_error));
            this.exMediaPlayer = null;
            this.mVideoPath = null;
            return;
         }
         // prepare must come first, because width, height and duration are read from the player
         // right after it.
         this.exMediaPlayer.prepare();
         this.videoWidth = this.exMediaPlayer.getVideoWidth();
         this.videoHeight = this.exMediaPlayer.getVideoHeight();
         this.mTotalTime = this.exMediaPlayer.getDuration();
         StringBuilder durationText = new StringBuilder();
         durationText.append("/");
         durationText.append(TimeUtil.secToTime(this.mTotalTime));
         this.totalDuration.setText(durationText.toString());
         // Each load installs a fresh scroll listener on the strip, replacing the previous one.
         this.mFrameViewLayout.setCanFling(true);
         this.mFrameViewLayout.setOnScrollChangeListener(new OnSeekBarScrollChangeListener() {
            @Override
            public void onTouchStart() {
               // Touching the strip pauses playback, so progress scrolls do not override the
               // user's drag.
               RotateVideoActivity.requestPause(RotateVideoActivity.this);
            }

            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY, boolean fromTouch) {
               RotateVideoActivity activity = RotateVideoActivity.this;
               RotateVideoActivity.setFx(activity, scrollX);
               RotateVideoActivity.setFy(activity, scrollY);
               // Convert the scroll offset into a playback position.
               RotateVideoActivity.setCurrentTime(activity, (long)((float)scrollX * 1.0F / RotateVideoActivity.getFrameView(activity).getMsLength()));
               if (RotateVideoActivity.getExMediaPlayer(activity) != null) {
                  // Clamps into 0..mTotalTime: an overscroll giving -20 becomes 0, and a position
                  // past the end becomes the total duration.
                  RotateVideoActivity.setCurrentTime(activity, Math.min(Math.max(RotateVideoActivity.getCurrentTime(activity), 0L), RotateVideoActivity.getTotalTime(activity)));
                  RotateVideoActivity.getTimeView(activity).setText(TimeUtil.secToTime(RotateVideoActivity.getCurrentTime(activity)));
                  // Seeks only while paused, so scrolls caused by RotateProgressScrollTask during
                  // playback do not send seeks back to the player.
                  if (!RotateVideoActivity.getExMediaPlayer(activity).isPlaying()) {
                     RotateVideoActivity.getExMediaPlayer(activity).seekTo(RotateVideoActivity.getCurrentTime(activity));
                  }
               }

            }
         });
         // Thumbnail height is 48 dp converted to pixels. RotateThumbnailListener requests frames
         // once the creator is ready and fills the frame view.
         this.videoThumbnailCreator = new VideoThumbnailCreator(this.mVideoPath, UIUtil.dip2px(this, 48.0D), new RotateThumbnailListener(this));
      }
   }

   /**
    * Branches on the clicked view's id. Cancel pauses and closes, and the choice-video view opens
    * the picker. Every other action shows the add-video tip when no video path is set. An id
    * matching none of them does nothing.
    */
   private void onViewClicked(View view) {
      int id = view.getId();
      if (id != R.id.cancel) {
         if (id != R.id.iv_play && id != R.id.play_icon) {
            if (id != R.id.iv_restart) {
               if (id != R.id.preview_choice_video) {
                  if (id != R.id.rotate_left_ll) {
                     if (id != R.id.rotate_right_ll) {
                        if (id == R.id.save_image) {
                           if (TextUtils.isEmpty(this.mVideoPath)) {
                              ToastUtil.showCustomTextCenter(this.getString(R.string.tips_add_video));
                           } else {
                              this.pauseVideo();
                              // Pauses and returns the strip to its last recorded offset before
                              // the export starts.
                              this.mFrameViewLayout.smoothScrollTo(this.fx, this.fy);
                              this.saveVideo();
                           }
                        }
                     } else if (TextUtils.isEmpty(this.mVideoPath)) {
                        ToastUtil.showCustomTextCenter(this.getString(R.string.tips_add_video));
                     } else {
                        // Rotate right adds 90 and rotate left subtracts 90, so five right clicks
                        // give 450. The player receives the raw sum.
                        this.angle += 90;
                        this.exMediaPlayer.setAngle(this.angle);
                     }
                  } else if (TextUtils.isEmpty(this.mVideoPath)) {
                     ToastUtil.showCustomTextCenter(this.getString(R.string.tips_add_video));
                  } else {
                     this.angle -= 90;
                     this.exMediaPlayer.setAngle(this.angle);
                  }
               } else {
                  // The picker calls back with the chosen path, which replaces the current video
                  // through initFunc.
                  FunctionUtil.getVideo(this, path -> initFunc(path));
               }
            } else if (TextUtils.isEmpty(this.mVideoPath)) {
               ToastUtil.showCustomTextCenter(this.getString(R.string.tips_add_video));
            } else {
               // Restart pauses, seeks to 0 and plays again from the beginning.
               this.pauseVideo();
               this.exMediaPlayer.seekTo(0L);
               this.playVideo();
            }
         } else if (TextUtils.isEmpty(this.mVideoPath)) {
            ToastUtil.showCustomTextCenter(this.getString(R.string.tips_add_video));
         } else {
            this.doVideo();
         }
      } else {
         this.pauseVideo();
         this.finish();
      }

   }

   /**
    * Stops the player and shows the play icon only if it is actually playing; the flag is cleared
    * in every case.
    */
   private void pauseVideo() {
      EXMediaPlayer player = this.exMediaPlayer;
      if (player != null && player.isPlaying()) {
         this.exMediaPlayer.stop();
         ImageView playButton = this.ivPlay;
         if (playButton != null) {
            playButton.setImageResource(R.mipmap.icon_play);
         }
      }

      this.playing = false;
   }

   /**
    * Starts the player with the total duration and shows the pause icon; the flag is set even when
    * no player exists.
    */
   private void playVideo() {
      EXMediaPlayer player = this.exMediaPlayer;
      if (player != null) {
         player.play(this.mTotalTime);
         ImageView playButton = this.ivPlay;
         if (playButton != null) {
            playButton.setImageResource(R.mipmap.icon_pause);
         }
      }

      this.playing = true;
   }

   /**
    * Opens a progress dialog and starts exporting the current video to a new file path built from
    * saveDir. The listener gets the same output path so it can delete the file on cancel or
    * failure.
    */
   private void saveVideo() {
      String savePath = FileUtils.getVideoSavePath(this.saveDir);
      this.loadingWithTextDialog = new LoadingWithProgressDialog(this);
      Boolean disabled = Boolean.FALSE;
      XPopup.Builder builder = OutlineUtils.applyPopupFlags(new XPopup.Builder(this), disabled, false, disabled, disabled);
      // isDestroyOnDismiss(true) makes XPopup discard the dialog on dismiss, so each save builds
      // its own.
      builder.isDestroyOnDismiss(true).hasShadowBg(disabled).asCustom(this.loadingWithTextDialog).show();
      // angle % 180 is nonzero for odd quarter turns: 90, 270 or -90 give true, while 0, 180 or
      // -180 give false.
      int rotation = this.angle;
      // A quarter turn swaps the output width and height.
      Mp4Export2 export = new Mp4Export2(this, this.mVideoPath, savePath, this.exMediaPlayer, rotation % 180 != 0, new RotateExportListener(this, savePath));
      export.start();
   }

   /**
    * Seeks only when a player exists, passing true as the second argument.
    */
   private void seekVideo(int position) {
      EXMediaPlayer player = this.exMediaPlayer;
      if (player != null) {
         player.seekTo(position, true);
      }

   }

   /**
    * Returns the path to the caller under target_path with result code -1, which is
    * Activity.RESULT_OK, then closes the screen.
    */
   private void setResult(String path) {
      Intent intent = new Intent();
      intent.putExtra("target_path", path);
      this.setResult(-1, intent);
      this.finish();
   }

   @Override
   public void finish() {
      // The AnimUtil closing transition runs after super.finish, so every exit through finish,
      // including cancel, gets it.
      super.finish();
      AnimUtil.closeActivity(this);
   }

   @Override
   public final int getLayoutId() {
      return R.layout.activity_rotate_video;
   }

   @Override
   public final void initData() {
      // Views are bound before the status bar setup, and saveDir is read last; if the intent lacks
      // target_dir, it stays null.
      super.initData();
      this.bindView(this);
      // On notched screens the layout fits the system windows under a main-colour status bar.
      // Otherwise the bars are transparent and the status bar is hidden.
      if (UIUtil.sHasNotchScreen) {
         ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(ContextCompat.getColor(this, R.color.main_color)).navigationBarEnable(false).keyboardEnable(false).init();
      } else {
         ImmersionBar.with(this).transparentBar().navigationBarEnable(false).keyboardEnable(false).init();
         ImmersionBar.hideStatusBar(this.getWindow());
      }

      this.saveDir = this.getIntent().getStringExtra("target_dir");
   }

   @Override
   public final void initView2() {
   }

   @Override
   public final void onDestroy() {
      // Releases the thumbnail creator and the player and clears both fields before the superclass
      // tears down the activity.
      VideoThumbnailCreator creator = this.videoThumbnailCreator;
      if (creator != null) {
         creator.release();
         this.videoThumbnailCreator = null;
      }

      EXMediaPlayer player = this.exMediaPlayer;
      if (player != null) {
         player.release();
         this.exMediaPlayer = null;
      }

      super.onDestroy();
   }
}
