/*
 * Stores width and height, changed only through set; compare is true only for a non-null size with
 * exactly equal values.
 */
package com.garsaza.watermark.tools.touch.widget.view;

/**
 * The display size of a mark before scaling; a new size is empty.
 */
public class SizeF implements ICompare<SizeF> {
    private float width;
    private float height;

    public SizeF() {
    }

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the values, so later set calls on either size leave the other as it was; null throws.
     */
    public SizeF(SizeF sizeF) {
        this(sizeF.width, sizeF.height);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void set(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean compare(SizeF other) {
        return other != null && width == other.width && height == other.height;
    }
}
