/*
 * Plays a single tutorial video full screen on a TextureView, loading it either from the app's
 * bundled assets or from a file path passed in the intent. Startup follows a fixed order: initView
 * builds the MediaPlayer and sets its data source, the TextureView callback hands the player a
 * Surface and starts asynchronous preparation, and the prepared listener sizes the view and starts
 * playback. The isPlaying flag is the shared state that togglePlayPause, the seek bar, onPause and
 * the button icons all read, and every start and pause updates it. Two main-thread Handlers run
 * side by side: one refreshes the seek bar every 100 ms while the video plays, and the other hides
 * the controller overlay after a delay that each touch or button press restarts.
 */
package com.garsaza.watermark.tools.extract

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.BaseViewModel
import com.garsaza.watermark.base.kt.BaseViewModelActivity
import com.garsaza.watermark.databinding.ActivityTutorialVideoPlayerBinding
import com.garsaza.watermark.databinding.ViewPlayerControllerTutorialBinding
import com.garsaza.watermark.utils.TimeUtil

import java.io.IOException

class TutorialVideoPlayerActivity : BaseViewModelActivity<ActivityTutorialVideoPlayerBinding, BaseViewModel>(), TextureView.SurfaceTextureListener {

    companion object {
        const val EXTRA_VIDEO_PATH = "extra_video_path"
        const val EXTRA_VIDEO_TITLE = "extra_video_title"
        /**
         * Same value initView falls back to when no path extra is given; the "assets/" prefix is
         * what sends loading through the asset manager.
         */
        const val DEFAULT_ASSETS_VIDEO_PATH = "assets/video/tutorial.mp4"
        private const val TAG = "TutorialVideoPlayer"
    }

    private var mediaPlayer: MediaPlayer? = null
    private var videoSurface: Surface? = null
    private var videoPath: String = ""
    /**
     * The class's own record of whether the video is playing; every start and pause below updates
     * it so the icons and the overlay stay in step.
     */
    private var isPlaying = false
    /**
     * Filled from the player's duration once the video is prepared, in the same units as
     * currentPosition, and used as the seek bar's maximum.
     */
    private var totalDuration = 0L

    // 控制栏绑定
    private var controllerBinding: ViewPlayerControllerTutorialBinding? = null

    // 进度更新相关
    private var updateHandler: Handler? = null
    private var updateRunnable: Runnable? = null

    // 自动隐藏进度条相关
    private var hideControllerHandler: Handler? = null
    private var hideControllerRunnable: Runnable? = null
    /**
     * Delay in milliseconds before the controller overlay disappears after the last interaction.
     */
    private val AUTO_HIDE_DELAY = 4000L // 4秒

    // 首次进入标志
    private var isFirstLaunch = true

    /**
     * The player is built here but not prepared; preparation waits for the TextureView's surface
     * in onSurfaceTextureAvailable, so the listener assignment below is what lets the video start
     * at all.
     */
    override fun initView() {
        // 获取视频路径
        videoPath =
            intent.getStringExtra(EXTRA_VIDEO_PATH)
                ?: "assets/video/tutorial.mp4"
        // 初始化 MediaPlayer
        initMediaPlayer()
        // 设置 TextureView 监听器
        getBinding().videoTV.surfaceTextureListener = this
        // 获取控制栏绑定
        controllerBinding = getBinding().controllerContainer

        // 设置控制栏事件
        setupControlButtons()
        setupSeekBar()

        // 关闭按钮
        getBinding().backCloseIV.setOnClickListener {
            onBackPressed()
        }

        // 视频区域点击事件
        setupVideoTouchListener()

        // 初始化自动隐藏进度条的Handler和Runnable
        hideControllerHandler = Handler(Looper.getMainLooper())
        // The control listeners are wired before this point, but they only call
        // scheduleHideController on user input, so the handler exists by then; any earlier call
        // would be skipped by the null-safe lets.
        hideControllerRunnable = Runnable {
            hideController()
        }

        // The controller starts hidden and first appears when the user touches the video.
        hideController()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .transparentBar()
            .statusBarDarkFont(true, 0.7f)
            .navigationBarEnable(false)
            .init()
    }

