/*
 * Wraps a list of LocalAudioBean; the getter returns the same list reference the constructor
 * received, so later changes to that list show through.
 */
package com.garsaza.watermark.event.audio;

import com.garsaza.watermark.bean.LocalAudioBean;

import java.util.List;

public class LocalAudioEvent {
    private List<LocalAudioBean> musicBeanList;

    public LocalAudioEvent(List<LocalAudioBean> musicBeanList) {
        this.musicBeanList = musicBeanList;
    }

    public List<LocalAudioBean> getMusicBeanList() {
        return musicBeanList;
    }
}
