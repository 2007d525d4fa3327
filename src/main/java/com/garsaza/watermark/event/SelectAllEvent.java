/*
 * Holds a class reference and a select flag in public fields set by the constructor.
 */
package com.garsaza.watermark.event;

public class SelectAllEvent {
    public Class<?> type;
    public boolean select;

    public SelectAllEvent(Class<?> type, boolean select) {
        this.type = type;
        this.select = select;
    }
}
