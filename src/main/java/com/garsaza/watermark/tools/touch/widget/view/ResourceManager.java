/*
 * Process-wide pool of shared Bitmaps keyed by string, each wrapped in a counted Reference.
 * putShareBitmap stores an entry with count 1, getShareBitmap adds a use, and releaseBitmap drops
 * one and removes the entry at zero. All instance methods synchronize on the manager.
 */
package com.garsaza.watermark.tools.touch.widget.view;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能: 资源管理类，图片池
 */
public class ResourceManager {

    private Map<String, Reference<Bitmap>> shareBitmapMap = new HashMap<>();

    /**
     * The manager is created when Holder is first loaded, i.e. on the first getInstance call.
     */
    public static class Holder {
        private static final ResourceManager manager = new ResourceManager();

        public static ResourceManager getManager() {
            return manager;
        }

        private Holder() {
        }
    }

    public static ResourceManager getInstance() {
        return Holder.getManager();
    }

    /**
     * Angle 0 maps to the bare path, so releaseBitmap(path) and releaseBitmap(path, 0) reach the
     * same entry; ("a.png", 90) gives "a.png#90".
     */
    public static String genAngleKey(String path, int angle) {
        if (angle == 0) {
            return path;
        } else {
            return path + "#" + angle;
        }
    }

    public static String genActionKey(String path, String action) {
        return path + "#" + action;
    }

    /**
     * Looks up the key exactly as given, so callers pass a key built by genAngleKey or
     * genActionKey; an absent key returns null and adds nothing.
     */
    public synchronized Bitmap getShareBitmap(String path) {
        Bitmap bitmap = null;
        Reference<Bitmap> reference = shareBitmapMap.get(path);
        if (null != reference) {
            reference.addRef();
            bitmap = reference.getT();
        }
        return bitmap;
    }

    public synchronized void putShareBitmap(String path, Bitmap bitmap) {
        Reference<Bitmap> reference = new Reference<>(bitmap);
        shareBitmapMap.put(path, reference);
    }

    /**
     * Recycles every pooled bitmap whatever its remaining count, then empties the pool.
     */
    public synchronized void releaseAllResource() {
        for (Reference<Bitmap> reference : shareBitmapMap.values()) {
            reference.release();
        }
        shareBitmapMap.clear();
    }

    public synchronized void releaseBitmap(String path) {
        releaseBitmap(path, 0);
    }

    public synchronized void releaseBitmap(String path, int angle) {
        String angleKey = genAngleKey(path, angle);
        Reference<Bitmap> reference = shareBitmapMap.get(angleKey);
        if (null != reference) {
            if (reference.delRef()) {
                shareBitmapMap.remove(angleKey);
            }
        }
    }

}
