/*
 * Describes a player command as one of four int codes plus a path, with a changeStatus flag that
 * defaults to true. The two-argument constructor keeps that default, the three-argument one
 * overrides it, and the setter can change it afterwards, so the flag is the only mutable field;
 * the type code is not checked against the constants.
 */
package com.garsaza.watermark.event.audio;

public class AudioPlayerEvent {
    public static final int PLAY = 1;
    public static final int PAUSE = 2;
    public static final int RESUME = 3;
    public static final int RELEASE = 4;

    private int type;
    private String path;
    private boolean changeStatus = true;

    public AudioPlayerEvent(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public AudioPlayerEvent(int type, String path, boolean changeStatus) {
        this.type = type;
        this.path = path;
        this.changeStatus = changeStatus;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public boolean isChangeStatus() {
        return changeStatus;
    }

    public void setChangeStatus(boolean changeStatus) {
        this.changeStatus = changeStatus;
    }
}
