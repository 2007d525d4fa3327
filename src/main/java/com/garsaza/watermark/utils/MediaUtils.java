/*
 * Reads the duration of a media file by opening it with MediaExtractor and taking the first track
 * whose MIME type starts with "audio" or "video". The value comes from the track format's duration
 * key, which is in microseconds; if reading it throws, a MediaPlayer is prepared on the same file
 * and its millisecond duration is used instead. getAudioDuration and getVideoDuration return
 * milliseconds, while getVideoDurationM returns microseconds. A null or missing path, a file the
 * extractor cannot open, or a lack of matching tracks all give 0.
 */
package com.garsaza.watermark.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaUtils {
    private static final String TAG = "MXMMediaUtils";

    /**
     * Result in milliseconds; for example, a track format reporting 3,500,000 microseconds becomes
     * 3500.
     */
    public static long getAudioDuration(String filePath) {
        long duration = 0L;
        if (filePath == null) {
            return duration;
        }

        if (!new File(filePath).exists()) {
            Log.e(TAG, "filePath is not a valid audio path");
            return duration;
        }

        // The extractor is released on every return path below, including the early exits after a
        // failed open or a failed fallback.
        MediaExtractor mediaExtractor = new MediaExtractor();

        Log.i(TAG, "getAudioDuration filePath = " + filePath);
        try {
            mediaExtractor.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            mediaExtractor.release();
            return duration;
        }
        int numTracks = mediaExtractor.getTrackCount();

        Log.i(TAG, "numTracks = " + numTracks);

        for (int k = 0; k < numTracks; k++) {
            MediaFormat mf = mediaExtractor.getTrackFormat(k);
            String mime = mf.getString(MediaFormat.KEY_MIME);
            // A track with no MIME string is skipped along with non-audio tracks, so a file with
            // only video yields 0.
            if (TextUtils.isEmpty(mime) || !mime.startsWith("audio")) {
                continue;
            }
            mediaExtractor.selectTrack(k);
            try {
                // MediaFormat.getLong throws when the duration key is absent, which sends control
                // to the MediaPlayer fallback rather than returning 0.
                duration = mf.getLong(MediaFormat.KEY_DURATION) / 1000L;
            } catch (Exception e) {
                e.printStackTrace();
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);
                    // 准备播放器
                    mediaPlayer.prepare();
                    // MediaPlayer already reports milliseconds, so no division is applied here.
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    Log.e(TAG, "mediaPlayer", e);
                    mediaPlayer.release();
                    mediaExtractor.release();
                    // duration is still 0 here, because neither getLong nor the failed fallback
                    // assigned it.
                    return duration;
                }
            }
            // Only the first matching track is read; later audio tracks are never examined.
            break;
        }
        mediaExtractor.release();
        Log.i(TAG, "duration = " + duration);
        return duration;
    }

    /**
     * Same flow as getAudioDuration, but it selects the first track whose MIME starts with
     * "video"; the result is in milliseconds.
     */
    public static long getVideoDuration(String filePath) {
        long duration = 0L;
        if (filePath == null) {
            return duration;
        }

        if (!new File(filePath).exists()) {
            Log.e(TAG, "filePath is not a valid audio path");
            return duration;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();

        Log.i(TAG, "getAudioDuration filePath = " + filePath);
        try {
            mediaExtractor.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            mediaExtractor.release();
            return duration;
        }
        int numTracks = mediaExtractor.getTrackCount();

        Log.i(TAG, "numTracks = " + numTracks);

        for (int k = 0; k < numTracks; k++) {
            MediaFormat mf = mediaExtractor.getTrackFormat(k);
            String mime = mf.getString(MediaFormat.KEY_MIME);
            if (TextUtils.isEmpty(mime) || !mime.startsWith("video")) {
                continue;
            }
            mediaExtractor.selectTrack(k);
            try {
                duration = mf.getLong(MediaFormat.KEY_DURATION) / 1000L;
            } catch (Exception e) {
                e.printStackTrace();
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);
                    // 准备播放器
                    mediaPlayer.prepare();
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    Log.e(TAG, "mediaPlayer", e);
                    mediaPlayer.release();
                    mediaExtractor.release();
                    return duration;
                }
            }
            break;
        }
        mediaExtractor.release();
        Log.i(TAG, "duration = " + duration);
        return duration;
    }

    /**
     * Returns microseconds instead of milliseconds: the format value is kept as is and the
     * MediaPlayer fallback is scaled up to match.
     */
    public static long getVideoDurationM(String filePath) {
        long duration = 0L;
        if (filePath == null) {
            return duration;
        }

        if (!new File(filePath).exists()) {
            Log.e(TAG, "filePath is not a valid audio path");
            return duration;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();

        Log.i(TAG, "getAudioDuration filePath = " + filePath);
        try {
            mediaExtractor.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            mediaExtractor.release();
            return duration;
        }
        int numTracks = mediaExtractor.getTrackCount();

        Log.i(TAG, "numTracks = " + numTracks);

        for (int k = 0; k < numTracks; k++) {
            MediaFormat mf = mediaExtractor.getTrackFormat(k);
            String mime = mf.getString(MediaFormat.KEY_MIME);
            if (TextUtils.isEmpty(mime) || !mime.startsWith("video")) {
                continue;
            }
            mediaExtractor.selectTrack(k);
            try {
                // No division here, so the value stays in the microseconds the format uses.
                duration = mf.getLong(MediaFormat.KEY_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);
                    // 准备播放器
                    mediaPlayer.prepare();
                    // Converts milliseconds to microseconds, for example 2500 ms becomes
                    // 2,500,000, matching the unit the format path returns.
                    duration = mediaPlayer.getDuration() * 1000L;
                    mediaPlayer.release();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    Log.e(TAG, "mediaPlayer", e);
                    mediaPlayer.release();
                    mediaExtractor.release();
                    return duration;
                }
            }
            break;
        }
        mediaExtractor.release();
        Log.i(TAG, "duration = " + duration);
        return duration;
    }
}
