/*
 * Exports a watermarked mp4. A background thread draws every frame of an IVideoDrawable onto a
 * FastH264FileExporter canvas and writes the encoded video to a cache file, while an
 * AACFileExtract copies the source's audio to a second cache file. init reads which tracks exist,
 * plus the size, frame rate and duration, before start runs. Each side records sample info in its
 * own list, sets its finish flag and calls endDeal. Once both flags are set, the synchronized
 * endDeal muxes both caches through Mp4FileExporter into the destination, deletes the caches and
 * reports success or failure to the listener.
 */
package com.garsaza.watermark.renderer.export;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.SystemClock;
import android.util.Log;

import com.garsaza.watermark.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc: mp4导出
 */
public class Mp4Export2 {

    private static final String TAG = "Mp4Export2";
    private IExportProgressListener mListener;

    /**
     * Handed to AACFileExtract with mAudioCachePath and later to jointAudioFile with that same
     * path, so it must describe that cache file; when it stays empty no audio is joined.
     */
    private List<MediaCodec.BufferInfo> mAACBufferInfos = new ArrayList<>();
    /**
     * Video counterpart: given to the encoder with mVideoCachePath and joined from that path in
     * endDeal.
     */
    private List<MediaCodec.BufferInfo> mH264bufferInfos = new ArrayList<>();

    /**
     * Both flags start true, and init clears one only for a track the source has. A missing track
     * therefore counts as finished, and a source that could not be opened leaves both true, so
     * start goes straight to endDeal's failure branch.
     */
    private boolean mAudioFinish = true;
    public boolean mVideoFinish = true;
    /**
     * Set inside synchronized endDeal so that packing or failure reporting happens at most once.
     */
    private boolean mEndDealt;

    private long mExportStartTime;
    /**
     * Set by init when the source cannot be opened, by exceptions in exportVideo and by non-null
     * endDeal arguments; when non-null at the end, the destination file is deleted and the
     * listener gets onFail.
     */
    public String error;
    private Thread mVideoThread;

    /**
     * Microseconds of video drawn so far, summed by updateProgress.
     */
    private long mExportProgress;

    /**
     * Fixed names under the cache root; every instance uses the same two paths, and endDeal
     * deletes them on each outcome it reports.
     */
    private final String mAudioCachePath;
    private final String mVideoCachePath;

    public final IVideoDrawable drawable;
    public int width;
    public int height;
    public int frameRate;
    /**
     * Length in microseconds; KEY_DURATION is already in µs, and the retriever fallback gives
     * milliseconds that init multiplies by 1000. Stays 0 when neither source yields it.
     */
    public long duration;

    private String mSrcMp4Path;
    private String mDstMp4Path;
    public Mp4FileExporter exporter;
    /**
     * When true, init swaps width and height once more after the rotation adjustment.
     */
    private boolean mFallDown;

    public AACFileExtract audioExtract;

    private Context mContext;

    /**
     * Same as the full constructor with fallDown false.
     */
    public Mp4Export2(Context context, String srcMp4Path, String dstMp4Path, IVideoDrawable drawable, IExportProgressListener listener) {
        this(context,srcMp4Path, dstMp4Path,drawable, false, listener);
    }

    /**
     * Reads source metadata at once through init, so width, height, frameRate, duration and error
     * are ready before start; drawable is assigned after init, which does not use it.
     */
    public Mp4Export2(Context context, String srcMp4Path, String dstMp4Path, IVideoDrawable drawable, boolean fallDown, IExportProgressListener listener) {
        mContext = context;
        String parentPath = FileUtils.getCacheRootDirectory(context);
        mAudioCachePath = parentPath + File.separator + "export_audio_cache";

        mVideoCachePath = parentPath + File.separator + "export_video_cache" + 0;

        mSrcMp4Path = srcMp4Path;
        mDstMp4Path = dstMp4Path;
        mFallDown = fallDown;
        mListener = listener;
        init();
        this.drawable = drawable;
    }

