package com.garsaza.watermark.tools.touch.widget.view;

/**
 * The x and y scale of a mark; a new scale is 1 on both axes.
 */
public class ScaleF implements ICompare<ScaleF> {
    private float x = 1;
    private float y = 1;

    public ScaleF() {
    }

    public ScaleF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean compare(ScaleF other) {
        return other != null && x == other.x && y == other.y;
    }
}
