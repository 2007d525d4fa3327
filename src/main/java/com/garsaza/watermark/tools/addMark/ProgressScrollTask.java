/*
 * Scrolls the frame strip to match a playback progress value. It is posted from
 * VideoPlayListener.onProgress so that the scroll happens on the UI thread.
 */
package com.garsaza.watermark.tools.addMark;

class ProgressScrollTask implements Runnable {
    public final VideoPlayListener listener;
    public final int progress;

    public ProgressScrollTask(final VideoPlayListener listener, final int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        //播放进度监听
        if (AddMarkActivity.getFrameViewLayout(listener.activity) != null) {
            // The offset is progress times getMsLength(). For example, progress 5000 with
            // getMsLength() 0.1 scrolls to x 500, and onScrollChanged divides that back to 5000.
            AddMarkActivity.getFrameViewLayout(listener.activity).scrollTo((int) (progress * AddMarkActivity.getFrameView(listener.activity).getMsLength()), 0);
        }
    }
}
