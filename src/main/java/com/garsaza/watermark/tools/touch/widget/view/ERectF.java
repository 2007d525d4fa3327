/*
 * Rectangle given by x, y, width and height, with a second set of fallback values. Each getter
 * replaces a zero field with its nonzero fallback when read and keeps the replacement. compare and
 * the copy constructor use the stored fields directly.
 */
package com.garsaza.watermark.tools.touch.widget.view;

public class ERectF implements ICompare<ERectF> {
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * Zero until set; a nonzero value fills in the matching field whenever that field reads as
     * zero.
     */
    private float fallbackX;
    private float fallbackY;
    private float fallbackWidth;
    private float fallbackHeight;

    public ERectF() {
    }
    public ERectF(float x, float y, float width, float height) {
        super();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    /**
     * Copies only the four main fields; the fallbacks start at zero.
     */
    public ERectF(ERectF normalizeRectF) {
        this.x = normalizeRectF.x;
        this.y = normalizeRectF.y;
        this.width = normalizeRectF.width;
        this.height = normalizeRectF.height;
    }



    public float getHeight() {
        // The fallback is written back into the field, so the substitution persists, and a field
        // later set to zero is filled again on its next read.
        if (fallbackHeight != 0 && height == 0) {
            height = fallbackHeight;
        }
        return height;
    }

    public float getWidth() {
        if (fallbackWidth != 0 && width == 0) {
            width = fallbackWidth;
        }
        return width;
    }

    public float getX() {
        if (fallbackX != 0 && x == 0) {
            x = fallbackX;
        }
        return x;
    }

    public float getY() {
        if (fallbackY != 0 && y == 0) {
            y = fallbackY;
        }
        return y;
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float normalizeX) {
        this.x = normalizeX;
    }

    public void setY(float normalizeY) {
        this.y = normalizeY;
    }

    @Override
    public boolean compare(ERectF normalizeRectF) {
        if (normalizeRectF == null) {
            return false;
        }
        // Reads the raw fields, so a zero not yet replaced by its fallback still counts as zero
        // here.
        return this.x == normalizeRectF.x && this.y == normalizeRectF.y && this.width == normalizeRectF.width && this.height == normalizeRectF.height;
    }
}
