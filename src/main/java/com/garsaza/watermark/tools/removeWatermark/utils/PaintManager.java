/*
 * Lets the user draw strokes with a finger onto an off-screen ARGB bitmap the size of the screen,
 * with undo, redo and clear. Touch events build the current Path. On release the stroke is painted
 * into the bitmap and pushed onto savePath, while draw shows the bitmap plus any stroke still in
 * progress. Undo moves the top stroke onto deletePath and rebuilds the bitmap, and redo paints the
 * top of deletePath back. Repaints are requested through PaintListener, and each finished stroke
 * posts a PaintUpdateEvent on the default EventBus.
 */
package com.garsaza.watermark.tools.removeWatermark.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.garsaza.watermark.event.PaintUpdateEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaintManager {

    private Bitmap mBithmap;
    private int currentColor = Color.parseColor("#FE7122");
    private int[] paintColor;
    private int currentSize = 5;
    private int currentStyle = 1;
    public PaintListener paintListener;
    private Context context;
    private Paint mPaint;
    private Paint mBithmapPaint;
    private Canvas mCanvas;
    private Path mPath;
    private static final float TOUCH_TOLERANCE = 4;
    private float mX, mY;

    private DrawPath dp;
    //保存Path路径的集合,用List集合来模拟栈
    private static List<DrawPath> savePath;
    //用于恢复的Path路径
    private static List<DrawPath> deletePath;
    private int screenWidth, screenHeight;

    public PaintManager(Context context, int screenWidth, int screenHeight, PaintListener paintListener) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.paintListener = paintListener;
        paintColor = new int[]{0xffff0000,
                0xff0000ff, 0xff00ff00,
                0xffffff00, 0xff000000,
                0xff888888, 0xff00ffff};
        initCanvas();

        // The lists are static, so every instance shares them, and building a new PaintManager
        // empties the history seen by earlier ones.
        savePath = new ArrayList<>();
        deletePath = new ArrayList<>();
    }

    public void selectPaintColor(int index) {
        // index must lie in 0..6, the bounds of paintColor, or this throws
        // ArrayIndexOutOfBoundsException.
        currentColor = paintColor[index];
        setPaintStyle();
        invalidate();
    }

    public void selectPaintStyle(int index) {
        // Index 0 selects the colored pen and 1 the eraser; other values leave the style as it is,
        // and no repaint is requested here.
        if (index == 0) {
            currentStyle = 1;
            setPaintStyle();
        }
        if (index == 1) {
            currentStyle = 2;
            setPaintStyle();
        }
    }

    public void selectPaintSize(int index) {
        currentSize = index;
        setPaintStyle();
        invalidate();
    }

    private void initCanvas() {
        setPaintStyle();
        // Builds a new, fully transparent bitmap each time, so a Bitmap obtained earlier from
        // getPaintBitmap does not show later drawing.
        mBithmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        mBithmap.eraseColor(Color.argb(0, 0, 0, 0));
        mCanvas = new Canvas(mBithmap);
        mCanvas.drawColor(0);
    }

    private void invalidate() {
        paintListener.invalidate();
    }

    private void redrawOnBitmap() {
        // Strokes already merged into the bitmap cannot be taken out one by one, so the bitmap is
        // rebuilt from scratch and every remaining stroke is replayed with the Paint it was drawn
        // with.
        initCanvas();
        Iterator<DrawPath> iter = savePath.iterator();
        while (iter.hasNext()) {
            DrawPath drawPath = iter.next();
            mCanvas.drawPath(drawPath.path, drawPath.paint);
        }
        invalidate();
    }

    private void setPaintStyle() {
        // A new Paint is made each time instead of changing the old one, so strokes already saved
        // keep the settings they were drawn with.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setDither(true);
        if (currentStyle == 1) {
            mPaint.setStrokeWidth(currentSize);
            mPaint.setColor(currentColor);
        } else {
            // Eraser: with DST_IN and a fully transparent source, the stroke clears the bitmap's
            // pixels under it; the width is fixed at 100 whatever size was chosen.
            mPaint.setAlpha(0);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mPaint.setColor(0);
            mPaint.setStrokeWidth(100);
        }
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves shorter than 4 pixels on both axes are ignored; from (10,10) a move to (16,12) is
        // kept and curves to the midpoint (13,11) with the old point as control, which smooths the
        // line.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;


        }
    }

    private void touch_srart(float x, float y) {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_up() {
        // Needs a preceding ACTION_DOWN to have set mPath and dp; clearing deletePath means a new
        // stroke drops the redo history, and nulling mPath stops draw from painting the stroke
        // again over the bitmap.
        mPath.lineTo(mX, mY);
        mCanvas.drawPath(mPath, mPaint);
        savePath.add(dp);
        deletePath.clear();
        mPath = null;
    }

    /**
     * 撤销的核心思想就是将画布清空，
     * 将保存下来的Path路径最后一个移除掉，
     * 重新将路径画在画布上面。
     */
    public void undo() {
        if (savePath != null && savePath.size() > 0) {
            DrawPath drawPath = savePath.get(savePath.size() - 1);
            deletePath.add(drawPath);
            savePath.remove(savePath.size() - 1);
            redrawOnBitmap();
        }
    }

    /**
     * 重做的核心思想就是将撤销的路径保存到另外一个集合里面(栈)，
     * 然后从redo的集合里面取出最顶端对象，
     * 画在画布上面即可
     */
    public void redo() {
        if (deletePath != null && deletePath.size() > 0) {
            DrawPath dp = deletePath.get(deletePath.size() - 1);
            savePath.add(dp);
            // Redo only adds the stroke on top of the current bitmap, so no rebuild is needed.
            mCanvas.drawPath(dp.path, dp.paint);
            deletePath.remove(deletePath.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        if (savePath != null && savePath.size() > 0) {
            // deletePath is left as it is, so strokes undone earlier can still be redone, but the
            // cleared ones cannot.
            savePath.clear();
            redrawOnBitmap();
        }
    }

    /**
     * 是否能够撤销
     */
    public boolean canUndo() {
        return savePath != null && savePath.size() > 0;
    }

    /**
     * 是否能重做
     */
    public boolean canRedo() {
        return deletePath != null && deletePath.size() > 0;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBithmap, 0, 0, mBithmapPaint);
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                dp = new DrawPath(0);
                dp.paint = mPaint;
                dp.path = mPath;
                touch_srart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touch_up();
                invalidate();
                EventBus.getDefault().post(new PaintUpdateEvent());
                break;
        }
        return true;
    }

    public Bitmap getPaintBitmap() {
        return mBithmap;
    }

    public class DrawPath {

        public Paint paint;
        public Path path;

        public DrawPath(int i) {
            this();
        }

        private DrawPath() {}
    }

    public interface PaintListener {
        void invalidate();
    }
}
