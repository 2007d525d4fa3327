package com.garsaza.watermark;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media store, a host part that Robolectric lacks: one SQLite "files" table with the
 * platform's column names, filled as the device's media scanner would (a row per file, with its
 * path, type, size and duration), and read back through the collections the app queries (files,
 * images, video, audio, and single items by id). Changes are announced as the platform does.
 */
public class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the media store for this test's content resolver. */
    public static void install() {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a row for an existing file to the collection the device files its type under. */
    public static Uri add(File file, String mimeType, long durationMs) {
        Uri collection = mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : mimeType.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, title_key TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, duration INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT)");
        return true;
    }

    /** The media_type a collection holds (null for the files collection, which holds all). */
    private static String mediaType(Uri uri) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        switch (kind) {
            case "images":
                return String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            case "video":
                return String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            case "audio":
                return String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        String name = file.getName();
        row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put(MediaStore.Audio.AudioColumns.TITLE_KEY, row.getAsString(MediaStore.MediaColumns.TITLE).toLowerCase());
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(uri));
        row.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().toLowerCase().hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        long id = db.insert("files", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder where = new StringBuilder(TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")");
        java.util.List<String> args = new java.util.ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(java.util.Arrays.asList(selectionArgs));
        }
        if (mediaType(uri) != null) {
            where.append(" AND media_type=?");
            args.add(mediaType(uri));
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            where.append(" AND _id=?");
            args.add(last);
        }
        return db.query("files", projection, where.toString(), args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
