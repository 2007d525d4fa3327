/*
 * Wraps one video file for the watermark renderer: init opens a MediaExtractor and reads the
 * format of the first video track, which the width, height, frame rate and duration getters read,
 * so init must run before them. Drawing goes through a CommonDrawable created by initDecoder,
 * whose decoder-ready callback is forwarded to a VideoHelperListener; draw calls and frame grabs
 * do nothing until that drawable exists. Static helpers check a file for audio or video tracks
 * without an instance, and release frees the extractor and drawable.
 */
package com.garsaza.watermark.utils.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonDrawable;
import com.garsaza.watermark.utils.FileUtils;

import java.io.IOException;

@MainThread
public class VideoHelper {

    private static final String TAG = "VideoHelper";
    private static final boolean VERBOSE = false;

    private static final long DEFAULT_TIMEOUT_US = 10000;

    private static final int decodeColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;

    private String mVideoPath;

    private MediaFormat mMediaFormat;
    private MediaExtractor mExtractor;

    private CommonDrawable mVideoDrawable;

    public VideoHelper(String videoPath) {
        mVideoPath = videoPath;
    }

    /**
     * Null-safe forwarding: a null listener is simply ignored.
     */
    public static void notifyDecoderInitialized(VideoHelperListener listener) {
        notifyListener(listener);
    }