    override fun bindViewAndData(savedInstanceState: Bundle?) {
    }

    private fun initMediaPlayer() {
        try {
            mediaPlayer = MediaPlayer()

            // Paths starting with "assets/" are read from the APK: the seven-character prefix is
            // cut off, so "assets/video/tutorial.mp4" opens "video/tutorial.mp4" through openFd,
            // and the player gets its offset and length inside the package file.
            if (videoPath.startsWith("assets/")) {
                val assetsPath = videoPath.substring(7)
                val afd = assets.openFd(assetsPath)
                mediaPlayer?.setDataSource(
                    afd.fileDescriptor,
                    afd.startOffset,
                    afd.length
                )
                // The descriptor can be closed once setDataSource returns, because the player no
                // longer needs the caller's copy.
                afd.close()
                Log.d(TAG, "从assets加载视频: $assetsPath")
            } else {
                mediaPlayer?.setDataSource(videoPath)
                Log.d(TAG, "加载常规路径视频: $videoPath")
            }

            mediaPlayer?.apply {
                // Runs after prepareAsync completes. Duration and video size are only valid at
                // this point, so setting the seek bar range, sizing the view and starting playback
                // automatically all happen in this callback.
                setOnPreparedListener { mp ->
                    totalDuration = mp.duration.toLong()
                    // 更新总时长和进度条最大值
                    controllerBinding?.totalDuration?.text = TimeUtil.secToTime(totalDuration)
                    controllerBinding?.progressSeekBar?.max = totalDuration.toInt()

                    // 获取视频尺寸并调整显示
                    val videoWidth = mp.videoWidth
                    val videoHeight = mp.videoHeight
                    Log.d(TAG, "视频准备完成，总时长: $totalDuration, 视频尺寸: ${videoWidth}x${videoHeight}")
                    adjustVideoAspectRatio(videoWidth, videoHeight)
                    // 自动开始播放
                    mp.start()
                    this@TutorialVideoPlayerActivity.isPlaying = true
                    updatePlayButton()
                    startProgressUpdate()
                    getBinding().tutorialTV.visibility = View.GONE
                    // 安排自动隐藏
                    scheduleHideController()
                    Log.d(TAG, "视频自动开始播放")
                    if (isFirstLaunch) {
                        isFirstLaunch = false
                    }
                }

                // At the end the position display is reset to zero and the refresh loop is
                // stopped. The player stays in its completed state, from which a later start plays
                // again from the beginning.
                setOnCompletionListener { mp ->
                    this@TutorialVideoPlayerActivity.isPlaying = false
                    updatePlayButton()
                    controllerBinding?.progressSeekBar?.progress = 0
                    controllerBinding?.currentTime?.text = "00:00"
                    stopProgressUpdate()
                    markTutorialAsCompleted()
                }

                // Returning true marks the error as handled, so the completion listener is not
                // invoked for it.
                setOnErrorListener { mp, what, extra ->
                    Log.e(TAG, "播放错误: what=$what, extra=$extra")
                    Toast.makeText(this@TutorialVideoPlayerActivity, "视频播放出错", Toast.LENGTH_SHORT).show()
                    true
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "初始化播放器失败", e)
            Toast.makeText(this, "视频加载失败", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun markTutorialAsCompleted() {
        Log.d(TAG, "教程播放完成: ")
    }

    private fun adjustVideoAspectRatio(videoWidth: Int, videoHeight: Int) {
        try {
            // Sizes are read from the parent, so the fit is relative to the container; before
            // layout these are 0 and the method returns without making changes.
            val containerWidth = (getBinding().videoTV.parent as ViewGroup).width
            val containerHeight = (getBinding().videoTV.parent as ViewGroup).height
            if (containerWidth == 0 || containerHeight == 0 || videoWidth == 0 || videoHeight == 0) {
                return
            }
            val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()
            val containerRatio = containerWidth.toFloat() / containerHeight.toFloat()
            val layoutParams = getBinding().videoTV.layoutParams
            // Fits the video inside the container while keeping its ratio. A 1920x1080 video
            // (ratio 1.78) in a 1080x2000 container (ratio 0.54) is wider, so it becomes 1080x607.
            // A 720x1280 video (ratio 0.5625) in a 1080x1500 container (ratio 0.72) is taller, so
            // it becomes 843x1500.
            if (videoRatio > containerRatio) {
                layoutParams.width = containerWidth
                layoutParams.height = (containerWidth / videoRatio).toInt()
            } else {
                layoutParams.height = containerHeight
                layoutParams.width = (containerHeight * videoRatio).toInt()
            }
            getBinding().videoTV.layoutParams = layoutParams
            Log.d(TAG, "调整视频显示比例: 视频($videoWidth x $videoHeight), 容器($containerWidth x $containerHeight), 调整后(${layoutParams.width} x ${layoutParams.height})")
        } catch (e: Exception) {
            Log.e(TAG, "调整视频比例失败", e)
        }
    }

    private fun setupControlButtons() {
        controllerBinding?.let { binding ->
            // 播放/暂停按钮
            binding.ivPlay.setOnClickListener {
                togglePlayPause()
                // Each press restarts the hide countdown, so the overlay stays visible while the
                // user is interacting with it.
                scheduleHideController()
            }
        }
    }

    private fun setupSeekBar() {
        controllerBinding?.let { binding ->
            binding.progressSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Updates from the refresh loop arrive with fromUser false and set the label
                // themselves, so only user drags are handled here.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        binding.currentTime.text = TimeUtil.secToTime(progress.toLong())
                    }
                }

                // Stopping the refresh loop keeps it from moving the thumb while the user is
                // dragging it.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    stopProgressUpdate()
                    cancelHideController() // 拖动时取消自动隐藏
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let {
                        // Progress is in the player's position units because max was set from the
                        // duration, so it can be passed to seekTo directly.
                        mediaPlayer?.seekTo(it.progress)
                    }
                    // While paused the loop stays off; even if started, it would exit on its first
                    // run because it only reposts while the player is playing.
                    if (isPlaying) {
                        startProgressUpdate()
                    }
                    scheduleHideController() // 拖动结束后重新安排自动隐藏
                }
            })
        }
    }

    private fun setupVideoTouchListener() {
        // Returning true for every action consumes the whole gesture, which is needed to receive
        // ACTION_UP after ACTION_DOWN; performClick is called by hand because the normal click
        // path is bypassed.
        getBinding().videoTV.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 显示进度条
                    showController()
                    // 取消自动隐藏（按住时不隐藏）
                    cancelHideController()
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // 松开后安排自动隐藏
                    scheduleHideController()
                    // 调用 performClick()
                    view.performClick()
                    // 点击时切换播放/暂停
                    togglePlayPause()
                    true
                }
                else -> true
            }
        }
    }

    private fun showController() {
        getBinding().controller.visibility = View.VISIBLE
        Log.d(TAG, "显示进度条")
    }

    /**
     * 安排自动隐藏进度条
     */
    fun scheduleHideController() {
        // 如果之前有安排隐藏，先取消
        cancelHideController()
        // Cancelling first keeps at most one hide pending, so repeated calls push hiding back by
        // the full delay instead of stacking.
        hideControllerRunnable?.let { runnable ->
            hideControllerHandler?.postDelayed(runnable, AUTO_HIDE_DELAY)
            Log.d(TAG, "安排4秒后自动隐藏进度条")
        }
    }

    /**
     * 取消自动隐藏
     */
    private fun cancelHideController() {
        hideControllerRunnable?.let { runnable ->
            hideControllerHandler?.removeCallbacks(runnable)
            Log.d(TAG, "取消自动隐藏进度条")
        }
    }

    /**
     * 隐藏进度条
     */
    fun hideController() {
        getBinding().controller.visibility = View.GONE
        Log.d(TAG, "隐藏进度条")
    }

    /**
     * Decides from the class's isPlaying flag rather than from the player's own state. It does
     * nothing when the player is null; otherwise it hides the tutorial text and refreshes both
     * play icons.
     */
    fun togglePlayPause() {
        mediaPlayer?.let { mp ->
            if (isPlaying) {
                mp.pause()
                isPlaying = false
                stopProgressUpdate()
            } else {
                mp.start()
                isPlaying = true
                startProgressUpdate()
            }
            getBinding().tutorialTV.visibility = View.GONE
            updatePlayButton()
        }
    }

    private fun updatePlayButton() {
        // The small controller button shows pause while playing; the large centre playIV icon is
        // shown only while paused.
        val iconRes = if (isPlaying) R.mipmap.icon_pause else R.mipmap.icon_play
        controllerBinding?.ivPlay?.setImageResource(iconRes)
        if (isPlaying.not()) {
            getBinding().playIV.visibility = View.VISIBLE
        } else {
            getBinding().playIV.visibility = View.GONE
        }
    }

    /**
     * Creates a fresh Runnable on each call and posts it at once. The runnable reposts itself
     * every 100 ms only while the player reports playing, so pausing or completion ends the loop
     * after one more run.
     */
    private fun startProgressUpdate() {
        if (updateHandler == null) {
            updateHandler = Handler(Looper.getMainLooper())
        }

        updateRunnable = object : Runnable {
            override fun run() {
                mediaPlayer?.let { mp ->
                    if (mp.isPlaying) {
                        val currentPosition = mp.currentPosition
                        controllerBinding?.progressSeekBar?.progress = currentPosition
                        controllerBinding?.currentTime?.text = TimeUtil.secToTime(currentPosition.toLong())
                        updateHandler?.postDelayed(this, 100)
                    }
                }
            }
        }
        updateHandler?.post(updateRunnable!!)
    }

    private fun stopProgressUpdate() {
        updateRunnable?.let {
            updateHandler?.removeCallbacks(it)
        }
    }

    /**
     * Called when the TextureView gets its surface. Any older Surface wrapper is released before a
     * new one is set, then preparation starts, which leads to the prepared listener.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        mediaPlayer?.let { mp ->
            videoSurface?.release()
            videoSurface = Surface(surface)
            mp.setSurface(videoSurface)
            mp.prepareAsync()
        }
    }

    /**
     * Refits the view when the surface size changes; the catch covers reading the video dimensions
     * while the player is in a state that rejects the call.
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        mediaPlayer?.let { mp ->
            try {
                adjustVideoAspectRatio(mp.videoWidth, mp.videoHeight)
            } catch (e: IllegalStateException) {
                Log.w(TAG, "Failed to adjust aspect ratio: ${e.message}")
            }
        }
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Both Handlers have their callbacks removed before being dropped, so no pending runnable runs
     * against a released player or destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressUpdate()
        updateHandler = null
        updateRunnable = null
        cancelHideController()
        hideControllerHandler = null
        hideControllerRunnable = null
        mediaPlayer?.let { mp ->
            try {
                // stop is only called while the video is playing; reset and release follow, and
                // any exception from a player in an unexpected state is logged rather than thrown
                // from onDestroy.
                if (mp.isPlaying) {
                    mp.stop()
                }
                mp.reset()
                mp.release()
            } catch (e: Exception) {
                Log.e(TAG, "释放 MediaPlayer 出错", e)
            }
        }
        mediaPlayer = null
        controllerBinding = null
    }

    override fun onPause() {
        super.onPause()
        // Going through togglePlayPause pauses the player and also updates isPlaying, the refresh
        // loop and the icons together; playback does not resume automatically when the screen
        // returns.
        if (isPlaying) {
            togglePlayPause()
        }
    }

    /**
     * Pauses the player and releases the Surface wrapper; returning true lets the TextureView
     * release its SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mediaPlayer?.let { mp ->
            if (mp.isPlaying) {
                mp.pause()
            }
        }
        videoSurface?.release()
        videoSurface = null
        return true
    }
}
