/*
 * Holds one process-wide select listener in a static field; setListener replaces any earlier one,
 * clear drops it, and the listener receives a file path plus its MIME type.
 */
package com.garsaza.watermark.pictureSelect;

/**
 * desc   : 选择视频或者图片回调
 */
public class PictureAndVideoSelectCallBack {
    private static OnSelectListener listener;

    public static OnSelectListener getListener() {
        return listener;
    }

    public static void setListener(OnSelectListener listener) {
        PictureAndVideoSelectCallBack.listener = listener;
    }

    public static void clear() {
        PictureAndVideoSelectCallBack.listener = null;
    }

    public interface OnSelectListener {
        void onSelect(final String path, final String mimeType);
    }

}
