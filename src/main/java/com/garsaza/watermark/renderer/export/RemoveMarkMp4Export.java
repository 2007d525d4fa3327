/*
 * Exports video by redrawing every frame of the drawable rather than copying source samples. Each
 * frame is rendered to a full-size ARGB bitmap, and the part inside maskRect is copied to a
 * smaller bitmap, run through FileUtils.dilate and painted back in place. The result is posted to
 * a FastH264FileExporter, whose output format is handed to the inherited exporter as its video
 * track. setMaskRect must be called before exportVideo, because the mask bitmap is sized from
 * maskRect when the export begins.
 */
package com.garsaza.watermark.renderer.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import com.garsaza.watermark.utils.FileUtils;

import java.util.List;

public class RemoveMarkMp4Export extends Mp4Export2 {

    private static final String TAG = "RemoveMarkMp4Export";

    private Paint maskPaint;
    private Rect maskRect = new Rect();

    public RemoveMarkMp4Export(Context context, String srcPath, String outputPath, IVideoDrawable renderable, IExportProgressListener listener) {
        super(context, srcPath, outputPath, renderable, listener);
        initPaint();
    }

    public RemoveMarkMp4Export(Context context, String srcPath, String outputPath, IVideoDrawable renderable, boolean isOneSide, IExportProgressListener listener) {
        super(context, srcPath, outputPath, renderable, isOneSide, listener);
        initPaint();
    }

    private void initPaint() {
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    public final void exportVideo(List bufferInfos, String h264File) {
        Bitmap viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas viewCanvas = new Canvas(viewBitmap);

        // Bitmap.createBitmap rejects a zero width or height, so an empty maskRect makes this
        // throw before any frame is drawn.
        Bitmap maskBitmap = Bitmap.createBitmap(maskRect.width(), maskRect.height(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        Rect dst = new Rect(0, 0, maskRect.width(), maskRect.height());

        // use fast export
        FastH264FileExporter h264APIExporter = new FastH264FileExporter(width, height, frameRate, 0, bufferInfos, h264File, new IFileExporterListener() {
            @Override
            public void onOutputFormat(MediaFormat format) {
                exporter.addVideo(format);
            }
        });
        h264APIExporter.start();

        long pts = 0;
        long endTime = duration;
        // Frame step in microseconds, by integer division: 25 fps gives 40000. A frameRate of 0
        // throws ArithmeticException here, outside the try.
        long one = 1000000 / frameRate;
        long startTime = System.currentTimeMillis();
        try {
            while (pts < endTime) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                long frameStartTime = SystemClock.uptimeMillis();

                // Clears to transparent so pixels from the previous frame do not show through
                // areas the drawable leaves empty.
                viewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawable.export(viewCanvas, pts / 1000);
                // Copies the maskRect region into the mask bitmap, dilates it, and draws it back
                // over the same region of the frame.
                maskCanvas.drawBitmap(viewBitmap, maskRect, dst, null);
                FileUtils.dilate(maskBitmap);
                viewCanvas.drawBitmap(maskBitmap, dst, maskRect, null);

                Canvas canvas = h264APIExporter.lockCanvas();
                // Turns on anti-aliasing and bitmap filtering for every draw through this canvas.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(viewBitmap, 0, 0, null);
                h264APIExporter.unlockCanvasAndPost(canvas);

                pts += one;

                updateProgress(one);
            }
            Log.i(TAG, "curPts = " + pts + " totalDuration = " + endTime);
            // The loop leaves pts at or above endTime but below endTime + one, and an interrupt
            // leaves it below endTime, so this extra frame is drawn on every exit from the loop
            // except an exception. With 25 fps and a duration of 1000000, the loop draws frames at
            // 0 through 960000, and this adds one at 1000000.
            if (pts != endTime + one) {
                viewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawable.export(viewCanvas, pts / 1000);
                maskCanvas.drawBitmap(viewBitmap, maskRect, dst, null);
                FileUtils.dilate(maskBitmap);
                viewCanvas.drawBitmap(maskBitmap, dst, maskRect, null);

                Canvas canvas = h264APIExporter.lockCanvas();
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(viewBitmap, 0, 0, null);
                h264APIExporter.unlockCanvasAndPost(canvas);

                updateProgress(one);
            }
        } catch (Exception e) {
            // Errors are recorded in error rather than thrown, so the encoder is still stopped and
            // endDeal still runs.
            e.printStackTrace();
            error = e.getMessage();
        }
        Log.i(TAG, "mIsCancel = false");

        h264APIExporter.stop();

        mVideoFinish = true;
        Log.w(TAG, "video export done");
        endDeal(null);
    }


    /**
     * Casting truncates each float edge toward zero, so 10.7 becomes 10.
     */
    public void setMaskRect(RectF rectF) {
        maskRect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }
}
