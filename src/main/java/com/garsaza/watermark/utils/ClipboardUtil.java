/*
 * Reads the first text item of the system clipboard, and clears the clipboard with a method chosen
 * by API level.
 */
package com.garsaza.watermark.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * 剪切板相关工具类
 */
public class ClipboardUtil {
    /**
     * 获取剪切板内容
     * @param context
     * @return
     */
    public static String getClipboardText(Context context){
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard.hasPrimaryClip()) {

            ClipData clipData = clipboard.getPrimaryClip();

            // A clip can exist with zero items; only the first item is read.
            if (clipData != null && clipData.getItemCount() > 0) {

                CharSequence cs = clipData.getItemAt(0).getText();

                // getText is null for items holding only a URI or intent, and that case falls
                // through to null.
                if (cs != null) {

                    String clipboardContent = cs.toString();
                    Log.i("ClipboardUtil","clipboardContent = "+clipboardContent);
                    return clipboardContent;

                }

            }

        }
        // Null means no primary clip, no items, or a first item without text.
        return null;
    }


    /**
     * 清空剪切板
     * @param context
     */
    public static void clearClipboardText(Context context){
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // clearPrimaryClip exists only from API 28 (P); older releases overwrite the clip with an
        // empty plain-text one instead, so a later getClipboardText there returns an empty string
        // rather than null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.clearPrimaryClip();
        } else {
            ClipData tempClipData = ClipData.newPlainText("", "");
            clipboard.setPrimaryClip(tempClipData);
        }
    }
}
