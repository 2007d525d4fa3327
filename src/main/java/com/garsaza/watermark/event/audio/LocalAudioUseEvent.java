package com.garsaza.watermark.event.audio;

/**
 * Picks the local audio file at path for use.
 */
public class LocalAudioUseEvent {
    private String path;

    public LocalAudioUseEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
