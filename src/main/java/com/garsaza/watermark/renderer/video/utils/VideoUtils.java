package com.garsaza.watermark.renderer.video.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Size;

/**
 * Size helpers for video files.
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";

    /**
     * The size the first video track is shown at, with its rotation applied: a 1920x1080 track
     * rotated by 90 gives 1080x1920. Falls back to MediaMetadataRetriever when the extractor can't
     * read the file, and gives 0x0 when neither can.
     */
    public static Size getVideoSize(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                    return getRotateSize(new Size(format.getInteger(MediaFormat.KEY_WIDTH),
                            format.getInteger(MediaFormat.KEY_HEIGHT)), rotation);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getVideoSize extractor fail: " + e.getMessage());
        } finally {
            extractor.release();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return getRotateSize(new Size(width, height), rotation == null ? 0 : Integer.parseInt(rotation));
        } catch (Exception e) {
            Log.e(TAG, "getVideoSize retriever fail: " + e.getMessage());
            return new Size(0, 0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Width and height swap for 90 and 270 degrees (and -90, 450...).
     */
    public static Size getRotateSize(Size size, int rotation) {
        if (Math.abs(rotation) % 180 == 90) {
            return new Size(size.getHeight(), size.getWidth());
        }
        return size;
    }
}
