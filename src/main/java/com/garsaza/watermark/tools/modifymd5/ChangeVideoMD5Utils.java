/*
 * Computes a file's MD5 as 32 lowercase hex characters and makes a copy of a video whose MD5
 * differs from the source. updateMD5 copies the source to the destination, appends a line break
 * and a random 32-character hex string to the end of the copy, and then hashes the copy with
 * getFileMD5. The two getFileMD5 overloads share the same streaming read-and-digest logic, and the
 * path overload adds empty-path and existence checks. A read error while hashing yields null
 * instead of an exception.
 */
package com.garsaza.watermark.tools.modifymd5;

import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.OutlineUtils;

import com.garsaza.watermark.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 修改视频MD5工具类
 */
public class ChangeVideoMD5Utils {

    private static final String TAG = ChangeVideoMD5Utils.class.getSimpleName();

    /**
     * 获取文件md5
     *
     * @param path 文件绝对路径
     */
    public static String getFileMD5(String path) {
        // Returns null for an empty path, a path that does not exist, or a path that is a
        // directory rather than a regular file.
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        if (!file.exists()) return null;
        if (!file.isFile()) return null;
        FileInputStream in = null;
        // The file is read in 1 KB chunks, so memory use stays constant however large the video
        // is; len holds the count actually read, which can be under 1024 on the last chunk.
        byte[] buffer = new byte[1024];
        int len;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                // Only the first len bytes are fed in, so stale bytes left in the buffer from the
                // previous chunk after a short final read are never hashed.
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        // Signum 1 makes the 16 digest bytes a non-negative number, so a first byte of 0x80 or
        // more does not produce a leading minus sign in the hex text.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // 补齐前导0，保证32位
        String md5 = bigInt.toString(16);
        // toString(16) drops leading zeros, e.g. a digest starting 0x00 0x1f yields 30 characters
        // and the loop prepends two '0's to restore 32.
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * 获取文件md5
     *
     * @param file 文件
     */
    public static String getFileMD5(File file) {
        // isFile() is false both for missing paths and for directories, so no separate existence
        // check is needed here.
        if (!file.isFile()) return null;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // 补齐前导0，保证32位
        String md5 = bigInt.toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * 修改视频md5，在视频文件的末尾处写入uuid
     *
     * @param srcFileAbsolutePath 源视频文件绝对路径
     * @param dstFileAbsolutePath 修改md5后的视频文件绝对路径
     */
    public static String updateMD5(String srcFileAbsolutePath, String dstFileAbsolutePath) {
        // Returns the MD5 of the modified copy, or null when the source path is empty or fails the
        // OutlineUtils.fileExists check.
        if (TextUtils.isEmpty(srcFileAbsolutePath)) return null;
        if (!OutlineUtils.fileExists(srcFileAbsolutePath)) return null;
        // The source is copied first and only the copy is appended to, so the original video is
        // left unchanged.
        FileUtils.copyFile(srcFileAbsolutePath, dstFileAbsolutePath);
        File dst = new File(dstFileAbsolutePath);
        // A fresh random value on each call makes repeated runs on the same source give different
        // hashes.
        String uuid = getUUID();
        return addTxtToFileBuffered(dst, uuid);
    }

    /**
     * 使用bufferedWritter在文件的尾行总写入txt文本
     *
     * @param file    文件
     * @param content 待写入文本内容
     */
    private static String addTxtToFileBuffered(File file, String content) {
        BufferedWriter output = null;
        try {
            // The true flag opens in append mode; without it the stream would truncate the file
            // and discard the copied video. The appended text is ASCII hex, so the default charset
            // writes the same bytes.
            output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            // The platform line separator goes before the text, so the copy grows by the separator
            // length plus 32 bytes.
            output.newLine();
            output.write(content);
            Log.e(TAG, "addTxtToFileBuffered content：" + content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    // Closing flushes the buffered text to disk; the hash below has to run after
                    // this, or the appended bytes might not yet be in the file.
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The hash is taken after the finally block even when writing failed, so it reflects
        // whatever ended up on disk.
        return getFileMD5(file);
    }

    /**
     * 获取uuid
     */
    public static String getUUID() {
        // UUID.toString gives 36 characters with four hyphens; removing them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
