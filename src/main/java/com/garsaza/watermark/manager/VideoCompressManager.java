/*
 * Maps a source key to the list of compressed video paths made from it, and persists the whole map
 * as JSON under "video_compress_cache". The constructor restores the saved map. putVideoPath
 * appends new paths, evicts the earliest-inserted source once more than 100 sources are held, and
 * saves. The remove methods edit lists in place and save after changes. clear wipes both the
 * stored JSON and memory.
 */
package com.garsaza.watermark.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.SharePreUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoCompressManager {

    private static final String VIDEO_COMPRESS_CACHE="video_compress_cache";
    private static class Holder {
        public static VideoCompressManager manager = new VideoCompressManager();
    }

    public static VideoCompressManager getInstance() {
        return Holder.manager;
    }

    /**
     * A LinkedHashMap in insertion order: putting an existing key keeps its position, so eviction
     * drops the source added first, not the one used least recently.
     */
    private LinkedHashMap<String, List<String>> videoCompressPathHashMap = new LinkedHashMap<>();


    private VideoCompressManager() {
       init();
    }

    private void init() {
        String compressCache = SharePreUtils.getString(VIDEO_COMPRESS_CACHE, "");
        if (!TextUtils.isEmpty(compressCache)) {
            videoCompressPathHashMap.clear();
            videoCompressPathHashMap.putAll(GsonUtils.fromJson(compressCache,new TypeToken<Map<String, List<String>>>(){}.getType()));
        }
    }

    private Map.Entry<String, List<String>> getHead(){
        // Throws NoSuchElementException on an empty map; it is only called right after a put, so
        // the map is never empty there.
        return videoCompressPathHashMap.entrySet().iterator().next();
    }

    private void save(){
        String jsonString = GsonUtils.toJsonString(videoCompressPathHashMap);
        SharePreUtils.saveString(VIDEO_COMPRESS_CACHE,jsonString);
    }

    public void clear(){
        SharePreUtils.remove(VIDEO_COMPRESS_CACHE);
        videoCompressPathHashMap.clear();
    }

    public List<String> getVideoCompressPaths(String source){
        // Returns null for an unknown source; the returned list is the stored one.
        return videoCompressPathHashMap.get(source);
    }

    public Map<String, List<String>> getVideoPathsHashMap() {
        // Returns the live map, so edits made through it are not saved until another method calls
        // save.
        return videoCompressPathHashMap;
    }

    public void putVideoPath(String source,String videoPath) {
        // Locks on this instance around the read-modify-write of the map.
        synchronized (this){
            List<String> videoCompressPaths = videoCompressPathHashMap.get(source);
            if (videoCompressPaths==null){
                videoCompressPaths=new ArrayList<>();
            }
            // A duplicate path changes nothing and skips the save.
            if (!videoCompressPaths.contains(videoPath)){
                videoCompressPaths.add(videoPath);
                videoCompressPathHashMap.put(source,videoCompressPaths);
                // Example: adding a 101st source removes the first-inserted source; the new one
                // was just put at the end, so it survives.
                if (videoCompressPathHashMap.size()>100){
                    videoCompressPathHashMap.remove(getHead().getKey());
                }
                save();
            }
        }
    }

    public void removeVideoCompressPath(String source,String videoPath) {
        if (videoCompressPathHashMap.containsKey(source)) {
            List<String> videoCompressPaths = videoCompressPathHashMap.get(source);
            if (!ListUtils.isEmpty(videoCompressPaths)) {
                // Saves even if the path was absent, and leaves an emptied list in the map, unlike
                // the list-based overload.
                videoCompressPaths.remove(videoPath);
                save();
            }
        }
    }

    public void removeVideoCompressPaths(String source) {
        if (videoCompressPathHashMap.containsKey(source)) {
            videoCompressPathHashMap.remove(source);
            save();
        }
    }

    public void removeVideoCompressPaths(String source, List<String> deletes) {
        if (videoCompressPathHashMap.containsKey(source)) {
            List<String> videoCompressPaths = videoCompressPathHashMap.get(source);
            if (!ListUtils.isEmpty(videoCompressPaths)) {
                // Removes every occurrence of each listed path; a source left with no paths is
                // dropped entirely.
                videoCompressPaths.removeAll(deletes);
                if (videoCompressPaths.isEmpty()){
                    videoCompressPathHashMap.remove(source);
                }
                save();
            }
        }
    }
}
