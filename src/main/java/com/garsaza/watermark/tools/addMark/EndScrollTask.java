/*
 * Runs on the UI thread when playback ends. It pauses first, then scrolls the frame strip back to
 * 0. Because the pause comes first, the strip's scroll listener sees a stopped player and seeks it
 * to the start.
 */
package com.garsaza.watermark.tools.addMark;

class EndScrollTask implements Runnable {
    public final VideoPlayListener listener;

    public EndScrollTask(final VideoPlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AddMarkActivity.pausePlayback(listener.activity);
        if (AddMarkActivity.getFrameViewLayout(listener.activity) != null) {
            AddMarkActivity.getFrameViewLayout(listener.activity).scrollTo(0, 0);
        }
    }
}
