package androidx.activity.result;

import android.util.Log;

import com.lxj.xpopup.XPopup;

import java.io.File;

/**
 * Outline helpers shared by the app's code: the common popup builder flags, string joins and
 * log lines.
 */
public final class OutlineUtils {

    private OutlineUtils() {
    }

    /**
     * Sets the flags most popups share, in the order the builders set them.
     */
    public static XPopup.Builder applyPopupFlags(XPopup.Builder builder, Boolean moveUpToKeyboard, boolean enableDrag,
                                   Boolean dismissOnTouchOutside, Boolean dismissOnBackPressed) {
        return builder.moveUpToKeyboard(moveUpToKeyboard)
                .enableDrag(enableDrag)
                .dismissOnTouchOutside(dismissOnTouchOutside)
                .dismissOnBackPressed(dismissOnBackPressed);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static void logInfo(String text, Object value, String tag) {
        Log.i(tag, text + value);
    }

    public static void logInfoPair(String text, int value, String text2, int value2, String tag) {
        Log.i(tag, text + value + text2 + value2);
    }

    public static void appendAndLogInfo(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Log.i(tag, builder.toString());
    }

    public static void logDebug(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String appendPairToString(StringBuilder builder, String text, String text2) {
        builder.append(text);
        builder.append(text2);
        return builder.toString();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
