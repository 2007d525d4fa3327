package com.garsaza.watermark.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.garsaza.watermark.manager.KeepFileLocalManager;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File helpers: works and cache paths, copy / delete / rename, file type checks, saving into the
 * system gallery, muxing a video track with an audio track, and the OpenCV image repairs.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Folder under the public media folders that gallery copies go into.
     */
    private static final String SYSTEM_FOLDER = "Watermark";

    private static final Pattern URL_PATTERN = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");

    private static boolean openCvLoaded;

    //region paths

    public static String getVideoSavePath(String saveDir) {
        String dir = TextUtils.isEmpty(saveDir) ? KeepFileLocalManager.getInstance().findUserWorksVideoDir() : saveDir;
        return newFilePath(dir, "VID_", ".mp4");
    }

    public static String getImageSavePath(String saveDir) {
        String dir = TextUtils.isEmpty(saveDir) ? KeepFileLocalManager.getInstance().findUserWorksImageDir() : saveDir;
        return newFilePath(dir, "IMG_", ".jpg");
    }

    public static String getAudioSavePath(String saveDir) {
        String dir = TextUtils.isEmpty(saveDir) ? KeepFileLocalManager.getInstance().findUserWorksAudioDir() : saveDir;
        return newFilePath(dir, "AUD_", ".m4a");
    }

    /**
     * A new file name in the image cache folder, for intermediate results.
     */
    public static String getImageCachePath() {
        return newFilePath(KeepFileLocalManager.getInstance().findCacheImageDir(), "cache_", ".jpg");
    }

    /**
     * The disk cache folder (external cache when there is one), made if missing.
     */
    public static String getCacheRootDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * dir/prefix + time + suffix; a counter is added when that name is taken. dir is made if missing.
     */
    private static String newFilePath(String dir, String prefix, String suffix) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String base = prefix + TimeUtils.formatDateTime2(System.currentTimeMillis());
        File file = new File(folder, base + suffix);
        int index = 1;
        while (file.exists()) {
            file = new File(folder, base + "_" + index++ + suffix);
        }
        return file.getAbsolutePath();
    }

    /**
     * The last path segment with its extension ("a/b/c.mp4" gives "c.mp4"); the query of a URL is
     * dropped.
     */
    public static String getFileAllName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0 && name.contains("://")) {
            name = name.substring(0, query);
        }
        int index = name.lastIndexOf('/');
        return index >= 0 ? name.substring(index + 1) : name;
    }

    /**
     * The last path segment without its extension ("a/b/c.mp4" gives "c").
     */
    public static String getFileName(String path) {
        String name = getFileAllName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without the dot ("c.mp4" gives "mp4"), or null when the name has none.
     */
    public static String getFileType(String path) {
        String name = getFileAllName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1);
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    public static String getFormatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * Sizes in steps of 1024 with two decimals, such as "0B", "512.00B", "1.50KB", "3.00MB".
     */
    public static String formatMemory(long size) {
        if (size <= 0) {
            return "0B";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * The first http or https link in the text, or null when it holds none.
     */
    public static String filterUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    //endregion

    //region files

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static long getFileSize(String path) {
        if (!isFileExists(path)) {
            return 0;
        }
        return new File(path).length();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /**
     * Deletes everything inside dir (subfolders included) and keeps dir itself.
     */
    public static boolean deleteAllInDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return false;
        }
        boolean all = true;
        for (File file : files) {
            if (file.isDirectory()) {
                all &= deleteAllInDir(file.getAbsolutePath()) && file.delete();
            } else {
                all &= file.delete();
            }
        }
        return all;
    }

    /**
     * Copies srcPath over dstPath, making dstPath's folder. False when the source is missing or
     * the copy fails.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        if (!isFileExists(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Renames path to newName in the same folder and returns the new path. An existing file of
     * that name is replaced only when overwrite is set; otherwise, or when the rename fails, the
     * old path is returned.
     */
    public static String renameTo(String path, String newName, boolean overwrite) {
        File src = new File(path);
        File dst = new File(src.getParentFile(), newName);
        if (dst.getAbsolutePath().equals(src.getAbsolutePath())) {
            return path;
        }
        if (dst.exists()) {
            if (!overwrite) {
                return path;
            }
            dst.delete();
        }
        return src.renameTo(dst) ? dst.getAbsolutePath() : path;
    }

    //endregion

    //region types

    /**
     * True for a video mime type ("video/mp4" ...).
     */
    public static boolean isHasVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * True when an audio file has been set and is there.
     */
    public static boolean isHasAudio(String path) {
        return isFileExists(path);
    }

    public static boolean isGIF(String mimeType) {
        return "image/gif".equalsIgnoreCase(mimeType);
    }

    /**
     * The mime type read from the image header, such as "image/png"; "image/jpeg" when it can't be
     * read.
     */
    public static String getImageMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return TextUtils.isEmpty(options.outMimeType) ? "image/jpeg" : options.outMimeType;
    }

    public static boolean isPngFile(String path) {
        byte[] head = readHead(path, 8);
        return head.length == 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
    }

    public static boolean isJPEGFile(String path) {
        byte[] head = readHead(path, 3);
        return head.length == 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF;
    }

    public static boolean isGIFFile(String path) {
        byte[] head = readHead(path, 4);
        return head.length == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
    }

    /**
     * An animated PNG: a PNG whose acTL chunk comes before the first IDAT chunk.
     */
    public static boolean isAPngFile(String path) {
        if (!isPngFile(path)) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            in.skip(8);
            byte[] header = new byte[8];
            while (readFully(in, header)) {
                long length = ((header[0] & 0xFFL) << 24) | ((header[1] & 0xFF) << 16) | ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                String type = new String(header, 4, 4, "US-ASCII");
                if ("acTL".equals(type)) {
                    return true;
                }
                if ("IDAT".equals(type) || "IEND".equals(type)) {
                    return false;
                }
                // chunk data and its CRC
                if (in.skip(length + 4) < length + 4) {
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An MP4 (ISO media) file: "ftyp" at byte 4.
     */
    public static boolean isMP4File(String path) {
        byte[] head = readHead(path, 8);
        return head.length == 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
    }

    /**
     * An MP3 file: an ID3 tag or an MPEG audio frame sync at the start.
     */
    public static boolean isMP3File(String path) {
        byte[] head = readHead(path, 3);
        if (head.length < 3) {
            return false;
        }
        return (head[0] == 'I' && head[1] == 'D' && head[2] == '3')
                || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0);
    }

    private static byte[] readHead(String path, int count) {
        if (!isFileExists(path)) {
            return new byte[0];
        }
        byte[] head = new byte[count];
        try (InputStream in = new FileInputStream(path)) {
            if (readFully(in, head)) {
                return head;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int read = in.read(buffer, offset, buffer.length - offset);
            if (read < 0) {
                return false;
            }
            offset += read;
        }
        return true;
    }

    //endregion

    //region bitmaps

    public static boolean saveJPEG(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Saves as PNG, keeping transparency.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static synchronized void loadOpenCv() {
        if (!openCvLoaded) {
            org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
            openCvLoaded = true;
        }
    }

    /**
     * Inpaints the image at imagePath where paintBitmap is painted, the way RegionSelectView does:
     * the painted pixels become the mask (Otsu threshold of their gray), which is widened by a
     * dilation and filled by Telea inpainting. Returns the repaired image.
     */
    public static Bitmap removeWaterMark(String imagePath, Bitmap paintBitmap) {
        loadOpenCv();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        Bitmap mask = paintBitmap;
        if (mask.getWidth() != bitmap.getWidth() || mask.getHeight() != bitmap.getHeight()) {
            mask = Bitmap.createScaledBitmap(paintBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        }

        Mat dst = new Mat();
        Utils.bitmapToMat(mask, dst);
        Mat gray = new Mat();
        Imgproc.cvtColor(dst, gray, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.threshold(gray, gray, 150, 255, Imgproc.THRESH_OTSU);

        Mat srcMat = new Mat();
        Utils.bitmapToMat(bitmap, srcMat);
        Mat dstMat = new Mat();
        // inpaint takes a 3-channel image, so alpha is dropped first.
        Imgproc.cvtColor(srcMat, dstMat, Imgproc.COLOR_RGBA2RGB);

        // Dilation widens the mask so mark edges are inpainted too.
        Imgproc.dilate(gray, gray, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(20, 20)));

        Mat result = new Mat();
        Photo.inpaint(dstMat, gray, result, 5, Photo.INPAINT_TELEA);
        Mat rgba = new Mat();
        Imgproc.cvtColor(result, rgba, Imgproc.COLOR_RGB2RGBA);
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba, out);
        dst.release();
        gray.release();
        srcMat.release();
        dstMat.release();
        result.release();
        rgba.release();
        return out;
    }

    /**
     * Dilates the bitmap in place (the same rectangular element as the watermark mask), so bright
     * marks in it are spread over by their surroundings' maximum.
     */
    public static void dilate(Bitmap bitmap) {
        loadOpenCv();
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        Imgproc.dilate(mat, mat, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(20, 20)));
        Utils.matToBitmap(mat, bitmap);
        mat.release();
    }

    //endregion

    //region system gallery

    public static Uri saveVideoToSystem(Context context, String path, String name) {
        return saveToSystem(context, path, name, "video/mp4", Environment.DIRECTORY_MOVIES);
    }

    public static Uri saveImageToSystem(Context context, String path, String name) {
        return saveToSystem(context, path, name, getImageMimeType(path), Environment.DIRECTORY_PICTURES);
    }

    public static Uri saveAudioToSystem(Context context, String path, String name) {
        String type = getFileType(path);
        String mime = "m4a".equalsIgnoreCase(type) ? "audio/mp4" : ("aac".equalsIgnoreCase(type) ? "audio/aac" : "audio/mpeg");
        return saveToSystem(context, path, name, mime, Environment.DIRECTORY_MUSIC);
    }

    public static Uri saveSubtitleToSystem(Context context, String path, String name) {
        return saveToSystem(context, path, name, "text/plain", Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Copies the file into the shared folder (e.g. Movies/Watermark) through MediaStore and
     * returns its content uri, or null when the copy failed. Before Android 10 the copy is made
     * in the public folder and handed to the media scanner.
     */
    private static Uri saveToSystem(Context context, String path, String name, String mimeType, String publicDir) {
        if (!isFileExists(path)) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            name = getFileAllName(path);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri collection;
        if (Environment.DIRECTORY_MOVIES.equals(publicDir)) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (Environment.DIRECTORY_PICTURES.equals(publicDir)) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (Environment.DIRECTORY_MUSIC.equals(publicDir)) {
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, publicDir + File.separator + SYSTEM_FOLDER);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = resolver.insert(collection, values);
            if (uri == null) {
                return null;
            }
            try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    resolver.delete(uri, null, null);
                    return null;
                }
                copy(in, out);
            } catch (IOException e) {
                e.printStackTrace();
                resolver.delete(uri, null, null);
                return null;
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
            return uri;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(publicDir), SYSTEM_FOLDER);
        String dstPath = new File(dir, name).getAbsolutePath();
        if (!copyFile(path, dstPath)) {
            return null;
        }
        values.put(MediaStore.MediaColumns.DATA, dstPath);
        Uri uri = resolver.insert(collection, values);
        MediaScannerConnection.scanFile(context, new String[]{dstPath}, new String[]{mimeType}, null);
        return uri;
    }

    //endregion

    //region mux

    /**
     * Writes the first video track of videoPath and the first audio track of audioPath into the
     * mp4 outPath. The outcome is logged through MergeVideoAudioListener; a failed merge leaves
     * no usable outPath (callers compare its size with the video's).
     */
    public static void mergerVideoAndAudio(String videoPath, String audioPath, String outPath) {
        MergeVideoAudioListener listener = new MergeVideoAudioListener();
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            videoExtractor.setDataSource(videoPath);
            audioExtractor.setDataSource(audioPath);
            int videoTrack = selectTrack(videoExtractor, "video/");
            int audioTrack = selectTrack(audioExtractor, "audio/");
            if (videoTrack < 0 || audioTrack < 0) {
                listener.onFail(videoTrack < 0 ? "no video track" : "no audio track");
                return;
            }
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrack);
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrack);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int muxVideo = muxer.addTrack(videoFormat);
            int muxAudio = muxer.addTrack(audioFormat);
            muxer.start();
            started = true;
            int size = Math.max(maxInputSize(videoFormat), maxInputSize(audioFormat));
            ByteBuffer buffer = ByteBuffer.allocate(size);
            long written = writeSamples(videoExtractor, muxer, muxVideo, buffer, listener, 0);
            writeSamples(audioExtractor, muxer, muxAudio, buffer, listener, written);
            listener.onSuccess();
        } catch (Exception e) {
            Log.e(TAG, "mergerVideoAndAudio", e);
            listener.onFail(e.getMessage());
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception e) {
                    listener.onFail(e.getMessage());
                }
            }
        }
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private static int maxInputSize(MediaFormat format) {
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            return Math.max(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), 1024 * 1024);
        }
        return 1024 * 1024;
    }

    /**
     * Copies every sample of the selected track; returns the count of bytes written plus written.
     */
    private static long writeSamples(MediaExtractor extractor, MediaMuxer muxer, int track, ByteBuffer buffer,
                                     MergeVideoAudioListener listener, long written) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                return written;
            }
            info.offset = 0;
            info.size = size;
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(track, buffer, info);
            written += size;
            listener.onProgress(written);
            extractor.advance();
        }
    }

    //endregion
}
