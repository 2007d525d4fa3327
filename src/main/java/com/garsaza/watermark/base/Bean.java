/*
 * Generic holder that pairs one payload, read and written through getT and setT, with an optional
 * untyped tag; the tag stays null until setTag is called.
 */
package com.garsaza.watermark.base;

public class Bean<T> {
    private T data;
    private Object tag;

    public Bean(T data) {
        this.data = data;
    }

    public T getT() {
        return this.data;
    }

    public void setT(T data) {
        this.data = data;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
