/*
 * Muxes the video track of a source mp4 with the audio of a separate file into a destination mp4.
 * start creates a Mp4FileExporter that expects both tracks. It then starts an AACFileProvider on
 * the audio file and an H264FileExtract on the source video, each writing to its own cache file
 * and sample-info list. Listener classes in this package reach private state through the static
 * accessors: they push output formats to the exporter, report audio timestamps as progress and
 * mark each side finished. The synchronized endDeal then joins both caches into the destination,
 * or deletes it on error or cancel, and notifies the listener.
 */
package com.garsaza.watermark.renderer.export;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.SystemClock;
import android.util.Log;

import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc: 视频导出
 */
public class Mp4Export3 {

    private static final String TAG = "Mp4Export3";

    /**
     * Created by start; the listeners stop them through the static getters.
     */
    private AACFileProvider aacFileProvider;
    private H264FileExtract h264FileExtract;
    private IExportProgressListener mListener;

    /**
     * Handed with mAudioCachePath to AACFileProvider and later to jointAudioFile; when it is
     * empty, no audio is joined.
     */
    private List<MediaCodec.BufferInfo> mAACBufferInfos = new ArrayList<>();
    private List<MediaCodec.BufferInfo> mH264bufferInfos = new ArrayList<>();

    //任务已经被取消了
    private volatile boolean mIsCancel;
    /**
     * Both start false because start always launches both sides. The listeners write them,
     * sometimes from the main thread, and endDeal reads them.
     */
    private volatile boolean mAudioFinish;
    private volatile boolean mVideoFinish;
    /**
     * Guarded by endDeal's lock so the final step runs at most once.
     */
    private boolean mEndDealt;

    private long mExportStartTime;
    private String mError;

    /**
     * Highest audio timestamp seen so far, in µs, kept by progressDeal2.
     */
    private long mExportProgress;

    private final String mAudioCachePath;
    private final String mVideoCachePath;

    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    /**
     * Milliseconds: KEY_DURATION divided by 1000, or the retriever's value; stays 0 if neither
     * could be read.
     */
    private long mDuration;

    private String mSrcMp4Path;
    private String mSrcAudioPath;
    private String mDstMp4Path;


    //总的提取时间，取视频和音频最短的时间
    private long mExportDuration;

    private Mp4FileExporter mMp4FileExporter;

    private Context mContext;
    public Mp4Export3(Context context, String srcMp4Path, String srcAudioPath,
                      String dstMp4Path, IExportProgressListener listener) {
        mContext = context;
        String parentPath = FileUtils.getCacheRootDirectory(context);
        mAudioCachePath = parentPath + File.separator + "export_audio_cache";
        mVideoCachePath = parentPath + File.separator + "export_video_cache" + 0;

        mSrcMp4Path = srcMp4Path;
        mSrcAudioPath = srcAudioPath;
        mDstMp4Path = dstMp4Path;
        mListener = listener;
        // init must run first because the next statement reads mDuration. Both lengths are treated
        // as milliseconds; for example, a 10,000 ms video and an 8,000 ms audio file give
        // 8,000,000 µs. If either length is 0, the result is 0 and no progress is reported.
        init();
        //单位微秒
        mExportDuration = Math.min(mDuration, MediaUtils.getAudioDuration(mSrcAudioPath)) * 1000;
    }

    /**
     * Static accessors let the package-level listener classes read and change the private state of
     * a given export.
     */
    public static AACFileProvider getAacFileProvider(Mp4Export3 export) {
        return export.aacFileProvider;
    }

    public static H264FileExtract getH264FileExtract(Mp4Export3 export) {
        return export.h264FileExtract;
    }

    public static boolean isAudioFinish(Mp4Export3 export) {
        return export.mAudioFinish;
    }

    public static Mp4FileExporter getMp4FileExporter(Mp4Export3 export) {
        return export.mMp4FileExporter;
    }

    public static void markAudioFinish(Mp4Export3 export) {
        export.mAudioFinish = true;
    }

    public static void markVideoFinish(Mp4Export3 export) {
        export.mVideoFinish = true;
    }

    public static void endDealWithError(Mp4Export3 export, String error) {
        export.endDeal(error);
    }

    /**
     * Forwards an audio timestamp to progressDeal2, which keeps progress from moving backward.
     */
    public static void updateProgress(Mp4Export3 export, long presentationTimeUs) {
        export.progressDeal2(presentationTimeUs);
    }

