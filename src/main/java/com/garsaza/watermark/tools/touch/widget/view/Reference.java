/*
 * Wraps one value with a use count that starts at 1; addRef raises it. delRef lowers it and, on
 * reaching zero, releases the value (recycling it if it is a Bitmap) and returns true.
 */
package com.garsaza.watermark.tools.touch.widget.view;

import android.graphics.Bitmap;

/**
 * 功能: 资源引用
 */
public class Reference<T> {

    private T t;
    private int reference;

    public Reference(T t) {
        this.t = t;
        this.reference = 1;
    }

    public void addRef() {
        reference += 1;
    }

    public boolean delRef() {
        reference -= 1;
        if (reference == 0) {
            release();
            return true;
        } else {
            return false;
        }
    }


    public T getT() {
        return t;
    }

    public void release() {
        if (t instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) t;
            bitmap.recycle();
        }
    }

}
