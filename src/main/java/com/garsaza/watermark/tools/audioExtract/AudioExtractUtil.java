/*
 * Copies the AAC audio track of a video into an MP4 audio file and reports start, completion or
 * error to an IExtractListener. extractAudioToMp4 picks the first track whose MIME type starts
 * with AAC. Tracks under 60 seconds are copied in one pass; longer ones are cut into ten time
 * slices, each copied by a RangeExtractTask on a pool of ten threads. Each slice writes its
 * compressed samples back to back into its own cache file and records one BufferInfo per sample in
 * its own list. jointMP4V2 then replays the lists in slice order, so list i must describe file i.
 */
package com.garsaza.watermark.tools.audioExtract;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.gc.mp4v2demo.MP4v2AudioCodec;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.renderer.media.Mp4Packer;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.audio.Utils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AudioExtractUtil {

    public static final String INTENT_EXTRA_NAME_VIDEO_PATH = "extract_video_path";
    public static final String INTENT_EXTRA_NAME_AUDIO_DIRECTORY = "extract_audio_directory";
    public static final String INTENT_EXTRA_NAME_AUDIO_PATH = "extract_audio_path";
    public static final int REQUEST_EXTRACT_AUDIO_CODE = 10058;

    private static final String TAG = "AudioExtractUtil";

    /**
     * Runs the extraction on a new thread and returns at once, so all listener callbacks arrive on
     * that background thread, not on the caller's.
     */
    public static boolean audioExtractor(String srcPath, String dstPath, IExtractListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Urgent audio priority lets this thread compete with other audio work when the
                // scheduler chooses what to run.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                extractAudioSync(srcPath, dstPath, listener);
            }
        }).start();

        // The return value is always true and says nothing about success; the outcome arrives only
        // through the listener.
        return true;
    }

    /**
     * Blocks the calling thread until extraction ends, so callers on the UI thread should use
     * audioExtractor instead.
     */
    public static void extractAudioSync(String srcPath, String dstPath, IExtractListener listener) {
        extractAudioToMp4(srcPath, dstPath, listener);
    }

    /**
     * Copies the first AAC track sample by sample into an Mp4Packer. Unlike extractAudioToMp4, the
     * listener may be null here.
     */
    private static void extractAudio(String srcPath, String dstPath, IExtractListener listener) {
        MediaExtractor extractor = null;
        Mp4Packer mp4Packer = new Mp4Packer(dstPath);
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(srcPath);

            Log.i(TAG, "==========getTrackCount()===================" + extractor.getTrackCount());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // The break after the copy loop means only the first AAC track is copied, even if
                // the file holds several.
                if (mime.startsWith(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                    extractor.selectTrack(i);
                    mp4Packer.addAudioTrack(format);
                    mp4Packer.start();
                    if (listener != null) {
                        listener.onStart();
                    }
                    // Each sample is read into this fixed 10240-byte buffer, and info reuses one
                    // BufferInfo because writeAudioData receives the size, time and flags with
                    // every call.
                    ByteBuffer buffer = ByteBuffer.allocate(10240);
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    long start = SystemClock.uptimeMillis();
                    while (true) {
                        int fetch = extractor.readSampleData(buffer, 0);
                        if (fetch < 0) {
                            break;
                        }
                        info.size = fetch;
                        info.offset = 0;
                        info.presentationTimeUs = extractor.getSampleTime();
                        info.flags = extractor.getSampleFlags();
                        mp4Packer.writeAudioData(buffer, info);
                        extractor.advance();
                    }
                    mp4Packer.stop();
                    long end = SystemClock.uptimeMillis();
                    Log.i(TAG, "use time = " + (end - start));
                    break;
                }
            }
            // Reached even when no AAC track exists, so a file without AAC audio still reports
            // completion here.
            if (listener != null) {
                listener.onComplete();
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError("暂时不支持此视频中的音频");
            }
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Writes the raw compressed samples of the first AAC track between startPoint and endPoint
     * (microseconds) into dstPath, and appends one BufferInfo per sample to bufferInfos in the
     * same order as the bytes. jointMP4V2 depends on that order to split the file back into
     * frames.
     */
    private static void extractAudioRangeToRaw(String srcPath, List<MediaCodec.BufferInfo> bufferInfos, String dstPath, long startPoint, long endPoint) {

        Log.i(TAG, "startPoint  = " + startPoint + " endPoint = " + endPoint + " dstPath = " + dstPath);

        File file = new File(dstPath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream = null;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(srcPath);
            Log.i(TAG, "getTrackCount = " + extractor.getTrackCount());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                    extractor.selectTrack(i);
                    // Seeks only for a nonzero start, so the first slice begins at the track's
                    // first sample.
                    if (startPoint > 0) {
                        Utils.seekToNext(extractor, startPoint);
                    }

                    int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    int sampleRateInHz = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    // 10240 bytes is the fallback when the format gives no maximum input size;
                    // that maximum bounds every sample, so each sample fits both buffers.
                    int bufferSize = 10240;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    }
                    ByteBuffer inputBuffer = ByteBuffer.allocate(bufferSize);
                    // A staging buffer gathers several samples so the file is written in large
                    // blocks instead of one write per sample.
                    ByteBuffer buffer = ByteBuffer.wrap(new byte[bufferSize]);
                    outputStream = new FileOutputStream(file, true);
                    int size = 0;
                    // The loop continues while the next sample's time is below endPoint, so a
                    // sample at or after endPoint is left for the following slice. At end of
                    // stream getSampleTime returns -1, which passes the test, and the next read
                    // returns a negative size that ends the loop.
                    do {
                        size = extractor.readSampleData(inputBuffer, 0);
                        if (size <= 0) {
                            break;
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        bufferInfo.size = size;
                        bufferInfo.offset = 0;
                        bufferInfo.presentationTimeUs = extractor.getSampleTime();
                        bufferInfo.flags = extractor.getSampleFlags();
                        // Offset stays 0 because the bytes sit back to back in the raw file and
                        // are later located only by adding up sizes.
                        bufferInfos.add(bufferInfo);
                        // Flushes the staging buffer when the next sample will not fit. For
                        // example, with 10240 bytes, position 9000 and a 1500-byte sample, only
                        // 1240 bytes remain, so 9000 bytes are written and the buffer is cleared
                        // before the copy.
                        if (buffer.remaining() < size) {
                            outputStream.write(buffer.array(), 0, buffer.position());
                            buffer.clear();
                        }
                        // Setting position 0 and limit size makes put copy exactly this sample's
                        // bytes and no stale data from an earlier, larger sample.
                        inputBuffer.position(0);
                        inputBuffer.limit(size);
                        buffer.put(inputBuffer);
                        inputBuffer.clear();
                        extractor.advance();
                    } while (extractor.getSampleTime() < endPoint);

                    outputStream.write(buffer.array(), 0, buffer.position());
                    outputStream.flush();
                    outputStream.close();
                    break;
                }
            }
        } catch (IOException e) {
            // Deleting the partial file makes jointMP4V2 see it as missing, so it creates no
            // output and the caller reports an error.
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }

        Log.i(TAG, "thread exit");
    }

    /**
     * Deletes any old output, calls onStart, splits and copies the track, then joins the slices.
     * The finally block calls onComplete only if dstPath exists; otherwise it calls onError unless
     * the catch already did. listener must be non-null because it is called without a check.
     */
    private static void extractAudioToMp4(String srcPath, String dstPath, IExtractListener listener) {
        long t = SystemClock.uptimeMillis();
        // Raw slice paths are this path with the slice number appended, such as
        // audio_extract_cache3, so every call writes to the same cache names.
        String cacheDirectory = FileUtils.getCacheRootDirectory(BaseApplication.instance) + File.separator + "audio_extract_cache";
        String cacheFile = cacheDirectory;
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(10);
        Log.i(TAG, "yyy dstPath = " + dstPath);
        File file = new File(dstPath);
        // Removing the old output first means the existence check in finally reflects only this
        // run.
        if (file.exists()) {
            file.delete();
        }
        listener.onStart();
        MediaExtractor extractor = null;
        boolean failed = false;
        try {
            List<List<MediaCodec.BufferInfo>> bufferInfos = new ArrayList<>();
            List<String> rawFiles = new ArrayList<>();
            extractor = new MediaExtractor();
            extractor.setDataSource(srcPath);
            Log.i(TAG, "getTrackCount = " + extractor.getTrackCount());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                    extractor.selectTrack(i);
                    long duration1 = format.getLong(MediaFormat.KEY_DURATION);
                    Log.i(TAG, "mp4 duration = " + duration1);
                    // For example, a 150,000,000 µs track gives per = 15,000,000, so slice j
                    // starts at j × 15,000,000 µs.
                    long per = duration1 / 10;

                    // Tracks under 60,000,000 µs go to one raw file, cacheFile + "0", which is
                    // copied on this thread with no end limit.
                    if (duration1 < 60_000_000L) {
                        List<MediaCodec.BufferInfo> arr = new ArrayList<>();
                        bufferInfos.add(arr);
                        String dstRawPath = cacheFile + 0;
                        rawFiles.add(dstRawPath);
                        extractAudioRangeToRaw(srcPath, arr, dstRawPath, 0, Long.MAX_VALUE);
                        jointMP4V2(bufferInfos, rawFiles, format, dstPath);
                        for (String rawFile : rawFiles) {
                            FileUtils.deleteFile(rawFile);
                        }
                        break;
                    }

                    long startPoint = 0;
                    // Each task gets its own list, created here before it is submitted, so no two
                    // threads add to the same list.
                    for (int j = 0; j < 10; j++) {
                        ArrayList<MediaCodec.BufferInfo> arr = new ArrayList<>();
                        bufferInfos.add(arr);
                        String dstRawPath = cacheFile + j;
                        rawFiles.add(dstRawPath);
                        fixedThreadPool.execute(new RangeExtractTask(srcPath, arr, dstRawPath, startPoint, j, per));
                        startPoint += per;
                    }
                    //close ThreadPool
                    fixedThreadPool.shutdown();
                    // Waits up to one hour for all ten slices. If time runs out, the join is
                    // skipped, dstPath never appears, and finally reports the fixed error.
                    boolean loop = fixedThreadPool.awaitTermination(60 * 60, TimeUnit.SECONDS);
                    if (loop) {
                        jointMP4V2(bufferInfos, rawFiles, format, dstPath);
                        for (String rawFile : rawFiles) {
                            FileUtils.deleteFile(rawFile);
                        }
                    }
                    break;
                }
            }

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // Deleting the output and setting failed makes finally skip onComplete and skip a
            // second onError.
            FileUtils.deleteFile(dstPath);
            failed = true;
            listener.onError(e.getMessage());
        } finally {
            if (extractor != null) {
                extractor.release();
            }
            if (FileUtils.isFileExists(dstPath)) {
                long tt = SystemClock.uptimeMillis();
                Log.i(TAG, "use xxx time = " + (tt - t));
                listener.onComplete();
            } else if (!failed) {
                listener.onError("暂时不支持此视频中的音频");
            }
        }
    }

    /**
     * Rebuilds the output from the raw slice files: the lists and paths are paired by index, and
     * each BufferInfo size marks the next frame's bytes in its file.
     */
    private static void jointMP4V2(List<List<MediaCodec.BufferInfo>> bufferInfos, List<String> rawFiles, MediaFormat format, String dstPath) {
        // More lists than files would make rawFiles.get fail below, so the join stops before
        // creating anything.
        if (bufferInfos.size() > rawFiles.size()) {
            Log.e(TAG, "bufferInfos size > rawfiles size");
            return;
        }
        // A missing slice, such as one deleted after an IOException, aborts the join before the
        // output is created, so no partial dstPath is left.
        for (String rawFile : rawFiles) {
            if (!FileUtils.isFileExists(rawFile)) {
                Log.e(TAG, "raw file missing: " + rawFile);
                return;
            }
        }

        int sampleRateInHz = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        int aacProfile = 2;
        if (format.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
            aacProfile = format.getInteger(MediaFormat.KEY_AAC_PROFILE);
        }
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        Log.i(TAG, "aacProfile = " + aacProfile + " sampleRateInHz = " + sampleRateInHz + " channelCount = " + channelCount);
        // Opens the output through the MP4v2 wrapper using the track's sample rate and channel
        // count; the frames written below go into this file until MP4FileClose.
        MP4v2AudioCodec.MP4FileCreate(dstPath, 2, sampleRateInHz, channelCount);

        // Slices are written in list order, which is time order, so frames in the output stay in
        // presentation order.
        for (int i = 0; i < bufferInfos.size(); i++) {
            List<MediaCodec.BufferInfo> bufferInfoList = bufferInfos.get(i);
            String rawFilePath = rawFiles.get(i);
            if (FileUtils.isFileExists(rawFilePath)) {
                BufferedInputStream inputStream;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(rawFilePath), 1024 * 1024);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                long tt = SystemClock.uptimeMillis();
                // The frame buffer starts empty and grows to the largest sample size seen, so it
                // is reallocated only when a bigger frame arrives.
                byte[] buffer = new byte[0];
                for (MediaCodec.BufferInfo bufferInfo : bufferInfoList) {
                    if (buffer.length < bufferInfo.size) {
                        buffer = new byte[bufferInfo.size];
                    }
                    try {
                        // Takes the next bufferInfo.size bytes as one frame, which works only
                        // because the file holds samples back to back in the list's order.
                        inputStream.read(buffer, 0, bufferInfo.size);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read failure drops the rest of this slice and moves on to the next
                        // file.
                        break;
                    }
                    MP4v2AudioCodec.writeAudioFrame(buffer, bufferInfo.size);
                }
                long t = SystemClock.uptimeMillis();
                Log.i(TAG, "xxx use t t = " + (t - tt));
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on every path after MP4FileCreate, so the output is always closed once it has
        // been opened.
        MP4v2AudioCodec.MP4FileClose();
    }

    /**
     * Entry point for RangeExtractTask: it reaches the private slice logic from a pool thread and
     * adds frames to that task's own list.
     */
    public static void extractAudioSegment(String sourcePath, List bufferInfos, String outputPath, long startUs, int index, long rangeUs) {
        extractAudioSegmentRange(sourcePath, bufferInfos, outputPath, startUs, index, rangeUs);
    }

    // The last of the ten segments runs to the end of the track
    private static void extractAudioSegmentRange(String sourcePath, List bufferInfos, String outputPath, long startUs, int index, long rangeUs) {
        long endUs = Long.MAX_VALUE;
        // For example, with rangeUs = 15,000,000, index 2 starting at 30,000,000 ends at
        // 45,000,000, while index 9 keeps Long.MAX_VALUE.
        if (index < 9) {
            endUs = startUs + rangeUs;
        }
        extractAudioRangeToRaw(sourcePath, bufferInfos, outputPath, startUs, endUs);
    }

    /**
     * Concatenates the files byte for byte, in list order, into outFile, replacing any existing
     * content. On failure it closes the current input channel and the output stream.
     */
    public static void mergeFiles(List<File> files, String outFile) {
        File file = new File(outFile);
        FileOutputStream fileOutputStream = null;
        FileChannel inChannel = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            FileChannel outChannel = fileOutputStream.getChannel();
            for (File f : files) {
                inChannel = new FileInputStream(f).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
                inChannel.close();
            }
            fileOutputStream.close();
            outChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(inChannel);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Accepts null and only logs a failure to close, so cleanup after an error never throws.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * extractAudioToMp4 follows onStart with exactly one of onComplete or onError. onError
     * receives either the exception message or a fixed message.
     */
    public interface IExtractListener {
        void onStart();

        void onProgress(int value);

        void onComplete();

        void onError(String error);
    }

}
