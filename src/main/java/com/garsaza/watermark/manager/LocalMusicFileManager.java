/*
 * Keeps a process-wide list of local audio files read from the system media store and refreshes it
 * on demand. The first access builds the singleton, whose constructor registers a content observer
 * that only marks the list as stale. initLocalMusic starts a background scan when the list is
 * stale or empty. The scan filters the rows and publishes the result through EventBus as a
 * LocalAudioEvent. Two volatile flags coordinate this: isChange records media store changes, and
 * isCursor marks a scan in progress, during which readers get an empty list.
 */
package com.garsaza.watermark.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.bean.LocalAudioBean;
import com.garsaza.watermark.event.audio.LocalAudioEvent;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.LoadingUtils;
import com.garsaza.watermark.utils.LocalIdMakerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalMusicFileManager {


    public static final class Holder {
        private static final LocalMusicFileManager manager = new LocalMusicFileManager();

        public static LocalMusicFileManager getManager() {
            return manager;
        }

        private Holder() {}
    }

    public static LocalMusicFileManager getInstance() {
        return LocalMusicFileManager.Holder.getManager();
    }

    private volatile boolean isChange;

    private volatile boolean isCursor;

    private volatile List<LocalAudioBean> musicBeanList = new ArrayList<>();

    public List<LocalAudioBean> getMusicBeanList() {

        // During a scan a fresh empty list is returned, so callers never see the list while it is
        // being replaced; the full list arrives with the event.
        if (isCursor) {
            return new ArrayList<>();
        }
        return musicBeanList;
    }

    public void initLocalMusic(Activity activity, boolean showDialog) {
        // getMusicBeanList is empty during a scan, so this test passes then, and it is the
        // isCursor check below that stops a second scan.
        if (isChange || getMusicBeanList().size() <= 0) {

            if (isCursor) {
                return;
            }

            if (showDialog && activity != null) {
                LoadingUtils.showDialog(activity);
            }

            // isChange is cleared before the scan starts, so a media change that arrives while
            // scanning sets it again and makes the next call rescan.
            isCursor = true;
            isChange = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new list replaces the shared one on the worker thread. Results are gathered
                    // in a local list and added in one step after the cursor is read.
                    musicBeanList = new ArrayList<>();

                    List<LocalAudioBean> list = new ArrayList<>();

                    try {
                        Context context = BaseApplication.instance;
                        ContentResolver resolver = context.getContentResolver();
                        //媒体数据库
                        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        String orderBy = MediaStore.Audio.Media.TITLE_KEY;
                        // All columns are requested, and rows come back sorted by title key.
                        Cursor cursor = resolver.query(uri, null, null,null, orderBy);
                        if (cursor != null) {

                            while (cursor.moveToNext()) {

                                int pathIndex = cursor.getColumnIndexOrThrow((MediaStore.Audio.Media.DATA));
                                String filePath = cursor.getString(pathIndex);
                                int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                                int duration = cursor.getInt(durationIndex);

                                // A row is kept only if it has a path, a positive duration, a file
                                // that exists on disk and an mp3, aac or m4a extension, compared
                                // in lower case.
                                if (!TextUtils.isEmpty(filePath) && duration > 0 && FileUtils.isFileExists(filePath)) {
                                    if (filePath.toLowerCase().endsWith(".mp3") || filePath.toLowerCase().endsWith(".aac") || filePath.toLowerCase().endsWith(".m4a")) {

                                        int name_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                                        String path = cursor.getString(name_index);
                                        if (TextUtils.isEmpty(path)) {
                                            // Without a display name, the last path segment is
                                            // used, so /sdcard/Music/a.mp3 gives a.mp3.
                                            path = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                                        }

                                        String id = LocalIdMakerUtils.getId(filePath);
                                        // The type keeps the path's original case: /m/Song.MP3
                                        // gives MP3, because only a lowercased copy was tested
                                        // above.
                                        String type = filePath.substring(filePath.lastIndexOf(".") + 1);

                                        LocalAudioBean data = new LocalAudioBean(id, type, path);
                                        data.setPath(filePath);
                                        list.add(data);
                                    }
                                }
                            }
                            cursor.close();
                        }

                        musicBeanList.addAll(list);
                        // The event carries the shared list itself, and the scan flag is reset only
                        // after the post.
                        EventBus.getDefault().post(new LocalAudioEvent(musicBeanList));
                        isCursor = false;
                    } catch (Exception e) {
                        musicBeanList.clear();
                        isCursor = false;
                    } finally {
                        // This runs on the worker thread whether or not a dialog was shown.
                        LoadingUtils.dismissDialog();
                    }

                }
            }).start();

        }
    }


    private LocalMusicFileManager() {

        // new Handler() binds to the looper of the thread that first calls getInstance. That first
        // call must therefore come from a thread with a Looper, and onChange is delivered on that
        // thread.
        Handler handler = new Handler();
        ContentResolver contentResolver = BaseApplication.instance.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        AudioObserver observer = new AudioObserver(handler);
        // With notifyForDescendants set to true, changes to individual audio item URIs under this
        // collection also mark the list stale.
        contentResolver.registerContentObserver(uri,true, observer);
    }

    public class AudioObserver extends ContentObserver {
        public AudioObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // This only flags the list; no rescan starts until initLocalMusic is called again.
            isChange = true;
        }
    }

}
