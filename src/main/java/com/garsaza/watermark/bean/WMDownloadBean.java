/*
 * Tracks one download by url, with an id, a progress int, a speed string, a message and a status
 * that starts at DOWNLOAD_STATUS_IDLE. The fields are public, so they can be changed directly as
 * well as through the setters.
 */
package com.garsaza.watermark.bean;

public class WMDownloadBean {

    public static final int DOWNLOAD_STATUS_IDLE = 0;
    public static final int DOWNLOAD_STATUS_RUNNING = 1;
    public static final int DOWNLOAD_STATUS_STOP = 2;
    public static final int DOWNLOAD_STATUS_COMPLETE = 3;

    /**
     * Takes one of the four DOWNLOAD_STATUS_ constants; there is no setter, so callers assign the
     * field directly.
     */
    public int downloadStatus = DOWNLOAD_STATUS_IDLE;

    public int id;
    public String url;
    public int progress;
    public String speed;

    public String msg;

    public WMDownloadBean(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }

    public String getSpeed() {
        return speed;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