    /**
     * Scans every track: an audio track clears mAudioFinish, and a video track clears mVideoFinish
     * and fills size, frame rate and duration. If there are several video tracks, the last one
     * read sets the fields.
     */
    private void init() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mSrcMp4Path);
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            error = e.toString();
            return;
        }
        for (int j = 0; j < extractor.getTrackCount(); j++) {
            MediaFormat format = extractor.getTrackFormat(j);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                mAudioFinish = false;
            } else if (mime.startsWith("video/")) {
                mVideoFinish = false;
                int degress;
                try {
                    degress = format.getInteger(MediaFormat.KEY_ROTATION);
                } catch (Exception e) {
                    degress = 0;
                }
                // Rotation 90 or 270 swaps the stored dimensions so they describe the displayed
                // frame; for example, a 1920x1080 track rotated 90 gives width 1080 and height
                // 1920.
                if (degress == 0 || degress == 180) {
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                } else {
                    height = format.getInteger(MediaFormat.KEY_WIDTH);
                    width = format.getInteger(MediaFormat.KEY_HEIGHT);
                }
                if (mFallDown) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);

                try {
                    duration = format.getLong(MediaFormat.KEY_DURATION);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fallback when the track carries no duration: the retriever reports
                    // milliseconds, hence the factor of 1000. A parse failure leaves duration
                    // unchanged.
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    metadataRetriever.setDataSource(mSrcMp4Path);
                    try {
                        duration = 1000 * Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } catch (Exception eSub) {

                    } finally {
                        try {
                            metadataRetriever.release();
                        } catch (IOException e2) {
                            throw new RuntimeException(e2);
                        }
                    }
                    continue;
                }
            }
        }
        extractor.release();
    }

    /**
     * Starts audio extraction from the source into the AAC cache, so exporter must already exist,
     * which start ensures. The listener forwards the output format to the muxer. On finish or
     * failure it stops the extractor, marks audio done and calls endDeal, passing any failure
     * message on as the export error.
     */
    private void audioProcess(List<MediaCodec.BufferInfo> list, String audioCachePath) {

        audioExtract = new AACFileExtract(mSrcMp4Path, list, audioCachePath,
                new IFileExporterListener() {
                    @Override
                    public void onFail(String msg) {
                        audioExtract.stop();
                        mAudioFinish = true;
                        endDeal(msg);
                    }

                    @Override
                    public void onFinish() {
                        audioExtract.stop();
                        Log.i(TAG, "audioProcess onFinish");
                        mAudioFinish = true;
                        endDeal(null);
                    }

                    @Override
                    public void onOutputFormat(MediaFormat outputMediaFormat) {
                        exporter.addAudio(outputMediaFormat);
                    }


                });
        audioExtract.start();
        audioExtract.extract();
    }

    /**
     * 最后才会走到这个里面
     */
    public final synchronized void endDeal(String error) {
        // Synchronized because the audio listener and the video thread both call in. A non-null
        // argument replaces the stored error, while null keeps whatever init or exportVideo
        // stored.
        if (error != null) {
            this.error = error;
        }
        // Called once per finished track; only the first call that sees both flags set packs or reports.
        if (mAudioFinish && mVideoFinish && !mEndDealt) {
            mEndDealt = true;
            // Elapsed time since start, reported through onSuccess.
            long useTime = SystemClock.uptimeMillis() - mExportStartTime;
            if (this.error == null) {
                // startPacket opens the muxer only if every required output format has reached the
                // exporter. After that, the caches are joined and the muxer is stopped.
                try {
                    //生成完整的文件
                    exporter.startPacket();
                    //只有视频的情况
                    if (!mAACBufferInfos.isEmpty()) {
                        exporter.jointAudioFile(mAACBufferInfos, mAudioCachePath);
                    }
                    exporter.jointVideoFile(mH264bufferInfos, mVideoCachePath);

                    exporter.stop();
                    FileUtils.deleteFile(mAudioCachePath);
                    FileUtils.deleteFile(mVideoCachePath);
                    //通知媒体库更新
                    MediaScannerConnection.scanFile(mContext, new String[]{mDstMp4Path},
                            new String[]{"video/mp4"}, null);
                    if (mListener != null) {
                        mListener.onSuccess(useTime);
                    }
                } catch (Exception e) {
                    // Packing failed: the muxer is stopped best-effort and the caches are removed,
                    // and the listener gets the exception message rather than this.error.
                    Log.e(TAG, "e:" + e.getMessage());
                    try {
                        exporter.stop();
                    } catch (Exception e2) {
                        Log.e(TAG, "e2:" + e2.getMessage());
                    }
                    FileUtils.deleteFile(mAudioCachePath);
                    FileUtils.deleteFile(mVideoCachePath);
                    if (mListener != null) {
                        mListener.onFail("异常：" + e.getMessage());
                    }
                }
                Log.i(TAG, "endDeal success useTime = " + useTime + "path = " + mDstMp4Path);
            } else {
                Log.e(TAG, "export mError = " + this.error);
                // exporter is null when endDeal is reached straight from start after init could
                // not open the source.
                if (exporter != null) {
                    exporter.stop();
                }
                // Removes the partial destination so a failed export leaves no output file.
                File file = new File(mDstMp4Path);
                if (file.exists()) {
                    file.delete();
                }
                FileUtils.deleteFile(mAudioCachePath);
                FileUtils.deleteFile(mVideoCachePath);
                if (mListener != null) {
                    mListener.onFail(this.error);
                }
            }
        }
    }

    /**
     * Progress is accumulated µs × 100 / duration, capped at 100. With duration 0 (the length
     * could not be read) no progress is reported.
     */
    public final synchronized void updateProgress(long delta) {
        if (mListener != null && duration > 0) {
            mExportProgress += delta;
            // Example: with duration 1,000,000 µs and a step of 33,333 µs, the sum after 15 frames
            // is 499,995, so 49 is reported.
            int progress = (int) (mExportProgress * 100 / duration);
            mListener.onProgress(progress > 100 ? 100 : progress);
        }
    }

    /**
     * Runs on mVideoThread. It draws frames at fixed steps from 0 up to duration, passing each
     * time to drawable.export in milliseconds, then draws a closing frame at duration itself. The
     * encoder's output format reaches the muxer through Mp4Export2VideoListener. An exception ends
     * drawing and is stored in error; the encoder is still stopped and endDeal still runs, so the
     * failure is reported.
     */
    public void exportVideo(List<MediaCodec.BufferInfo> list, String videoCachePath) {
        FastH264FileExporter encoder = new FastH264FileExporter(width, height,
                frameRate, 0, list, videoCachePath, new Mp4Export2VideoListener(this));
        encoder.start();
        long curPts = 0;
        long totalDuration = duration;
        // At 30 fps the step is 33,333 µs; integer division drops the remainder.
        long step = 1000000 / frameRate;
        long startTime = System.currentTimeMillis();
        try {
            // Interrupting the thread ends the loop early, but the closing frame below is still
            // drawn.
            while (curPts < totalDuration && !Thread.currentThread().isInterrupted()) {
                long preTime = SystemClock.uptimeMillis();
                Canvas surface = encoder.lockCanvas();
                surface.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                drawable.export(surface, curPts / 1000);
                encoder.unlockCanvasAndPost(surface);
                curPts += step;
                updateProgress(step);
            }
            Log.i(TAG, "curPts = " + curPts + " totalDuration = " + totalDuration);
            // Without interruption, the loop leaves curPts in [duration, duration + step). For
            // example, 1,000,000 µs at 30 fps exits at 1,033,323 against 1,033,333, so a last
            // frame at exactly 1000 ms is added.
            if (curPts != totalDuration + step) {
                Canvas surface = encoder.lockCanvas();
                surface.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                drawable.export(surface, totalDuration / 1000);
                encoder.unlockCanvasAndPost(surface);
                // This extra step can push the progress sum past duration, which updateProgress
                // caps at 100.
                updateProgress(step);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e.getMessage();
        }
        Log.i(TAG, "mIsCancel = false");
        encoder.stop();
        // Set before endDeal so that, if audio has already finished, this call does the packing.
        mVideoFinish = true;
        Log.w(TAG, "video export done");
        endDeal(null);
    }

    /**
     * Call once, after construction. If init recorded an error, both flags are still true and
     * endDeal reports the failure immediately.
     */
    public void start() {
        mExportStartTime = SystemClock.uptimeMillis();
        if (error != null) {
            endDeal(null);
            return;
        }
        int trackType;
        // With no audio track, the exporter waits only for a video format; otherwise it needs both
        // formats before packing can start.
        if (mAudioFinish) {
            trackType = Mp4FileExporter.TRACK_TYPE_VIDEO;
        } else {
            trackType = Mp4FileExporter.TRACK_TYPE_AUDIO_AND_VIDEO;
        }
        try {
            exporter = new Mp4FileExporter(trackType, mDstMp4Path);
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onFail("异常：" + e.getMessage());
            }
            return;
        }
        // The exporter was created above, before either worker starts, because both listeners push
        // output formats into it.
        if (!mAudioFinish) {
            audioProcess(mAACBufferInfos, mAudioCachePath);
        }
        // Video drawing gets its own thread; audioProcess was called on the caller's thread before
        // this thread starts.
        mVideoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                exportVideo(mH264bufferInfos, mVideoCachePath);
            }
        });
        mVideoThread.start();
    }
}
