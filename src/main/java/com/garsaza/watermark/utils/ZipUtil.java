/*
 * Extracts a zip archive into a directory, and builds a zip archive from a file or from the
 * contents of a directory. unzip walks the archive's entries, creates the folders each entry needs
 * and copies its bytes, refusing any file whose resolved path leaves the target directory. zip
 * opens one ZipOutputStream and passes the source file, or each child of the source directory, to
 * zipFileOrDirectory, which recurses and writes one entry per regular file. Both directions copy
 * through fixed byte buffers and close their streams in finally blocks.
 */
package com.garsaza.watermark.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Extracts entries under targetDir in archive order. An IOException on any entry is printed
     * and rethrown with a failure prefix, which stops extraction and leaves already written files
     * in place. The outer handler wraps it again, so such a message carries the prefix twice.
     */
    public static void unzip(String zipFilePath, String targetDir) throws IOException {

        ZipFile zip = null;

        try {
            zip = new ZipFile(zipFilePath);
            Enumeration en = zip.entries();

            // Creates the target and any missing parents; the boolean result is ignored, so an
            // existing directory is fine.
            new File(targetDir).mkdirs();

            while(en.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) en.nextElement();
                String fileName = ze.getName();
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    if (ze.isDirectory()) {
                        String dirname = ze.getName();
                        // Drops the trailing slash that marks a directory entry, so img/ becomes
                        // img.
                        dirname = dirname.substring(0, dirname.length() - 1);
                        new File(targetDir + File.separator + dirname).mkdirs();
                    } else {
                        // Entry names may use either separator, so parent folders are made for the
                        // last backslash and again for the last slash. For example, a/b/c.png
                        // creates targetDir/a/b.
                        int p = fileName.lastIndexOf("\\");
                        if (p != -1) {
                            new File(targetDir + File.separator + fileName.substring(0, p)).mkdirs();
                        }
                        p = fileName.lastIndexOf("/");
                        if (p != -1) {
                            new File(targetDir + File.separator + fileName.substring(0, p)).mkdirs();
                        }

                        // 解压出文件
                        File f = new File(targetDir + File.separator + ze.getName());
                        // refuse entries that would be written outside the target directory
                        if (!f.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
                            // The separator appended to the canonical target keeps a sibling such
                            // as /tmp/out2 from matching a target of /tmp/out.
                            throw new IOException("Entry is outside of the target dir: " + fileName);
                        }
                        is = zip.getInputStream(ze);
                        // Creates the output file, or truncates it if it already exists.
                        fos = new FileOutputStream(f);

                        // Copies in 1 KB chunks until read returns -1 at the end of the entry.
                        byte[] b = new byte[1024];
                        int len = 0;
                        while ((len = is.read(b)) != -1) {
                            fos.write(b, 0, len);
                        }
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    throw new IOException("解压失败：" + e.toString());
                } finally {
                    // Close failures are swallowed so that the output stream is still closed even
                    // when closing the input fails.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            throw new IOException("解压失败：" + e.toString());
        } finally {
            // Closes the archive on every path, including after a wrapped failure.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * 压缩文件
     */
    public static void zip(String resFilePath, String zipFilePath) throws IOException {

        // A single file is stored at the archive root. For a directory, its children are stored at
        // the root without the directory's own name, so res/a/b.txt becomes entry "a/b.txt".
        // IOExceptions are printed and passed to the caller.
        File zipFile = new File(zipFilePath);

        File resFile = new File(resFilePath);

        ZipOutputStream zos = null;

        try {
            // Creates or truncates the archive file before any source is read.
            zos = new ZipOutputStream(new FileOutputStream(zipFile));

            if (resFile.isFile()) {
                zipFileOrDirectory(zos, resFile, "");
            } else {
                File[] fileList = resFile.listFiles();
                // listFiles returns null when the path is not a readable directory, which includes
                // a source path that does not exist.
                if (fileList == null) {
                    throw new IOException("无法读取：" + resFilePath);
                }
                for (int i = 0; i < fileList.length; i++) {
                    zipFileOrDirectory(zos, fileList[i], "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing writes the archive's final directory records; a failure here is only
            // printed, not rethrown.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩文件/目录
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File f, String base) throws IOException {

        // Recurses into directories, appending each folder name plus "/" to base: c.txt in folder
        // b, reached with base "a/", becomes "a/b/c.txt". Folders get no entry of their own, so
        // empty folders are not stored. Errors are printed and rethrown, so zipping stops at the
        // first failure.
        FileInputStream in = null;
        try {

            if (f.isDirectory()) {
                File[] fl = f.listFiles();
                if (fl == null) {
                    throw new IOException("无法读取：" + f.getPath());
                }
                for (int i = 0; i < fl.length; i++) {
                    zipFileOrDirectory(out, fl[i], base + f.getName() + "/");
                }
            } else {
                // Copies each regular file through a 4 KB buffer into an entry of its own.
                byte[] buffer = new byte[4096];
                int bytes_read = 0;

                in = new FileInputStream(f);
                ZipEntry entry = new ZipEntry(base + f.getName());
                // The file's bytes are written between putNextEntry and closeEntry, which finishes
                // this entry before the next one starts.
                out.putNextEntry(entry);

                while ((bytes_read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytes_read);
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closes the source file even when the copy fails; close errors are only printed.
            if (in != null) {

                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
