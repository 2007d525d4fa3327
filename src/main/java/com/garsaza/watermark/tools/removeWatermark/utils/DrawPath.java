/*
 * Holds one stroke as a Path with its own stroke width and a random UUID that identifies it. draw
 * writes that width into the Paint it is given before drawing, so a Paint shared by several
 * strokes keeps the width of the last one drawn.
 */
package com.garsaza.watermark.tools.removeWatermark.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.UUID;

public class DrawPath {
    private String uuid;
    private Path path;
    private int paintSize;

    public DrawPath(int paintSize) {
        this.uuid = UUID.randomUUID().toString();
        this.path = new Path();
        this.paintSize = paintSize;
    }

    public void draw(Canvas canvas, Paint drawPaint) {
        if (path == null) {
            return;
        }

        drawPaint.setStrokeWidth(paintSize);
        canvas.drawPath(path, drawPaint);
    }

    public String getUuid() {
        return uuid;
    }

    public Path getPath() {
        return path;
    }

    public int getPaintSize() {
        return paintSize;
    }

    @Override
    public DrawPath clone() {
        return new DrawPath(uuid, path, paintSize);
    }

    private DrawPath(String uuid, Path path, int paintSize) {
        this.uuid = uuid;
        // The copy keeps the same UUID but gets its own Path, so editing either path leaves the
        // other unchanged.
        this.path = new Path(path);
        this.paintSize = paintSize;
    }

}
