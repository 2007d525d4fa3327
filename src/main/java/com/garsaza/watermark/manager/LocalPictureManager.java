/*
 * Queries the MediaStore files table for images, videos or both, and groups each kept row into
 * folders keyed by the name of the file's parent directory. Each load method runs one query sorted
 * by descending _ID and skips rows with no path or an excluded type. It builds a LocalMedia per
 * row and adds it both to the folder that getFolder finds or creates and to a combined list. After
 * the loop, a combined folder holding every kept item is put at index 0. The single instance lives
 * in a nested Holder class and keeps no per-query state.
 */
package com.garsaza.watermark.manager;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.bean.LocalMedia;
import com.garsaza.watermark.bean.LocalMediaFolder;
import com.garsaza.watermark.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 图片管理器
 */
public class LocalPictureManager {

    /**
     * Collection of all files on external storage; the selection strings narrow it by media type.
     */
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");

    /**
     * Columns read by loadAllPicture, which looks up names by array index, so reordering these
     * entries changes which value each index yields.
     */
    private static final String[] PICTURE_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID};

    /**
     * The image columns plus DURATION and SIZE at indexes 6 and 7; loadAllMedia also uses it, so
     * image rows there read these two columns too.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE};

    /**
     * One media type binds to the placeholder; rows of size 0 are dropped.
     */
    private static final String SELECTION =
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" +
                    " AND " + MediaStore.MediaColumns.SIZE + ">0";

    /**
     * Same as SELECTION, but also excludes rows whose stored MIME type is exactly image/gif. Rows
     * reported with a wildcard image type are filtered later, in the loop.
     */
    private static final String SELECTION_NOT_GIF =
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" +
                    " AND " + MediaStore.MediaColumns.SIZE + ">0" +
                    " AND " + MediaStore.MediaColumns.MIME_TYPE + "!='image/gif'";

    /**
     * Takes two arguments, the image type first and the video type second, as loadAllMedia passes
     * them; the parentheses keep the size test applied to both types.
     */
    private static final String SELECTION_ALL =
            "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + " OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)"
                    + " AND " + MediaStore.MediaColumns.SIZE + ">0";

    /**
     * Highest _ID first, so the first kept row becomes the cover of the combined folder.
     */
    private static final String ORDER_BY = MediaStore.Files.FileColumns._ID + " DESC";

    private LocalPictureManager() {
    }

    public static LocalPictureManager getInstance() {
        return Holder.getManager();
    }

    /**
     * The instance is created when this nested class is first initialised, which the JVM does on
     * the first getManager call.
     */
    public static final class Holder {
        private static LocalPictureManager manager = new LocalPictureManager();

        public static LocalPictureManager getManager() {
            return manager;
        }

        private Holder() {
        }
    }

    /**
     * 获取图片列表,按文件夹分组
     * isGif 为 false 时排除 gif
     */
    public List<LocalMediaFolder> loadAllPicture(boolean isGif, String albumName) {
        // Stays null if the resolver returns no cursor, so callers get null then and on any
        // exception, and an empty list when nothing matched.
        List<LocalMediaFolder> list = null;
        Cursor cursor = BaseApplication.instance.getContentResolver().query(QUERY_URI,
                PICTURE_PROJECTION, isGif ? SELECTION : SELECTION_NOT_GIF,
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)}, ORDER_BY);
        if (cursor != null) {
            try {
                list = new ArrayList<>();
                // The combined entry is filled during the loop but added to list only afterwards,
                // so getFolder never matches it by name.
                LocalMediaFolder allFolder = new LocalMediaFolder();
                List<LocalMedia> allLocalMedia = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // A missing column throws IllegalArgumentException, which the catch below
                        // turns into a null result.
                        int columnIndexOrThrowID = cursor.getColumnIndexOrThrow(PICTURE_PROJECTION[0]);
                        long id = cursor.getLong(columnIndexOrThrowID);
                        int columnIndexOrThrowPath = cursor.getColumnIndexOrThrow(PICTURE_PROJECTION[1]);
                        String path = cursor.getString(columnIndexOrThrowPath);
                        // Rows without a file path are skipped, since grouping needs the parent
                        // directory.
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        int columnIndexOrThrowMimeType = cursor.getColumnIndexOrThrow(PICTURE_PROJECTION[2]);
                        String mimeType = cursor.getString(columnIndexOrThrowMimeType);
                        // A blank MIME type defaults to image/jpeg, so the wildcard test below
                        // never sees null.
                        if (TextUtils.isEmpty(mimeType)) {
                            mimeType = "image/jpeg";
                        }
                        // When the store reports a wildcard image type, the real type is taken
                        // from the path. SELECTION_NOT_GIF cannot exclude such rows, so a GIF
                        // found here is dropped when isGif is false.
                        if (mimeType.endsWith("image/*")) {
                            mimeType = FileUtils.getImageMimeType(path);
                            if (!isGif && FileUtils.isGIF(mimeType)) {
                                continue;
                            }
                        }
                        int columnIndexOrThrowDisplayName = cursor.getColumnIndexOrThrow(PICTURE_PROJECTION[4]);
                        String displayName = cursor.getString(columnIndexOrThrowDisplayName);

                        int columnIndexOrThrowBucketDisplayName = cursor.getColumnIndexOrThrow(PICTURE_PROJECTION[3]);
                        String bucketDisplayName = cursor.getString(columnIndexOrThrowBucketDisplayName);

                        int columnIndexOrThrowBucketId = cursor.getColumnIndexOrThrow(PICTURE_PROJECTION[5]);
                        long bucketId = cursor.getLong(columnIndexOrThrowBucketId);

                        // Images get duration 0 and size 0 because PICTURE_PROJECTION reads
                        // neither column.
                        LocalMedia localMedia = new LocalMedia(id, path, displayName, bucketDisplayName, 0, mimeType, 0, bucketId);
                        // Example: /sdcard/DCIM/Camera/a.jpg and then /sdcard/DCIM/Camera/b.jpg
                        // both map to the one folder named Camera, and the first file seen becomes
                        // its cover.
                        LocalMediaFolder folder = getFolder(path, list);
                        // The folder ends with the bucket id of the last item added to it.
                        folder.setBucketId(localMedia.getBucketId());
                        folder.getData().add(localMedia);
                        // num stays equal to the size of the folder's data list because it is
                        // incremented on each add.
                        folder.setNum(folder.getNum() + 1);
                        folder.setBucketId(localMedia.getBucketId());
                        allLocalMedia.add(localMedia);
                        allFolder.setNum(allFolder.getNum() + 1);
                    }
                    // If every row was skipped, no combined entry is added and the returned list
                    // is empty.
                    if (allLocalMedia.size() > 0) {
                        // Example: three kept photos, two in Camera and one in Screenshots with
                        // the newest in Camera, give [combined(3), Camera(2), Screenshots(1)],
                        // with real folders in order of first appearance.
                        list.add(0, allFolder);
                        allFolder.setFirstImagePath(allLocalMedia.get(0).getPath());
                        allFolder.setName(albumName);
                        // -1 is the bucket id given to the combined entry.
                        allFolder.setBucketId(-1);
                        // The combined folder's data is replaced by allLocalMedia as a whole
                        // rather than filled item by item.
                        allFolder.setData(allLocalMedia);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading discards the partly built list and returns null.
                e.printStackTrace();
                return null;
            } finally {
                // The cursor is closed on every path out of the try, including the early null
                // return.
                if (!cursor.isClosed())
                    cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns the first folder in list whose name equals the name of the path's parent directory,
     * creating and appending one if none matches.
     */
    private LocalMediaFolder getFolder(String path, List<LocalMediaFolder> list) {
        File parentFile = new File(path).getParentFile();
        for (LocalMediaFolder folder : list) {
            String folderName = folder.getName();
            // Folders with an empty name never match, and a path with no parent matches nothing.
            if (TextUtils.isEmpty(folderName) || parentFile == null) {
                continue;
            }
            // Matching compares only the directory's own name, not its full path.
            if (folderName.equals(parentFile.getName())) {
                return folder;
            }
        }
        LocalMediaFolder newFolder = new LocalMediaFolder();
        // With no parent, the new folder gets an empty name, so the next parentless path creates
        // another folder instead of reusing this one.
        newFolder.setName(parentFile != null ? parentFile.getName() : "");
        newFolder.setFirstImagePath(path);
        list.add(newFolder);
        return newFolder;
    }

    /**
     * 获取视频列表
     */
    public List<LocalMediaFolder> loadAllVideo(String albumName) {
        // Null when there is no cursor or on failure, and an empty list when nothing matched, as
        // in loadAllPicture.
        List<LocalMediaFolder> list = null;
        // Uses SELECTION with the video media type, so every video of positive size is included
        // with no MIME filtering.
        Cursor cursor = BaseApplication.instance.getContentResolver().query(QUERY_URI,
                VIDEO_PROJECTION, SELECTION,
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}, ORDER_BY);
        if (cursor != null) {
            try {
                list = new ArrayList<>();
                LocalMediaFolder allFolder = new LocalMediaFolder();
                List<LocalMedia> allLocalMedia = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int columnIndexOrThrowID = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[0]);
                        long id = cursor.getLong(columnIndexOrThrowID);
                        int columnIndexOrThrowPath = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[1]);
                        String path = cursor.getString(columnIndexOrThrowPath);
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        int columnIndexOrThrowMimeType = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[2]);
                        // Unlike loadAllPicture, the MIME type is kept as stored, even when blank.
                        String mimeType = cursor.getString(columnIndexOrThrowMimeType);

                        int columnIndexOrThrowDisplayName = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[4]);
                        String displayName = cursor.getString(columnIndexOrThrowDisplayName);

                        int columnIndexOrThrowBucketDisplayName = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[3]);
                        String bucketDisplayName = cursor.getString(columnIndexOrThrowBucketDisplayName);

                        int columnIndexOrThrowBucketId = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[5]);
                        long bucketId = cursor.getLong(columnIndexOrThrowBucketId);

                        int columnIndexOrThrowDuration = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[6]);
                        // Duration and size come from the two extra VIDEO_PROJECTION columns.
                        long duration = cursor.getLong(columnIndexOrThrowDuration);

                        int columnIndexOrThrowSize = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[7]);
                        long size = cursor.getLong(columnIndexOrThrowSize);

                        LocalMedia localMedia = new LocalMedia(id, path, displayName, bucketDisplayName, duration, mimeType, size, bucketId);
                        // Grouped by parent directory name exactly like images.
                        LocalMediaFolder folder = getFolder(path, list);
                        folder.setBucketId(localMedia.getBucketId());
                        folder.getData().add(localMedia);
                        folder.setNum(folder.getNum() + 1);
                        folder.setBucketId(localMedia.getBucketId());
                        allLocalMedia.add(localMedia);
                        allFolder.setNum(allFolder.getNum() + 1);
                    }
                    // Same combined-folder step as in loadAllPicture.
                    if (allLocalMedia.size() > 0) {
                        list.add(0, allFolder);
                        allFolder.setFirstImagePath(allLocalMedia.get(0).getPath());
                        allFolder.setName(albumName);
                        allFolder.setBucketId(-1);
                        allFolder.setData(allLocalMedia);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (!cursor.isClosed())
                    cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取视频和图片列表
     */
    public List<LocalMediaFolder> loadAllMedia(String albumName, boolean mShowGif, boolean mSupportWebp, boolean mSupportPng) {
        // Null when there is no cursor or on failure; otherwise images and videos share one list
        // per folder and are also split into picture and video sublists.
        List<LocalMediaFolder> list = null;
        // The image type binds to the first placeholder of SELECTION_ALL and the video type to the
        // second.
        Cursor cursor = BaseApplication.instance.getContentResolver().query(QUERY_URI,
                VIDEO_PROJECTION, SELECTION_ALL,
                new String[]{
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                }, ORDER_BY);
        if (cursor != null) {
            try {
                list = new ArrayList<>();
                LocalMediaFolder allFolder = new LocalMediaFolder();
                List<LocalMedia> allLocalMedia = new ArrayList<>();
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int columnIndexOrThrowID = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[0]);
                        long id = cursor.getLong(columnIndexOrThrowID);
                        //文件路径
                        int columnIndexOrThrowPath = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[1]);
                        String path = cursor.getString(columnIndexOrThrowPath);
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        int columnIndexOrThrowMimeType = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[2]);
                        String mimeType = cursor.getString(columnIndexOrThrowMimeType);
                        // A PNG is dropped only when PNG support is off and FileUtils.isAPngFile
                        // also accepts the file; other PNGs stay.
                        if (!mSupportPng && "image/png".equals(mimeType) && FileUtils.isAPngFile(path)) {
                            continue;
                        }
                        // The WebP and GIF exclusions compare the stored MIME type exactly, so a
                        // wildcard or blank type is never excluded here.
                        if (!mSupportWebp && "image/webp".equals(mimeType)) {
                            continue;
                        }
                        if (!mShowGif && "image/gif".equals(mimeType)) {
                            continue;
                        }

                        int columnIndexOrThrowDisplayName = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[4]);
                        String displayName = cursor.getString(columnIndexOrThrowDisplayName);

                        int columnIndexOrThrowBucketDisplayName = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[3]);
                        String bucketDisplayName = cursor.getString(columnIndexOrThrowBucketDisplayName);

                        int columnIndexOrThrowBucketId = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[5]);
                        long bucketId = cursor.getLong(columnIndexOrThrowBucketId);

                        int columnIndexOrThrowDuration = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[6]);
                        long duration = cursor.getLong(columnIndexOrThrowDuration);

                        int columnIndexOrThrowSize = cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[7]);
                        long size = cursor.getLong(columnIndexOrThrowSize);

                        LocalMedia localMedia = new LocalMedia(id, path, displayName, bucketDisplayName, duration, mimeType, size, bucketId);
                        LocalMediaFolder folder = getFolder(path, list);
                        folder.setBucketId(localMedia.getBucketId());
                        folder.getData().add(localMedia);
                        // Each item goes into data and into one of the video or picture sublists,
                        // chosen by FileUtils.isHasVideo on its MIME type.
                        if (FileUtils.isHasVideo(mimeType)) {
                            folder.getVideo().add(localMedia);
                        } else {
                            folder.getPicture().add(localMedia);
                        }
                        folder.setNum(folder.getNum() + 1);
                        folder.setBucketId(localMedia.getBucketId());
                        allLocalMedia.add(localMedia);
                        allFolder.setNum(allFolder.getNum() + 1);
                    }
                    if (allLocalMedia.size() > 0) {
                        // Only data is set on the combined folder; its getVideo and getPicture
                        // lists receive nothing here.
                        list.add(0, allFolder);
                        allFolder.setFirstImagePath(allLocalMedia.get(0).getPath());
                        allFolder.setName(albumName);
                        allFolder.setBucketId(-1);
                        allFolder.setData(allLocalMedia);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 根据媒体 id 构建 content uri
     */
    private String getRealPathAndroid_Q(long videoId) {
        // Appends the id as a path segment to QUERY_URI; for example, id 42 yields that collection
        // URI ending in /42.
        Uri uri = QUERY_URI.buildUpon().appendPath(videoId + "").build();
        return uri.toString();
    }
}
