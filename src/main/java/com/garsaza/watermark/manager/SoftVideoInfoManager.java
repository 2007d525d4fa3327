/*
 * Keeps up to ten VideoInfo entries keyed by string, both in memory and as a JSON map in
 * SharedPreferences. The constructor loads the stored map once, putVideoInfo rewrites the whole
 * JSON after every change, and clear empties both copies.
 */
package com.garsaza.watermark.manager;

import android.text.TextUtils;

import com.garsaza.watermark.renderer.video.utils.VideoInfo;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.SharePreUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoftVideoInfoManager {

    private static final String VIDEO_CACHE = "soft_video_cache0";
    /**
     * Insertion-ordered, so the head is the entry put or replaced least recently; reads do not
     * change the order.
     */
    private LinkedHashMap<String, VideoInfo> videoInfoHashMap = new LinkedHashMap<>();


    private SoftVideoInfoManager() {
        init();
    }

    public static final class Holder {
        private final static SoftVideoInfoManager manager = new SoftVideoInfoManager();

        public static SoftVideoInfoManager getManager() {
            return manager;
        }

        private Holder() {
        }
    }

    private void init() {
        String json = SharePreUtils.getString(VIDEO_CACHE, "");
        if (!TextUtils.isEmpty(json)) {
            videoInfoHashMap.clear();
            // The TypeToken subclass gives Gson the full Map<String, VideoInfo> type, so values
            // become VideoInfo objects.
            Map<String, VideoInfo> map = (Map<String, VideoInfo>) GsonUtils.fromJson(json, new VideoInfoMapTypeToken().getType());
            videoInfoHashMap.putAll(map);
        }
    }

    public static SoftVideoInfoManager getInstance() {
        return SoftVideoInfoManager.Holder.getManager();
    }

    /**
     * 清空缓存的视频信息
     */
    public void clear() {
        SharePreUtils.remove(VIDEO_CACHE);
        videoInfoHashMap.clear();
    }

    public VideoInfo getVideoInfo(String cachKey) {
        return videoInfoHashMap.get(cachKey);
    }

    /**
     * Returns the live map, not a copy; changes made through it are not saved until the next
     * putVideoInfo.
     */
    public Map<String, VideoInfo> getVideoInfoHashMap() {
        return videoInfoHashMap;
    }

    public void putVideoInfo(String cachKey, VideoInfo videoInfo) {
        synchronized (this) {
            // Removing first moves an existing key to the end of the order instead of keeping its
            // old place.
            videoInfoHashMap.remove(cachKey);
            videoInfoHashMap.put(cachKey, videoInfo);
            // Example: with ten keys A to J, putting K makes eleven, and A, the head, is removed.
            if (videoInfoHashMap.size() > 10) {
                videoInfoHashMap.remove(getHead().getKey());
            }
            SharePreUtils.saveString(VIDEO_CACHE, GsonUtils.toJsonString(videoInfoHashMap));
        }
    }

    private Map.Entry<String, VideoInfo> getHead() {
        Iterator<Map.Entry<String, VideoInfo>> iterator = videoInfoHashMap.entrySet().iterator();
        return iterator.next();
    }
}
