/*
 * Keeps the preview seek bar, the player position and the elapsed-time label in step. Touching the
 * bar records whether playback was running and then pauses. Dragging seeks the paused player, and
 * releasing the bar restarts playback only if it had been playing.
 */
package com.garsaza.watermark.player.video;

import android.widget.SeekBar;

import com.garsaza.watermark.utils.TimeUtil;

/**
 * Seek bar listener of VideoPreviewActivity: seeks the player and updates the current time.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoPreviewActivity activity;

    public ProgressSeekListener(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags on a paused player seek; progress set from code only updates the time
        // label.
        if (fromUser && VideoPreviewActivity.getExMediaPlayer(activity) != null && !VideoPreviewActivity.getExMediaPlayer(activity).isPlaying()) {
            VideoPreviewActivity.getExMediaPlayer(activity).seekTo(Math.min(progress, VideoPreviewActivity.getTotalTime(activity)));
        }

        // Progress is capped at the total time, so 5200 with a total of 5000 stores and shows
        // 5000.
        VideoPreviewActivity.setCurrentTime(activity, Math.min(progress, VideoPreviewActivity.getTotalTime(activity)));
        VideoPreviewActivity.getTvTime(activity).setText(TimeUtil.secToTime(VideoPreviewActivity.getCurrentTime(activity)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        VideoPreviewActivity.setNeedReplay(activity, VideoPreviewActivity.getExMediaPlayer(activity).isPlaying());

        // Ensure video is paused
        VideoPreviewActivity.pauseFromSeekBar(activity);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        if (VideoPreviewActivity.isNeedReplay(activity)) {
            VideoPreviewActivity.resumePlayback(activity);
        }
    }
}
