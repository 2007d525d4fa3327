/*
 * Holds a single static listener for picked audio paths. setListener replaces it and clear() sets
 * it to null. The selection screen calls it only when it is non-null.
 */
package com.garsaza.watermark.pictureSelect;

public class AudioSelectCallBack {

    private static OnSelectAudioListener listener;

    public static void clear(){
        listener=null;
    }

    public  interface OnSelectAudioListener{
        void onSelect(String path);
    }

    public static OnSelectAudioListener getListener() {
        return listener;
    }

    public static void setListener(OnSelectAudioListener listener) {
        AudioSelectCallBack.listener = listener;
    }
}
