/*
 * Keeps x and y in public mutable fields; compare is true only for a non-null point with exactly
 * equal coordinates.
 */
package com.garsaza.watermark.tools.touch.widget.view;

/**
 * A mutable point of a mark's layout (its center, in view pixels).
 */
public class EPointF implements ICompare<EPointF> {
    public float x;
    public float y;

    public EPointF() {
    }

    public EPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void offset(float dx, float dy) {
        // Moves relative to the current value: (10, 5) offset by (-3, 2) becomes (7, 7).
        x += dx;
        y += dy;
    }

    @Override
    public boolean compare(EPointF other) {
        return other != null && x == other.x && y == other.y;
    }
}
