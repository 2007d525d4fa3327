/*
 * Restores the frame strip to the activity's currentTime after thumbnails first arrive. The offset
 * is currentTime times getMsLength(), so 5000 with 0.1 gives x 500.
 */
package com.garsaza.watermark.tools.addMark;

class ThumbnailScrollTask implements Runnable {
    public final FrameThumbnailListener listener;

    public ThumbnailScrollTask(final FrameThumbnailListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (AddMarkActivity.getFrameViewLayout(listener.activity) != null) {
            AddMarkActivity.getFrameViewLayout(listener.activity).scrollTo((int) (AddMarkActivity.getCurrentTime(listener.activity) * AddMarkActivity.getFrameView(listener.activity).getMsLength()), 0);
        }
    }
}