    /**
     * Only existing MP4 files are opened; any other file, or one the extractor can't read, reports
     * false. Scans track mime types and stops at the first that starts with audio/.
     */
    @WorkerThread
    public static boolean hasAudio(String srcFile) {
        boolean hasAudio = false;
        // 只有 mp4 才需要判断
        if (FileUtils.isFileExists(srcFile) && FileUtils.isMP4File(srcFile)) {
            MediaExtractor mediaExtractor = null;
            try {
                mediaExtractor = new MediaExtractor();
                mediaExtractor.setDataSource(srcFile);
            } catch (IOException e) {
                e.printStackTrace();
                if (mediaExtractor != null) {
                    mediaExtractor.release();
                }
                return false;
            }
            int numTracks = mediaExtractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mime = mediaFormat.getString("mime");
                if (mime.startsWith("audio/")) {
                    hasAudio = true;
                    break;
                }
            }
            mediaExtractor.release();
        }
        return hasAudio;
    }

    /**
     * Same scan as hasAudio but for video/ tracks, and for any existing file, not only MP4.
     */
    @WorkerThread
    public static boolean hasVideo(String srcFile) {
        boolean hasVideo = false;
        if (FileUtils.isFileExists(srcFile)) {
            MediaExtractor mediaExtractor = null;
            try {
                mediaExtractor = new MediaExtractor();
                mediaExtractor.setDataSource(srcFile);
            } catch (IOException e) {
                e.printStackTrace();
                if (mediaExtractor != null) {
                    mediaExtractor.release();
                }
                return false;
            }
            int numTracks = mediaExtractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mime = mediaFormat.getString("mime");
                if (mime.startsWith("video/")) {
                    hasVideo = true;
                    break;
                }
            }
            mediaExtractor.release();
        }
        return hasVideo;
    }

    private MediaExtractor initMediaExtractor(String videoFilePath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(videoFilePath);
        return extractor;
    }

    /**
     * Returns null when no track is a video track; otherwise it also selects that track on the
     * extractor, so later reads from mExtractor return only its samples.
     */
    private MediaFormat initMediaFormat(String videoFilePath, MediaExtractor extractor) {
        int trackIndex = selectTrack(extractor);
        if (trackIndex < 0) {
            return null;
        } else {
            extractor.selectTrack(trackIndex);
            MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
            return mediaFormat;
        }
    }

    private static void notifyListener(VideoHelperListener listener) {
        if (listener != null) {
            listener.onDecoderInitialized();
        }
    }

    /**
     * Index of the first track whose mime starts with video/, or -1 when there is none, as for an
     * audio-only file.
     */
    private static int selectTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString("mime");
            if (mime.startsWith("video/")) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Stretches the drawable over the whole canvas on every call, replacing bounds set earlier
     * with setBounds.
     */
    public void draw(Canvas canvas, long videoTimeUs) {
        if (mVideoDrawable != null) {
            mVideoDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mVideoDrawable.draw(canvas, videoTimeUs);
        }
    }

    /**
     * Keeps whatever bounds were set before, for callers that position the video themselves.
     */
    public void drawWithoutSetBounds(Canvas canvas, long videoTimeUs) {
        if (mVideoDrawable != null) {
            mVideoDrawable.draw(canvas, videoTimeUs);
        }
    }

    public CommonDrawable getDrawable() {
        return mVideoDrawable;
    }

    public Bitmap getFrameAtTime(long videoTimeUs, int destWidth, int destHeight) {
        return getFrameAtTime(videoTimeUs, destWidth, destHeight, false);
    }

    /**
     * Returns milliseconds: KEY_DURATION is in microseconds, so 12,500,000 becomes 12500. If the
     * format lacks it, the metadata retriever's duration string, already in milliseconds, is
     * parsed instead, and 0 is returned when that fails.
     */
    public long getVideoDuration() {
        long duration = 0;
        try {
            duration = mMediaFormat.getLong(MediaFormat.KEY_DURATION);
            duration = duration / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            // MediaFormat 没有 KEY_DURATION 这个参数时候，通过 MediaMetadataRetriever 类获取
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(mVideoPath);
            String time;
            try {
                time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(time);
                return duration;
            } catch (Exception ex) {
                return 0;
            } finally {
                try {
                    retr.release();
                } catch (IOException e2) {
                    throw new RuntimeException(e2);
                }
            }

        }
        return duration;
    }

    /**
     * Accounts for rotation: at 90 or 270 degrees the stored width is the displayed height. A
     * missing KEY_ROTATION counts as 0.
     */
    public int getVideoHeight() {
        int rotationDegrees = 0;
        try {
            rotationDegrees = mMediaFormat.getInteger(MediaFormat.KEY_ROTATION);
        } catch (Exception e) {
        }
        // some video has not KEY_ROTATION
        if (rotationDegrees == 0 || rotationDegrees == 180) {
            return mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        } else {
            return mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        }
    }

    /**
     * Example: a 1920x1080 stream with rotation 90 reports width 1080; with 0 or 180 it reports
     * 1920.
     */
    public int getVideoWidth() {
        int rotationDegrees = 0;
        try {
            rotationDegrees = mMediaFormat.getInteger(MediaFormat.KEY_ROTATION);
        } catch (Exception e) {
        }
        if (rotationDegrees == 0 || rotationDegrees == 180) {
            return mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        } else {
            return mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }
    }

    /**
     * Falls back to 30 when the format carries no frame rate.
     */
    public int getViewFrameRate() {
        int frame = 30;
        try {
            frame = mMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (Exception e) {
        }
        return frame;
    }

    /**
     * Must run before the size, duration and frame rate getters, which read mMediaFormat; the
     * extractor stays open until release.
     */
    public void init() throws IOException {
        mExtractor = initMediaExtractor(mVideoPath);
        mMediaFormat = initMediaFormat(mVideoPath, mExtractor);
    }

    /**
     * The listener is called later, from the drawable's own callback when it reports its decoder
     * initialized; it may be null.
     */
    public void initDecoder(Context context, VideoHelperListener listener) {
        mVideoDrawable = new CommonDrawable(context, mVideoPath);
        mVideoDrawable.setListener(() -> notifyDecoderInitialized(listener));
    }

    /**
     * Nulls each field after freeing it, so a second call does nothing.
     */
    public void release() {
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        if (mVideoDrawable != null) {
            mVideoDrawable.recycle();
            mVideoDrawable = null;
        }
    }

    public void setBounds(int left, int top, int right, int bottom) {
        mVideoDrawable.setBounds(left, top, right, bottom);
    }

    /**
     * Passes the rectangle's edges to the drawable's setSrcBounds; it is ignored before
     * initDecoder.
     */
    public void setSrcBounds(Rect srcRect) {
        if (mVideoDrawable != null) {
            mVideoDrawable.setSrcBounds(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
        }
    }

    /**
     * Renders the frame at videoTimeUs into a new ARGB_8888 bitmap of the given size, with the
     * draw filter forcing anti-aliasing and bitmap filtering on for every paint. Without a
     * drawable the bitmap comes back blank. forMux goes straight to the drawable; the
     * three-argument overload passes false.
     */
    public Bitmap getFrameAtTime(long videoTimeUs, int destWidth, int destHeight, boolean forMux) {
        Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (mVideoDrawable != null) {
            mVideoDrawable.setBounds(0, 0, destWidth, destHeight);
            mVideoDrawable.draw(canvas, videoTimeUs, forMux);
        }
        return bitmap;
    }

    public void setBounds(Rect rect) {
        setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    public interface VideoHelperListener {
        void onDecoderInitialized();
    }


}
