/*
 * Carries a single public int count, stored as given by the constructor.
 */
package com.garsaza.watermark.event;

public class DownloadListCountEvent {

    public int count;

    public DownloadListCountEvent(int count) {
        this.count = count;
    }
}
