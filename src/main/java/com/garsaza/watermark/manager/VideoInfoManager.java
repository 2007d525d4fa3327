/*
 * Caches VideoInfo per material name for video loading, and persists the map as JSON under
 * "video_cache" after each put. At most 10 names are kept; the oldest is evicted first.
 */
package com.garsaza.watermark.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garsaza.watermark.renderer.video.utils.VideoInfo;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.SharePreUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存素材信息管理 用于视频加载时使用
 */

public class VideoInfoManager {

    private static final String VIDEO_CACHE="video_cache";
    private static class Holder {
        public static VideoInfoManager manager = new VideoInfoManager();
    }

    public static VideoInfoManager getInstance() {
        return Holder.manager;
    }

    /**
     * Insertion order decides eviction; getHead returns the oldest entry.
     */
    private LinkedHashMap<String, VideoInfo> videoInfoHashMap = new LinkedHashMap<>();

    private VideoInfoManager() {
        init();
    }

    private void init(){
        String videoCache = SharePreUtils.getString(VIDEO_CACHE, "");
        if (!TextUtils.isEmpty(videoCache)) {
            videoInfoHashMap.clear();
            videoInfoHashMap.putAll(GsonUtils.fromJson(videoCache,new TypeToken<Map<String, VideoInfo>>(){}.getType()));
        }
    }

    private Map.Entry<String, VideoInfo> getHead(){
        return videoInfoHashMap.entrySet().iterator().next();
    }

    public void clear(){
        SharePreUtils.remove(VIDEO_CACHE);
        videoInfoHashMap.clear();
    }

    public VideoInfo getVideoInfo(String name){
        return videoInfoHashMap.get(name);
    }

    public Map<String, VideoInfo> getVideoInfoHashMap() {
        // Returns the live map; changes made through it are not persisted.
        return videoInfoHashMap;
    }

    public void putVideoInfo(String name,VideoInfo videoInfo) {
        synchronized (this){
            // Removing before putting moves the name to the end, so an updated entry counts as the
            // newest. Example: re-putting the oldest of 10 names makes it newest, and the next new
            // name then evicts the second oldest.
            videoInfoHashMap.remove(name);
            videoInfoHashMap.put(name, videoInfo);
            // An 11th name evicts the head, keeping the size at 10.
            if (videoInfoHashMap.size()>10){
                videoInfoHashMap.remove(getHead().getKey());
            }
            SharePreUtils.saveString(VIDEO_CACHE,GsonUtils.toJsonString(videoInfoHashMap));
        }
    }
}
