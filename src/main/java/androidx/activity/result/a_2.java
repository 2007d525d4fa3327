package androidx.activity.result;

import android.util.Log;

import com.lxj.xpopup.XPopup;

import java.io.File;

/**
 * Outline helpers shared by the app's code: the common popup builder flags, string joins and
 * log lines.
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Sets the flags most popups share, in the order the builders set them.
     */
    public static XPopup.Builder b(XPopup.Builder builder, Boolean moveUpToKeyboard, boolean enableDrag,
                                   Boolean dismissOnTouchOutside, Boolean dismissOnBackPressed) {
        return builder.moveUpToKeyboard(moveUpToKeyboard)
                .enableDrag(enableDrag)
                .dismissOnTouchOutside(dismissOnTouchOutside)
                .dismissOnBackPressed(dismissOnBackPressed);
    }

    public static String i(String first, String second) {
        return first + second;
    }

    public static void w(String text, Object value, String tag) {
        Log.i(tag, text + value);
    }

    public static void v(String text, int value, String text2, int value2, String tag) {
        Log.i(tag, text + value + text2 + value2);
    }

    public static void x(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Log.i(tag, builder.toString());
    }

    public static void D(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    public static StringBuilder m(String text) {
        return new StringBuilder(text);
    }

    public static String l(StringBuilder builder, String text, String text2) {
        builder.append(text);
        builder.append(text2);
        return builder.toString();
    }

    public static boolean z(String path) {
        return new File(path).exists();
    }
}
