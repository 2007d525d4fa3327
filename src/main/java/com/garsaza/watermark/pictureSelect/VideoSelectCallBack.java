/*
 * Holds a single static video-selection listener. Each set replaces the one before, and clear
 * empties it. OnSElectVideoPathListener extends the basic listener with a callback that takes both
 * a source path and a destination path, so one listener object can serve either kind of call.
 */
package com.garsaza.watermark.pictureSelect;

public class VideoSelectCallBack {
    private static OnSelectVideoListener listener;

    public static void setListener(OnSelectVideoListener listener) {
        VideoSelectCallBack.listener = listener;
    }

    public static OnSelectVideoListener getListener() {
        return listener;
    }

    public static void clear() {
        listener = null;
    }

    public interface OnSelectVideoListener {
        void onSelect(String filePath);
    }

    public interface OnSElectVideoPathListener extends OnSelectVideoListener {
        void onSelectVideoPath(String srcFilePath, String destFilePath);
    }
}
