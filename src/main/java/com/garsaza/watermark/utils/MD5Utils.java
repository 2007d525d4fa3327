/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's content, read in 8 KB chunks, and
 * renders the 16-byte result as lowercase hex. Both public methods take a fresh digest from
 * newDigest and hand its bytes to toHex.
 */
package com.garsaza.watermark.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits.
 */
public class MD5Utils {

    public static String stringToMD5(String text) {
        MessageDigest digest = newDigest();
        // String.valueOf turns a null text into "null", so null hashes those four characters
        // instead of throwing.
        return toHex(digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The MD5 of a file's content; throws when the file can't be read.
     */
    public static String calculateMd5Str(String filePath) throws IOException {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes just read are fed, so a short last chunk never hashes stale
                // buffer bytes.
                digest.update(buffer, 0, read);
            }
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this checked exception is rewrapped
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first; the 0xF mask drops sign extension, so
            // byte -1 (0xFF) gives "ff".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
