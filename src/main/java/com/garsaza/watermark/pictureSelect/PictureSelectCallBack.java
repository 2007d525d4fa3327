/*
 * Holds a single static listener that receives the chosen picture path together with the activity.
 * The picture grid's click handler calls it only when it is set, and PictureSelectActivity clears
 * it in onDestroy. A caller must set it before opening that screen and set it again for each new
 * one.
 */
package com.garsaza.watermark.pictureSelect;

import android.app.Activity;

public class PictureSelectCallBack {
    private static OnSelectPictureListener listener;

    public static void setListener(OnSelectPictureListener listener) {
        PictureSelectCallBack.listener = listener;
    }

    public static OnSelectPictureListener getListener() {
        return listener;
    }

    public static void clear(){
        listener = null;
    }

    public interface OnSelectPictureListener {
        void onSelect(String filePath, Activity activity);
    }
}
