/*
 * Exports video by drawing each output frame onto an encoder canvas of exportSize, through the
 * drawable's export with the crop rectangle, and encoding it with FastH264FileExporter, whose
 * output format goes to the shared exporter. setExportSize and setCropRect must be called before
 * exportVideo, because it reads exportSize at once and passes cropRect to every frame.
 */
package com.garsaza.watermark.renderer.export;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;

import androidx.annotation.Nullable;

import java.util.List;

public class CropMp4Export extends Mp4Export2 {
    private static final String TAG = "RemoveMarkMp4Export";

    private Rect cropRect = new Rect();
    private Size exportSize;

    public CropMp4Export(Context context, String inputPath, String outputPath, @Nullable() IVideoDrawable drawable, IExportProgressListener export) {
        super(context, inputPath, outputPath, drawable, export);
    }

    public CropMp4Export(Context context, String inputPath, String outputPath, @Nullable() IVideoDrawable drawable, boolean enableAudio, IExportProgressListener export) {
        super(context, inputPath, outputPath, drawable, enableAudio, export);
    }

    @Override
    public final void exportVideo(List<MediaCodec.BufferInfo> infos, String videoPath) {
        FastH264FileExporter videoHelper = new FastH264FileExporter(exportSize.getWidth(), exportSize.getHeight(), frameRate, 0, infos, videoPath, new IFileExporterListener() {
            @Override
            public void onOutputFormat(MediaFormat format) {
                exporter.addVideo(format);
            }
        });
        videoHelper.start();
        //输出视频的长度
        long totalDuration = duration;
        long frameDeltaL = 1000000 / frameRate;
        long curPts = 0;
        long baseTime = System.currentTimeMillis();
        Canvas canvas;
        IVideoDrawable drawObject = drawable;
        try {
            while (curPts < totalDuration && !Thread.currentThread().isInterrupted()) {
                canvas = videoHelper.lockCanvas();
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                drawObject.export(canvas, (curPts / 1000), cropRect);
                videoHelper.unlockCanvasAndPost(canvas);

                curPts += frameDeltaL;
                updateProgress((frameDeltaL));
            }
            Log.i(TAG, "curPts = " + curPts + " totalDuration = " + totalDuration);
            // After the loop one more frame is drawn unless curPts is exactly duration plus one
            // step. With a duration of 1,000,000 at 30 fps, the loop ends at 1,033,323, which is
            // not 1,033,333, so a frame at 1033 ms is added.
            if (curPts != totalDuration + frameDeltaL) {
                canvas = videoHelper.lockCanvas();
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                drawObject.export(canvas, (curPts / 1000), cropRect);
                videoHelper.unlockCanvasAndPost(canvas);

                updateProgress((frameDeltaL));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception only sets error. The encoder is still stopped and the video is still
            // marked finished.
            error = e.getMessage();
        } finally {
            Log.i(TAG, "mIsCancel = false");
            videoHelper.stop();
        }

        mVideoFinish = true;
        Log.w(TAG, "video export done");
        endDeal(null);
    }

    public void setCropRect(RectF cropRect) {
        // Each edge is cast to int, which cuts off the fraction: 10.7 becomes 10.
        this.cropRect.set((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    public void setExportSize(Size size) {
        this.exportSize = size;
    }
}
