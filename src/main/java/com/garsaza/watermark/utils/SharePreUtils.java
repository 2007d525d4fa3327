/*
 * Static key-value helpers over the default MMKV store opened in multi-process mode, so values
 * written here are visible to the app's other processes. Each method first creates the shared
 * store if it does not exist yet, then forwards to the matching MMKV get, put, contains or remove
 * call.
 */
package com.garsaza.watermark.utils;

import com.tencent.mmkv.MMKV;

public class SharePreUtils {
    /**
     * Created lazily by whichever method runs first and then reused by every call; the null second
     * argument opens it without an encryption key.
     */
    private static MMKV kv;

    public static boolean contains(String key) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        return kv.contains(key);
    }

    /**
     * The second argument is the fallback returned while the key is absent, as in every getter
     * here; for example, getInt with fallback 0 returns 0 until saveInt stores a value under that
     * key.
     */
    public static boolean getBoolean(String key, boolean value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        return kv.getBoolean(key, value);
    }



    public static float getFloat(String key, float value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        return kv.getFloat(key, value);
    }

    public static int getInt(String key, int value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        return kv.getInt(key, value);
    }

    public static long getLong(String key, long value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        return kv.getLong(key, value);
    }

    public static String getString(String key, String value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        return kv.getString(key, value);
    }

    /**
     * After a key is removed, later getters return their fallback again and contains returns
     * false.
     */
    public static void remove(String key) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        kv.remove(key);
    }

    public static void saveBoolean(String key, boolean value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        kv.putBoolean(key, value);
    }



    public static void saveFloat(String key, float value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        kv.putFloat(key, value);
    }

    public static void saveInt(String key, int value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        kv.putInt(key, value);
    }

    public static void saveLong(String key, long value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        kv.putLong(key, value);
    }

    public static void saveString(String key, String value) {
        if (kv == null) {
            kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
        kv.putString(key, value);
    }


}
