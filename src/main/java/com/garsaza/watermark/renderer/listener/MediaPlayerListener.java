/*
 * Callbacks a media player reports to: start, end, error, progress time and pause position.
 */
package com.garsaza.watermark.renderer.listener;

public interface MediaPlayerListener {
    void onMediaPlayStart();

    void onMediaPlayEnd();

    void onMediaPlayError(Throwable throwable);

    void onMediaPlayProgress(long time);

    void onMediaPlayPause(long position);
}
