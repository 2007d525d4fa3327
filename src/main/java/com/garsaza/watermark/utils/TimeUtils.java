/*
 * Formats epoch milliseconds as calendar date strings in several fixed patterns, and formats
 * elapsed milliseconds as "mm:ss", "mm:ss.s" or decimal seconds. Each date method builds a fresh
 * SimpleDateFormat with the default locale and zone. DURATION_FORMAT is the only object kept
 * between calls.
 */
package com.garsaza.watermark.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Used by formatTimeDuration: 1500 ms gives "1.5s" and 2000 ms gives "2s".
     */
    public static final DecimalFormat DURATION_FORMAT = new DecimalFormat("0.#"); // keep 1 decimal point

    /**
     * The argument goes straight to new Date, so it is read as epoch milliseconds.
     */
    public static String formatDateTime(long dateSec) {
        String template = "yyyy年MM月dd日 HH:mm";
        return new SimpleDateFormat(template).format(new Date(dateSec));
    }

    public static String formatDateTime2(long dateSec) {
        String template = "yyyyMMddHHmmss";
        return new SimpleDateFormat(template).format(new Date(dateSec));
    }

    public static String formatDraftNameByTime(long dateSec) {
        String template = "yyyy.MM.dd";
        return new SimpleDateFormat(template).format(new Date(dateSec));
    }

    public static String formatDraftUpdateTimeNameByTime(long dateSec) {
        String template = "yyyy.MM.dd HH:mm";
        return new SimpleDateFormat(template).format(new Date(dateSec));
    }

    public static String formatCountTimeByLongNoDot(long time) {
        // Rounds up to whole seconds, so 61001 ms becomes 62 s and prints "01:02". Minutes are not
        // capped at 59.
        float second = (float) Math.ceil(time / 1000.0);
        int minute = 0;
        if (60 <= second) {
            minute = (int) second / 60;
            second = (float) (second - minute * 60);
        }
        if (0 > second) {
            second = 0;
        }
        StringBuilder timeStr = new StringBuilder();
        if (minute < 10) {
            timeStr.append("0").append(minute).append(":");
        } else {
            timeStr.append(minute).append(":");
        }
        if (Math.ceil(second) < 10) {
            timeStr.append("0").append((int)Math.ceil(second));
        } else {
            timeStr.append((int)Math.ceil(second));
        }
        return timeStr.toString();
    }

    public static String formatCountTimeByLong(long time) {
        // Rounds to the nearest tenth of a second, so 65250 ms becomes 65.3 s and prints
        // "01:05.3". The "0.#" pattern drops a trailing .0, so 70000 gives "01:10".
        float second = Math.round(time / 100.0) / 10.0f;
        int minute = 0;
        if (60 <= second) {
            minute = (int) second / 60;
            second = second - minute * 60;
        }
        if (0 > second) {
            second = 0;
        }
        StringBuilder timeStr = new StringBuilder();
        if (minute < 10) {
            timeStr.append("0").append(minute).append(":");
        } else {
            timeStr.append(minute).append(":");
        }
        NumberFormat nf = new DecimalFormat("0.#");
        if ((float) second < 10) {
            timeStr.append("0").append(nf.format(second));
        } else {
            timeStr.append(nf.format(second));
        }
        return timeStr.toString();
    }

    public static String formatDate(long dateSec) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(dateSec));
    }

    /**
     * DecimalFormat rounds half-even by default, so 1234 ms gives "1.2s".
     */
    public static String formatTimeDuration(long durationMs) {
        return DURATION_FORMAT.format(durationMs * 1F / 1000) + "s";
    }

}
