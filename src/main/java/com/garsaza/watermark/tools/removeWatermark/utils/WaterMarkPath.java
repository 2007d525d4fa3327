/*
 * Keeps an ordered list of strokes and draws them all, oldest first, with one shared Paint, each
 * stroke setting its own width on it. Strokes can be removed by UUID or from the end of the list.
 */
package com.garsaza.watermark.tools.removeWatermark.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class WaterMarkPath {
    private List<DrawPath> drawPathList = new ArrayList<>();
    private int paintSize;

    public void addDrawPath(DrawPath drawPath) {
        drawPathList.add(drawPath);
    }

    public void draw(Canvas canvas, Paint drawPaint) {
        for (DrawPath drawPath : drawPathList) {
            drawPath.draw(canvas, drawPaint);
        }
    }

    public boolean isEmpty() {
        return drawPathList.isEmpty();
    }

    public void removeDrawPath(String uuid) {
        if (drawPathList.isEmpty()) {
            return;
        }

        for (Iterator iterator = drawPathList.iterator();iterator.hasNext();) {
            // Only the first stroke with a matching UUID is removed; a clone shares its source's
            // UUID, so with both in the list the earlier one goes.
            if (Objects.equals(((DrawPath) iterator.next()).getUuid(), uuid)) {
                iterator.remove();
                break;
            }
        }
    }

    public void removeDrawPath() {
        if (drawPathList.isEmpty()) {
            return;
        }

        drawPathList.remove(drawPathList.size() - 1);
    }

    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
    }

    public int getPaintSize() {
        return paintSize;
    }

    public void reset() {
        drawPathList.clear();
    }
}
