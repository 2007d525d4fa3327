/*
 * Captures Map<String, VideoInfo> as a runtime type for Gson deserialization in
 * SoftVideoInfoManager.
 */
package com.garsaza.watermark.manager;

import com.google.gson.reflect.TypeToken;
import com.garsaza.watermark.renderer.video.utils.VideoInfo;

import java.util.Map;

class VideoInfoMapTypeToken extends TypeToken<Map<String, VideoInfo>> {
}
