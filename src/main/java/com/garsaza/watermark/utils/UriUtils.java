package com.garsaza.watermark.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.garsaza.watermark.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri a picker returns into a file.
 */
public class UriUtils {

    /**
     * The file behind uri: its own path for a file uri, the media store's path for a content uri,
     * or else a copy of its content in the cache folder. Never null; the file may not exist when
     * nothing could be read.
     */
    public static File uri2FileReal(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = BaseApplication.instance.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0) {
                    String path = cursor.getString(data);
                    if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                        return new File(path);
                    }
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) {
                    name = cursor.getString(display);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(uri.getLastPathSegment());
        }
        File copy = new File(new File(BaseApplication.instance.getCacheDir(), "uri_files"), new File(name).getName());
        copy.getParentFile().mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return copy;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            copy.delete();
        }
        return copy;
    }
}
