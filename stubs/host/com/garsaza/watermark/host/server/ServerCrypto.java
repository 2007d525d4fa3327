package com.garsaza.watermark.host.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Server side of the app's request protocol, part of the stand-in for the app's own server (see
 * {@link WatermarkServer}). A request body is AES-128/CBC/PKCS5 text in plain Base64 and is signed
 * as md5hex(sorted chars of (md5hex(body) + salt) + apptime). A reply's data is encrypted the same
 * way, in Base64 with '+', '/' and '=' written as '_', '-' and '.'.
 */
final class ServerCrypto {

    // The protocol's shared values, as the app's build holds them.
    static final String APP_ID = "YOUR_APP_ID";
    private static final String SALT = "YOUR_SIGN_SALT";
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "YOUR_AES_IV_16BY".getBytes(StandardCharsets.UTF_8);

    private ServerCrypto() {
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String signature(String encryptedBody, String appTime) {
        char[] chars = (md5Hex(encryptedBody) + SALT).toCharArray();
        Arrays.sort(chars);
        return md5Hex(new String(chars) + appTime);
    }

    /** Decrypts a request body; throws when it is not the protocol's cipher text. */
    static String decryptBody(String body) throws GeneralSecurityException {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(body.trim()));
        return new String(plain, StandardCharsets.UTF_8);
    }

    static String encryptBody(String json) throws GeneralSecurityException {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    static String encryptData(String json) throws GeneralSecurityException {
        return encryptBody(json).replace('+', '_').replace('/', '-').replace('=', '.');
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
