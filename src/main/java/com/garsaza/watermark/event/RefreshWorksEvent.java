/*
 * Pairs an int type with a path string; the constructor accepts any int without checking it
 * against the constants 1 to 4.
 */
package com.garsaza.watermark.event;

public class RefreshWorksEvent {
    public static final int REFRESH_TYPE_VIDEO = 1;
    public static final int REFRESH_TYPE_AUDIO = 2;
    public static final int REFRESH_TYPE_IMAGE = 3;
    public static final int REFRESH_TYPE_SUBTITLE = 4;

    public int type;

    public String path;

    public RefreshWorksEvent(int type, String path) {
        this.type = type;
        this.path = path;
    }
}
