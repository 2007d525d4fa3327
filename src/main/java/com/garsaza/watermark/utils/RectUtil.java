package com.garsaza.watermark.utils;

import android.graphics.RectF;

/**
 * Geometry helpers for the frames drawn around marks.
 */
public class RectUtil {

    /**
     * Grows the rect by padding on every side, so the frame keeps clear of the content.
     */
    public static void rectAddFrame(RectF rect, int padding) {
        rect.inset(-padding, -padding);
    }

    /**
     * Grows the rect by half the line width on every side, so a frame line of that width stroked
     * on the rect lies just outside the content.
     */
    public static void rectAddFrame2(RectF rect, int lineWidth) {
        rect.inset(-lineWidth / 2f, -lineWidth / 2f);
    }

    /**
     * Moves the rect, keeping its size, so its center turns by degrees (clockwise on screen) about
     * (centerX, centerY).
     */
    public static void rotateRect(RectF rect, float centerX, float centerY, float degrees) {
        double radians = Math.toRadians(degrees);
        float dx = rect.centerX() - centerX;
        float dy = rect.centerY() - centerY;
        float x = (float) (centerX + dx * Math.cos(radians) - dy * Math.sin(radians));
        float y = (float) (centerY + dx * Math.sin(radians) + dy * Math.cos(radians));
        rect.offset(x - rect.centerX(), y - rect.centerY());
    }
}
