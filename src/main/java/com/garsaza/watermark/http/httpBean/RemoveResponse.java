/*
 * Models a parsed result holding lists of videos, audios, images and texts, a parallel set of
 * y_-prefixed YouTubeData lists with cover, title and duration, and a platform string. List
 * getters never return null: each swaps a null field for a new empty ArrayList and stores it.
 * Callers can therefore add to the returned list, and hasData or hasYouTubeData can test emptiness
 * directly. isYouTube picks which group applies by comparing platform with a literal. The nested
 * Video, Audio, Image and YouTubeData types describe single items, and Audio extends Video with
 * one extra string.
 */
package com.garsaza.watermark.http.httpBean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RemoveResponse {
    private List<Video> videos;
    private List<Audio> audios;
    private List<Image> images;
    private List<String> texts;
    /**
     * Lazily replaces null, whether left by Gson for a missing key or set through setAudios(null),
     * with an empty list that is stored, so later calls return the same instance.
     */
    public List<Audio> getAudios() {
        if (audios == null) {
            audios = new ArrayList<>();
        }
        return audios;
    }

    public List<Image> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }

    public List<String> getTexts() {
        if (texts == null) {
            texts = new ArrayList<>();
        }
        return texts;
    }

    public List<Video> getVideos() {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        return videos;
    }

    /**
     * Goes through the getters, so a call can also replace null list fields with empty ones. It
     * stops at the first non-empty list, checking images, videos, audios and texts in that order,
     * so later fields may stay null.
     */
    public boolean hasData() {
        return !getImages().isEmpty() || !getVideos().isEmpty() || !getAudios().isEmpty() || !getTexts().isEmpty();
    }

    public void setAudios(List<Audio> audios) {
        this.audios = audios;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    /**
     * The y_ fields parallel the lists above but are typed as YouTubeData. yCover and yTitle get
     * no null replacement and may be null.
     */
    @SerializedName("y_images")
    private List<YouTubeData> yImages;
    @SerializedName("y_videos")
    private List<YouTubeData> yVideos;
    @SerializedName("y_texts")
    private List<YouTubeData> yTexts;
    @SerializedName("y_cover")
    private String yCover;
    @SerializedName("y_audios")
    private List<YouTubeData> yAudios;
    @SerializedName("y_duration")
    private long yDuration;

    @SerializedName("y_title")
    private String yTitle;

    private String platform;

    /**
     * Calls equals on the literal, so a null platform returns false instead of throwing. The match
     * is case-sensitive, so "YouTube" would not count.
     */
    public boolean isYouTube() {
        return "youtube".equals(platform);
    }

    public List<YouTubeData> getYAudios() {
        if (yAudios == null) {
            yAudios = new ArrayList<>();
        }
        return yAudios;
    }

    public String getYCover() {
        return yCover;
    }

    public List<YouTubeData> getYImages() {
        if (yImages == null) {
            yImages = new ArrayList<>();
        }
        return yImages;
    }

    public List<YouTubeData> getYTexts() {
        if (yTexts == null) {
            yTexts = new ArrayList<>();
        }
        return yTexts;
    }

    public String getYTitle() {
        return yTitle;
    }

    public List<YouTubeData> getYVideos() {
        if (yVideos == null) {
            yVideos = new ArrayList<>();
        }
        return yVideos;
    }

    public long getyDuration() {
        return yDuration;
    }

    /**
     * Like hasData, this reads through the lazy getters and stops at the first non-empty list.
     */
    public boolean hasYouTubeData() {
        return !getYImages().isEmpty() || !getYVideos().isEmpty() || !getYAudios().isEmpty() || !getYTexts().isEmpty();
    }

    /**
     * Cloneable lets clone() use Object.clone, which makes a shallow field-by-field copy. The
     * fields are strings and primitives that setters only reassign, so setting a field on a copy
     * leaves the original unchanged.
     */
    public static class YouTubeData implements Cloneable {
        @SerializedName("has_audio")
        private int hasAudio;
        @SerializedName("need_convert")
        private boolean needConvert;
        @SerializedName("quality")
        private String quality;
        @SerializedName("quality_ext")
        private String qualityEXT;
        @SerializedName("format")
        private String format;
        @SerializedName("type")
        private String type;
        @SerializedName("size")
        private long size;
        @SerializedName("url")
        private String url;
        @SerializedName("width")
        private long width;
        @SerializedName("height")
        private long height;
        @SerializedName("language")
        private String language;
        private String audioUrl;
        private long auidoSize;

        public long getAudioSize() {
            return auidoSize;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        /**
         * Swaps a null format for the empty string and stores it, so callers can call string
         * methods on it without a null check. quality, type and the other strings get no such
         * fallback.
         */
        public String getFormat() {
            if (format == null) {
                format = "";
            }
            return format;
        }

        public int getHasAudio() {
            return hasAudio;
        }

        public long getHeight() {
            return height;
        }

        public String getLanguage() {
            return language;
        }

        public String getQuality() {
            return quality;
        }

        public String getQualityEXT() {
            return qualityEXT;
        }

        public long getSize() {
            return size;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public long getWidth() {
            return width;
        }

        public boolean isNeedConvert() {
            return needConvert;
        }

        public void setAudioSize(long auidoSize) {
            this.auidoSize = auidoSize;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public void setNeedConvert(boolean needConvert) {
            this.needConvert = needConvert;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Declared to throw CloneNotSupportedException, although Object.clone does not throw it
         * here because Cloneable is implemented. Callers must still catch or declare it.
         */
        @NonNull
        @Override
        public YouTubeData clone() throws CloneNotSupportedException {
            return (YouTubeData) super.clone();
        }
    }

    /**
     * Audio inherits every Video field and method, including isChannel, and adds only the audio
     * string.
     */
    public static class Audio extends Video {
        private String audio;

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }
    }

    public static class Image {
        @SerializedName("cover_url")
        private String coverUrl;
        @SerializedName("download_url")
        private String downloadUrl;
        private String title;

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * needLadder is public and defaults to false; no method here reads or sets it.
         */
        public boolean needLadder;
    }

    public static class Video {
        private int duration;
        private String type;
        private String cover;
        /**
         * video_hd has a getter but no setter, so only parsing or reflection fills it.
         */
        private String video_hd;
        private String video;
        private String quality;
        private String title;

        public String getCover() {
            return cover;
        }

        public int getDuration() {
            return duration;
        }

        public String getHash() {
            return hash;
        }

        public String getObjectId() {
            return objectId;
        }

        public String getObjectNonceId() {
            return objectNonceId;
        }

        public String getQuality() {
            return quality;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getVideo() {
            return video;
        }

        public String getVideo_hd() {
            return video_hd;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so hash, objectId and objectNonceId must all
         * hold text. If any one of them is missing, this returns false.
         */
        public boolean isChannel() {
            return (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(objectNonceId));
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public void setObjectNonceId(String objectNonceId) {
            this.objectNonceId = objectNonceId;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public boolean needLadder;

        /**
         * These three fields are public and also have getters and setters, so they can be changed
         * either way. isChannel reads them directly.
         */
        public String hash;
        public String objectNonceId;
        public String objectId;
    }
}
