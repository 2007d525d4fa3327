package com.tencent.open.utils;

import java.nio.charset.StandardCharsets;

/**
 * App-side stand-in for the QQ SDK's obfuscated string helper that utils/InteropUtils.kt calls:
 * j gives a string's UTF-8 bytes, which the caller Base64-encodes.
 */
public class m {

    public static byte[] j(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
