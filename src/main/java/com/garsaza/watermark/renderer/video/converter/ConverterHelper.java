/*
 * Decides whether a video must be re-encoded so that its longer side is at most 1920 and its frame
 * rate at most 60, then reports the path to use through ConverterListener.onSuccess. convert()
 * reads the first video track's format and computes rotation-aware target sizes. If no video track
 * is found or no limit is exceeded, it reports the source path. Otherwise it reuses dstPath if it
 * exists, or copies a cached compressed copy kept in VideoCompressManager under an id derived from
 * the source path. Only when neither exists does it run Mp4Converter behind a progress dialog,
 * reporting dstPath on finish or the source path on failure. So onSuccess may come synchronously
 * or later from the converter's threads.
 */
package com.garsaza.watermark.renderer.video.converter;

import android.app.Activity;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.garsaza.watermark.dialog.LoadingWithProgressDialog;
import com.garsaza.watermark.manager.VideoCompressManager;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.LoadingUtils;
import com.garsaza.watermark.utils.LocalIdMakerUtils;
import com.garsaza.watermark.utils.MediaUtils;
import com.lxj.xpopup.XPopup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConverterHelper {

    private final static String TAG = "ConverterHelper";
    private static final int TARGET_FRAME_RATE = 60;//fps
    private static final int TARGET_P_SIZE = 1920;
    private Activity activity;
    private String path;
    private String dstPath;
    /**
     * Width and height as displayed, so swapped for 90 or 270 degree rotation; convert() may
     * shrink them, and they are passed to Mp4Converter.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * convert() only ever sets this to true, when a size or frame-rate limit is exceeded.
     */
    private boolean needConvert;
    private int targetFrameRate;
    private ConverterListener listener;

    public ConverterHelper(Activity activity, String path, String dstPath, ConverterListener listener) {
        this.activity = activity;
        this.path = path;
        this.dstPath = dstPath;
        this.listener = listener;
        Log.i(TAG, "path = " + path + " dstPath = " + dstPath);
    }

    /**
     * If "rotation-degrees" is absent, the exception leaves rotation at 0. A 1920x1080 track with
     * rotation 90 returns 1080 here and 1920 from getVideoHeight.
     */
    private int getVideoWidth(MediaFormat format) {
        int rotation_degrees = 0;
        try {
            rotation_degrees = format.getInteger("rotation-degrees");
        } catch (Exception ignored) {

        }
        return rotation_degrees == 0 || rotation_degrees ==
                180 ? format.getInteger(MediaFormat.KEY_WIDTH) : format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    private int getVideoHeight(MediaFormat format) {
        int rotation_degrees = 0;
        try {
            rotation_degrees = format.getInteger("rotation-degrees");
        } catch (Exception ignored) {

        }
        return rotation_degrees == 0 || rotation_degrees == 180
                ? format.getInteger(MediaFormat.KEY_HEIGHT) :
                format.getInteger(MediaFormat.KEY_WIDTH);
    }

    private int getVideoFrameRate(MediaFormat format) {
        return format.getInteger(MediaFormat.KEY_FRAME_RATE);
    }

    private int selectTrack(MediaExtractor extractor) {
        // Select the first video track we find, ignore the rest.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                extractor.selectTrack(i);
                return i;
            }
        }

        return -1;
    }

    public void convert() {
        Log.i(TAG, "convert begin");
        MediaExtractor extractor = new MediaExtractor();

        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With no video track the original path is reported at once, and no conversion or caching
        // takes place.
        int videoTrackIndex = selectTrack(extractor);
        if (videoTrackIndex < 0) {
            extractor.release();
            //just callback go with original path
            listener.onSuccess(path);
            return;
        }
        MediaFormat format = extractor.getTrackFormat(videoTrackIndex);

        targetWidth = getVideoWidth(format);
        targetHeight = getVideoHeight(format);
        // The longer side becomes 1920 and the other side is scaled by the same ratio. For
        // example, 3840x2160 gives 1920x1080. 2500x1999 gives a height of 1999/2500*1920 =
        // 1535.23, truncated to 1535 and then made even as 1536.
        int maxValue = Math.max(targetWidth, targetHeight);
        if (maxValue > TARGET_P_SIZE) {
            // scale the longer side down to TARGET_P_SIZE, keeping the aspect ratio
            if (targetWidth == maxValue) {
                targetHeight = (int) ((float) targetHeight / (float) targetWidth * (float)
                        TARGET_P_SIZE);
                targetWidth = (int) TARGET_P_SIZE;
            } else {
                targetWidth = (int) ((float) targetWidth / (float) targetHeight * (float)
                        TARGET_P_SIZE);
                targetHeight = (int) TARGET_P_SIZE;
            }
            if (targetWidth % 2 != 0) {
                //width must be even
                targetWidth = targetWidth + 1;
            }
            if (targetHeight % 2 != 0) {
                //height must be even
                targetHeight = targetHeight + 1;
            }

            needConvert = true;
        }

        // Higher rates are capped, so 120 fps becomes 60 and forces conversion; lower rates are
        // kept unchanged.
        targetFrameRate = getVideoFrameRate(format);
        if (targetFrameRate > TARGET_FRAME_RATE) {
            targetFrameRate = TARGET_FRAME_RATE;
            needConvert = true;
        }

        if (!needConvert) {
            listener.onSuccess(path);
        } else if (FileUtils.isFileExists(dstPath)) {
            //already converted
            listener.onSuccess(dstPath);
        } else {
            // The id ties the source file to the list of compressed copies recorded for it.
            String id = LocalIdMakerUtils.getId(path);

            List<String> pathList = VideoCompressManager.getInstance().getVideoCompressPaths(id);
            List<String> deleteList = new ArrayList<>();
            if (!ListUtils.isEmpty(pathList)) {
                // The first listed copy that still exists is copied to dstPath. Missing entries
                // seen before it are collected and removed from the record; entries after it are
                // not checked.
                for (String path : pathList) {
                    if (FileUtils.isFileExists(path)) {
                        FileUtils.copyFile(path, dstPath);
                        break;
                    } else {
                        deleteList.add(path);
                    }
                }

                if (!deleteList.isEmpty()) {
                    VideoCompressManager.getInstance().removeVideoCompressPaths(id, deleteList);
                }
            }

            // The file exists here only if a cached copy was copied, so dstPath is recorded as
            // that id's copy before success is reported.
            if (FileUtils.isFileExists(dstPath)) {
                VideoCompressManager.getInstance().putVideoPath(id, dstPath);
                listener.onSuccess(dstPath);
            } else {
                //need to convert first
                VideoCompressManager.getInstance().removeVideoCompressPaths(id);
                // The plain loading dialog is replaced by a progress dialog that touch and back
                // cannot dismiss. onConverterFail and onConverterFinish restore the loading dialog
                // with LoadingUtils.showDialog.
                LoadingUtils.dismissDialog();
                LoadingWithProgressDialog dialog = new LoadingWithProgressDialog(activity);
                new XPopup.Builder(activity)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(false)
                        .asCustom(dialog)
                        .show();

                Mp4Converter converter = new Mp4Converter(path, new Mp4Converter.ConverterListener() {
                    @Override
                    public void onStart() {

                        Log.i(TAG, "Mp4Converter start");
                    }

                    @Override
                    public void onConverterFail() {

                        // On failure the caller still gets a usable path: the unconverted source.
                        dialog.dismiss();
                        LoadingUtils.showDialog(activity);
                        //just callback go with original path
                        listener.onSuccess(path);
                    }

                    @Override
                    public void onConverterFinish() {

                        Log.i(TAG, "onConverterFinish");
                        // The new file is recorded before success is reported, so a later
                        // convert() for the same source finds it.
                        VideoCompressManager.getInstance().putVideoPath(id, dstPath);
                        // Converter callbacks can come from non-UI threads, so dialog updates are
                        // posted to the UI thread.
                        activity.runOnUiThread(() -> {
                            dialog.dismiss();
                        });
                        LoadingUtils.showDialog(activity);
                        listener.onSuccess(dstPath);
                    }

                    @Override
                    public void onProgress(int progress) {
                        activity.runOnUiThread(() -> {
                            dialog.setProgress(progress);
                        });
                    }
                });
                // Converts the whole file: start 0 and end from MediaUtils.getVideoDuration.
                // Mp4Converter treats both values as milliseconds.
                converter.converter(dstPath, targetWidth, targetHeight, targetFrameRate, 0,
                        MediaUtils.getVideoDuration(path));
            }
        }

        // This extractor was used only to read the format. Mp4Converter and its AudioPacker open
        // the source themselves, so releasing it here does not affect a running conversion.
        extractor.release();
    }

    public String getPath() {
        return path;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public boolean isNeedConvert() {
        return needConvert;
    }

    public void setNeedConvert(boolean needConvert) {
        this.needConvert = needConvert;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }


    /**
     * The path passed is the source path, dstPath, or the source again after a failed conversion.
     */
    public interface ConverterListener {

        void onSuccess(String dstPath);
    }
}
