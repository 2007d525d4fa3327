/*
 * Holds a class reference, an enable flag and a text string in public mutable fields, all set by
 * the one constructor.
 */
package com.garsaza.watermark.event;

public class DownloadItemSelectEvent {
    public Class<?> type;
    public boolean enable;
    public String text;

    public DownloadItemSelectEvent(Class<?> type, boolean enable, String text) {
        this.type = type;
        this.enable = enable;
        this.text = text;
    }
}