    /**
     * Reads size, frame rate and duration from the source's video track. If the source cannot be
     * opened, nothing is set and mDuration stays 0.
     */
    private void init() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mSrcMp4Path);
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            return;
        }
        for (int j = 0; j < extractor.getTrackCount(); j++) {
            MediaFormat format = extractor.getTrackFormat(j);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                mFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);

                try {
                    // KEY_DURATION is in µs; dividing by 1000 stores milliseconds, matching the
                    // retriever fallback below.
                    mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    metadataRetriever.setDataSource(mSrcMp4Path);
                    try {
                        mDuration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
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
     * Starts AACFileProvider on the separate audio file with the arguments 0 and mDuration in ms.
     * Mp4Export3AudioListener sends its format, progress and finish events back here.
     */
    private void audioProcess(List<MediaCodec.BufferInfo> list, String audioCachePath) {

        aacFileProvider = new AACFileProvider(mSrcAudioPath,
                        0, mDuration, list, audioCachePath, new Mp4Export3AudioListener(this));
        aacFileProvider.start();
    }

    /**
     * Starts extracting the source's video track into the video cache. Mp4Export3VideoListener
     * passes the format to the muxer and marks video finished.
     */
    private void videoProcess(List<MediaCodec.BufferInfo> list, String videoCachePath) {
        h264FileExtract = new H264FileExtract(mSrcMp4Path, list, videoCachePath,
                new Mp4Export3VideoListener(this));
        h264FileExtract.start();
        h264FileExtract.extract();
    }

    /**
     * 最后才会走到这个里面
     */
    private synchronized void endDeal(String error) {
        // Reached from both listeners after each side marks itself finished. A non-null argument
        // replaces the stored error, while null keeps it.
        if (error != null) {
            this.mError = error;
        }
        Log.i(TAG, "mAudioFinish = " + mAudioFinish + " mVideoFinish = " + mVideoFinish);
        if (mAudioFinish && mVideoFinish && !mEndDealt) {
            mEndDealt = true;
            long useTime = SystemClock.uptimeMillis() - mExportStartTime;
            if (this.mError == null) {
                // A cancelled export discards the destination and caches and reports onCancel
                // instead of success.
                if (mIsCancel) {
                    mMp4FileExporter.stop();
                    File file = new File(mDstMp4Path);
                    if (file.exists()) {
                        file.delete();
                    }
                    FileUtils.deleteFile(mAudioCachePath);
                    FileUtils.deleteFile(mVideoCachePath);
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                } else {
                    try {
                        //生成完整的文件
                        Log.i(TAG,"jointVideoFile end 000");
                        // Opens the muxer only if both output formats have already arrived; then
                        // the caches are joined and the muxer is stopped.
                        mMp4FileExporter.startPacket();
                        //只有视频的情况
                        if (!mAACBufferInfos.isEmpty()) {
                            mMp4FileExporter.jointAudioFile(mAACBufferInfos, mAudioCachePath);
                        }
                        mMp4FileExporter.jointVideoFile(mH264bufferInfos, mVideoCachePath);

                        Log.i(TAG,"jointVideoFile end 111 ");
                        mMp4FileExporter.stop();
                        Log.i(TAG,"mMp4FileExporter.stop() end");
                        FileUtils.deleteFile(mAudioCachePath);
                        FileUtils.deleteFile(mVideoCachePath);
                        //通知媒体库更新
                        MediaScannerConnection.scanFile(mContext, new String[]{mDstMp4Path},
                                new String[]{"video/mp4"}, null);
                        if (mListener != null) {
                            mListener.onSuccess(useTime);
                        }
                    } catch (Exception e) {
                        // On a packing failure, the muxer is stopped best-effort and the caches
                        // are removed; the listener gets the exception message.
                        Log.e(TAG, "e:" + e.getMessage());
                        try {
                            mMp4FileExporter.stop();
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
                }
            } else {
                Log.e(TAG, "export mError = " + this.mError);
                // mMp4FileExporter is set here, because start returns before creating any listener
                // when the exporter cannot be built.
                mMp4FileExporter.stop();
                File file = new File(mDstMp4Path);
                if (file.exists()) {
                    file.delete();
                }
                FileUtils.deleteFile(mAudioCachePath);
                FileUtils.deleteFile(mVideoCachePath);
                if (mListener != null) {
                    mListener.onFail(this.mError);
                }
            }
        }
    }


    private synchronized void progressDeal(long delta) {
        if (mListener != null && mExportDuration > 0) {
            mExportProgress += delta;
            int progress = (int) (mExportProgress * 100 / mExportDuration);
            mListener.onProgress(progress > 100 ? 100 : progress);
        }
    }

    /**
     * Progress never moves backward. With mExportDuration 8,000,000, a timestamp of 4,000,000 µs
     * reports 50, and a later 3,000,000 is ignored. With mExportDuration 0 (the length could not
     * be read) no progress is reported.
     */
    private synchronized void progressDeal2(long presentationTimeUs) {
        if (mListener != null && mExportDuration > 0) {
            if (presentationTimeUs < mExportProgress) {
                //后面进度不能小于前面的进度
                return;
            }
            mExportProgress = presentationTimeUs;
            int progress = (int) (mExportProgress * 100 / mExportDuration);
            mListener.onProgress(progress > 100 ? 100 : progress);
        }
    }

    /**
     * Call once. Both sides are started back to back on the caller's thread, and whichever
     * finishes second triggers the packing in endDeal.
     */
    public void start() {
        mExportStartTime = SystemClock.uptimeMillis();
        try {
            mMp4FileExporter = new Mp4FileExporter(Mp4FileExporter.TRACK_TYPE_AUDIO_AND_VIDEO, mDstMp4Path);
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onFail("异常：" + e.getMessage());
            }
            return;
        }
        audioProcess(mAACBufferInfos, mAudioCachePath);
        videoProcess(mH264bufferInfos, mVideoCachePath);
    }
}
