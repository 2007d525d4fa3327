/*
 * Holds the shared key material and the cryptography both interceptors use. encBody
 * AES/CBC/PKCS5-encrypts a request body and Base64-encodes it without line breaks. decData maps a
 * character-substituted Base64 variant back to standard Base64 and decrypts it. getSignature
 * builds an MD5 signature from the ciphertext, a salt and a timestamp. Key and IV are the UTF-8
 * bytes of infos entries 2 and 3, so AES needs a 16, 24 or 32-byte key and a 16-byte IV.
 */
package com.garsaza.watermark.http;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

public class ServerInterfaceUtil {

    // appid, signature salt, AES key, AES IV
    private static String[] infos = {"YOUR_APP_ID", "YOUR_SIGN_SALT", "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY"};

    private static byte[] base64Decode(byte[] data) {
        // Flag 2 is Base64.NO_WRAP; decoding accepts the same no-wrap form.
        return Base64.decode(data, 2);
    }

    private static byte[] base64Encode(byte[] data) {
        // Null or empty input gives an empty array, so encBody returns "" when encryption yields
        // null.
        return (data == null || data.length == 0) ? (new byte[0]) : Base64.encode(data, 2);
    }

    public static String decData(String data) {
        // Turns '_' into '+', '-' into '/' and '.' into '=' to restore standard Base64. A failed
        // decrypt returns null, and new String then throws NullPointerException, which the
        // interceptors catch.
        data = data.replace("_", "+").replace("-", "/").replace(".", "=");
        return new String(decryptBase64AES(data.getBytes(Charsets.UTF_8), infos[2].getBytes(Charsets.UTF_8), "AES/CBC/PKCS5Padding", infos[3].getBytes(Charsets.UTF_8)));
    }

    private static byte[] decryptAES(byte[] data, byte[] key, String transformation, byte[] iv) {
        return symmetricTemplate(data, key, "AES", transformation, iv, false);
    }

    private static byte[] decryptBase64AES(byte[] data, byte[] key, String transformation, byte[] iv) {
        return decryptAES(base64Decode(data), key, transformation, iv);
    }

    /**
     * The plaintext bytes are taken first, and content is then reused to hold the key string. The
     * output is standard Base64 with '+' and '/', not the variant that decData accepts.
     */
    public static String encBody(String content) {
        byte[] contentBytes = content.getBytes(Charsets.UTF_8);
        content = infos[2];
        Charset charset = Charsets.UTF_8;
        byte[] encryptedBytes = encryptAES(contentBytes, content.getBytes(charset), "AES/CBC/PKCS5Padding", infos[3].getBytes(charset));
        return new String(base64Encode(encryptedBytes));
    }

    private static byte[] encryptAES(byte[] data, byte[] key, String transformation, byte[] iv) {
        return symmetricTemplate(data, key, "AES", transformation, iv, true);

    }

    /**
     * MD5 of the default-charset bytes as 32 lowercase hex digits. For example, byte -1 becomes
     * 255, giving "ff", and byte 10 becomes "0a" through the zero pad. Any exception gives "".
     */
    public static String encryption(String content) {
        String str = new String();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");//如果现在想用sha-1 只需要改为SHA-1即可
            messageDigest.update(content.getBytes());
            byte[] digestBytes = messageDigest.digest();
            content = "";
            StringBuffer stringBuffer = new StringBuffer(content);
            for (int i = 0; i < digestBytes.length; i++) {
                int j = digestBytes[i];
                int k = j;
                if (j < 0)
                    k = j + 256;
                if (k < 16)
                    stringBuffer.append("0");
                stringBuffer.append(Integer.toHexString(k));
            }
            content = stringBuffer.toString();
            return content;
        } catch (Exception exception) {
            exception.printStackTrace();
            return str;
        }
    }

    public static String[] getInfos() {
        return infos;
    }

    // md5(sorted chars of (md5(body) + salt) + timestamp)
    public static String getSignature(String body, String timestamp) {
        // encryption returns 32 hex digits, so substring(0, 32) keeps the whole digest.
        String signbody1 = encryption(body).substring(0, 32);
        Log.i("FuckZhangSanInterceptor", "create md5 = " + signbody1);
        String signbody2 = signbody1 + infos[1];
        // Only the digest and salt are sorted. For example, "b0a1" becomes "01ab", and the
        // timestamp is appended afterwards in its own order.
        String sortStr = sortByASCII(signbody2) + timestamp;
        return encryption(sortStr);
    }

    /**
     * Merges the sorted runs [left, mid] and [mid+1, right] through temp and copies the result
     * back; '<=' takes from the left run on ties.
     */
    private static void merge(char[] array, int left, int mid, int right, char[] temp) {
        int j = mid + 1;
        int k = 0;
        int i = left;
        int t = 0;
        while (i <= mid && j <= right) {
            if (array[i] <= array[j])
                temp[t++] = array[i++];
            else
                temp[t++] = array[j++];
        }
        while (i <= mid)
            temp[t++] = array[i++];
        while (j <= right)
            temp[t++] = array[j++];
        while (left <= right) {
            array[left] = temp[k];
            left++;
            k++;
        }
    }

    /**
     * An empty array gives right = -1, so the recursive sort does nothing.
     */
    public static void sort(char[] array) {
        char[] temp = new char[array.length];
        sort(array, 0, array.length - 1, temp);
    }

    public static String sortByASCII(String content) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = content.toCharArray();
        sort(chars);
        for (char c : chars) {
            stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }

    /**
     * Null or empty data or key returns null without touching Cipher. Any Throwable, such as a
     * wrong key length or bad padding, is printed and also returns null.
     */
    private static byte[] symmetricTemplate(byte[] data, byte[] key, String algorithm, String transformation, byte[] iv, boolean isEncrypt) {
        if (data != null && data.length != 0 && key != null && key.length != 0) {
            try {
                SecretKeySpec secret = new SecretKeySpec(key, algorithm);
                Cipher cipher = Cipher.getInstance(transformation);
                // Only a null or empty IV takes this branch; both callers pass infos[3].
                if (iv == null || iv.length == 0) {
                    cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secret);
                } else {
                    cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
                }

                return cipher.doFinal(data);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private static void sort(char[] array, int left, int right, char[] temp) {
        if (left < right) {
            // Top-down merge sort: "b0a1" splits into "b0" and "a1", which sort to "0b" and "1a"
            // and merge into "01ab".
            int mid = (left + right) / 2;
            sort(array, left, mid, temp);
            sort(array, mid + 1, right, temp);
            merge(array, left, mid, right, temp);
        }
    }
}
