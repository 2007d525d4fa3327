/*
 * Converts millisecond durations into display strings such as "mm:ss", "mm:ss.S" or decimal
 * seconds, and parses "h:m:s" or "m:s" strings back into seconds. Some methods round the input
 * first and then delegate: secCeilToTime rounds up to a whole second before calling secToTime, and
 * autoSecToTime chooses between secToTime and secToTimeS. The pattern-based formatters build a new
 * SimpleDateFormat on each call. The two that format durations set a zero-offset zone, and all of
 * them return the raw number as text when the pattern is rejected. No state is shared between
 * calls.
 */
package com.garsaza.watermark.utils;

import java.text.NumberFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * 时间戳(毫秒)转化分秒毫秒
     *
     * @param time 时间 毫秒
     * @return
     */
    public static String secToTime(long time) {

        long minute = 0;

        // Truncates to whole seconds through a float division, so 61999 ms gives 61.
        long second = (long) (time * 1.0f / 1000);
        // Splits the value into minutes and leftover seconds, so 61 s gives minute 1 and second 1.
        // Minutes are not capped at 59, so 3600 s gives "60:00".
        if (60 <= second) {
            minute = (int) second / 60;
            second = second - (minute * 60);
        }
        // A negative input leaves minute at 0 and clamps second to 0, giving "00:00".
        if (0 > second) {
            second = 0;
        }

        StringBuilder timeStr = new StringBuilder();
        // Zero-pads each part to two digits, for example minute 5 and second 7 become "05:07".
        if (minute < 10) {
            timeStr.append("0").append(minute).append(":");
        } else {
            timeStr.append(minute).append(":");
        }
        if (second < 10) {
            timeStr.append("0").append(second);
        } else {
            timeStr.append(second);
        }
        return timeStr.toString();
    }

    /**
     * 时间戳(毫秒)转时间格式
     *
     * @param millis 时间戳 毫秒
     * @param format 格式
     * @return
     */
    public static String secToTime(long millis, String format) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
            // A zero-offset zone makes the millis read as elapsed time rather than local clock
            // time, so 90500 with "mm:ss" gives "01:30".
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00.0"));
            return formatter.format(millis);
        } catch (IllegalArgumentException | NullPointerException e) {
            return String.valueOf(millis);
        }
    }

    /**
     * 时间戳(毫秒)按指定格式转日期
     *
     * @param millis 时间戳 毫秒
     * @param format 格式
     * @return
     */
    public static String formatDate(long millis, String format) {
        try {
            // Unlike the overload above, no zone is set, so the value is rendered as a date in the
            // device's default zone.
            return new SimpleDateFormat(format, Locale.CHINA).format(millis);
        } catch (IllegalArgumentException | NullPointerException e) {
            return String.valueOf(millis);
        }
    }

    /**
     * 时间戳(毫秒)转分秒毫秒 mm:ss.S格式
     *
     * @param time 时间 毫秒
     * @return
     */
    public static String secToTimeS(long time) {
        try {
            // "mm" is minute-of-hour, so whole hours wrap away: 3600000 gives "00:00.0". A single
            // S prints the milliseconds unpadded, so 61500 gives "01:01.500".
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.S", Locale.CHINA);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00.0"));
            return formatter.format(time);
        } catch (IllegalArgumentException | NullPointerException e) {
            return String.valueOf(time);
        }
    }

    /**
     * 时间戳(毫秒)转时间格式 向上取整
     *
     * @param time 时间戳 毫秒
     * @return
     */
    public static String secCeilToTime(long time) {
        long ceilTime = time;
        // Rounds up to the next whole second: 1001 becomes 2000 and prints "00:02". Exact
        // multiples of 1000 pass through unchanged.
        long remainder = time % 1000;
        if(remainder != 0) {
            ceilTime = time + (1000 - remainder);
        }
        return secToTime(ceilTime);
    }

    /**
     * 时间戳(毫秒)转带小数秒
     *
     * @param time 时间 毫秒
     * @return
     */
    public static String secToSecond(long time) {

        StringBuilder timeStr = new StringBuilder();
        // Adding 50 ms rounds the tenths digit to the nearest value. 1260 becomes 1310 and prints
        // "1.3s". 1960 becomes 2010, whose tenths digit is 0, so it prints "2s".
        if (time % 1000 > 0) {
            time += 50;
            long remander = time % 1000 / 100;
            if (remander > 0) {
                timeStr.append(time / 1000).append(".").append(remander).append("s");
            } else {
                timeStr.append(time / 1000).append("s");
            }
        } else {
            timeStr.append(time / 1000).append("s");
        }


        return timeStr.toString();
    }

    /**
     * 自动秒时间格式
     *
     * @param time 时间 毫秒
     * @return
     */
    public static String autoSecToTime(long time) {

        // Remainders under 50 ms print as whole seconds. After adding 50, only original remainders
        // of 950 to 999 land under 100 and print as the next whole second, so 1980 gives "00:02".
        // The rest are cut to tenths, so 1260 becomes 1300 and prints "00:01.300".
        if(time % 1000 < 50) {
            return secToTime(time);
        }
        time += 50;
        if(time % 1000 < 100) {
            return secToTime(time);
        }
        return secToTimeS(time / 100 * 100);
    }

    /**
     * 时长字符串(时:分:秒 或 分:秒)转秒
     *
     * @param duration 时长字符串
     * @return 秒数，格式不符时为0
     */
    public static int durationTurnSecond(String duration) {
        // "1:02:03" gives 3723 and "2:30" gives 150; any other number of parts returns 0. A
        // non-numeric part makes Long.valueOf throw NumberFormatException.
        String[] parts = duration.split(":");
        if (parts.length == 3) {
            long hourSeconds = (int) (Long.valueOf(parts[0]) * 3600);
            long minuteSeconds = (int) (Long.valueOf(parts[1]) * 60 + hourSeconds);
            return (int) (Long.valueOf(parts[2]) + minuteSeconds);
        }
        if (parts.length == 2) {
            long minuteSeconds = (int) (Long.valueOf(parts[0]) * 60);
            return (int) (Long.valueOf(parts[1]) + minuteSeconds);
        }
        return 0;
    }

    /**
     * 毫秒格式化为秒，保留3位小数
     * @param num 时间 毫秒
     * @return
     */
    public static String formatSecMills(long num) {
        try {
            // Splits the value into seconds and milliseconds and recombines them as a float, so
            // 1234 becomes 1.234. That float passes through NumberUtil.formatNum before
            // formatting. Any exception on the way yields an empty string.
            long sec = (long) (num / 1000);
            int mills = (int) (num % 1000);
            float secTmp = sec + (float)mills/(float)1000;
            return String.format(Locale.CHINA, "%.3f", NumberUtil.formatNum(secTmp, 3));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 格式化秒精度(毫秒)显示秒，精度到1位小数
     * @param num 时间 毫秒
     * @return
     */
    public static String formatSecMills1Dec(long num) {
        try {
            long sec = (long) (num / 1000);
            int mills = (int) (num % 1000);
            float secTmp = sec + (float)mills/(float)1000;
            // Same path as formatSecMills, but the output keeps one decimal, so 1234 gives "1.2".
            return String.format(Locale.CHINA, "%.1f", NumberUtil.formatNum(secTmp, 3));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取秒时间格式,时间为ms
     *
     * @param time 毫秒
     * @return
     */
    public static String getCountTimeByLong(long time) {
        // Rounds to the nearest tenth of a second first, so 61260 becomes 61.3, which splits into
        // minute 1 and second 1.3 and prints "01:01.3". The "0.#" pattern drops a trailing .0, so
        // 60000 gives "01:00".
        float second = Math.round(time / 100.0f) / 10.0f;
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
        NumberFormat decimalFormat = new DecimalFormat("0.#");
        if ((float) second < 10) {
            timeStr.append("0").append(decimalFormat.format(second));
        } else {
            timeStr.append(decimalFormat.format(second));
        }
        return timeStr.toString();
    }

    /**
     * 时长(秒)转时间（分:秒）
     *
     * @param second
     * @return
     */
    public static String secondTurnDuration(long second) {
        // Hours are dropped, so 3725 s (1 h 2 min 5 s) gives "02:05".
        long minSecond = second % 60; // 0--59
        long minute = (second / 60) % 60; // 0--59
        return String.format("%02d:%02d", minute, minSecond);
    }

}
