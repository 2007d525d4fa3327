/*
 * Holds one download record as a plain mutable data object, with each value in a field reachable
 * through a getter and setter pair. Most fields are also public, so callers can read and write
 * them directly as well. Nothing is computed, validated or kept consistent between fields; values
 * are only stored and returned. The no-argument constructor keeps the declared field defaults,
 * while the full constructor replaces every one of them.
 */
package com.garsaza.watermark.db.bean;

public class DownloadDBBean {
    /**
     * Only id, userId, lCreateTime and needConvert are private, so they can be reached only
     * through their accessors; the remaining fields are also open to direct access.
     */
    private String id;
    private String userId = "";
    private long lCreateTime;

    public boolean yutobue;

    public String type = "mp4";
    public String cover;
    public String url;
    public String audioUrl;
    public String text = "";
    public int classify = 0;
    public int downloadStatus;
    public int errorType = 0; //错误类型
    public String title;
    public String quality = "";
    public String size = "";
    /**
     * lSize and size are stored independently, so setting one never updates the other.
     */
    public long lSize;
    public long audioLSize;
    public boolean hasAudio = true;
    private boolean needConvert; //是否需要转换

    /**
     * Assigns every argument exactly as passed, so a null here replaces defaults such as "" or
     * "mp4". Several neighbouring parameters share a type (for example the String url, audioUrl
     * and text), so swapped arguments still compile.
     */
    public DownloadDBBean(String id, String userId, long lCreateTime, boolean yutobue, String type, String cover, String url, String audioUrl, String text,
                         int classify, int downloadStatus, int errorType, String title, String quality, String size, long lSize, long audioLSize, boolean hasAudio, boolean needConvert) {
        this.id = id;
        this.userId = userId;
        this.lCreateTime = lCreateTime;
        this.yutobue = yutobue;
        this.type = type;
        this.cover = cover;
        this.url = url;
        this.audioUrl = audioUrl;
        this.text = text;
        this.classify = classify;
        this.downloadStatus = downloadStatus;
        this.errorType = errorType;
        this.title = title;
        this.quality = quality;
        this.size = size;
        this.lSize = lSize;
        this.audioLSize = audioLSize;
        this.hasAudio = hasAudio;
        this.needConvert = needConvert;
    }

    public long getAudioLSize() {
        return audioLSize;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getClassify() {
        return classify;
    }

    public String getCover() {
        return cover;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public int getErrorType() {
        return errorType;
    }

    public boolean getHasAudio() {
        return hasAudio;
    }

    public String getId() {
        return id;
    }

    public long getLCreateTime() {
        return lCreateTime;
    }

    public long getLSize() {
        return lSize;
    }

    public boolean getNeedConvert() {
        return needConvert;
    }

    public String getQuality() {
        return quality;
    }

    public String getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getYutobue() {
        return yutobue;
    }

    /**
     * Public fields and their setters write the same storage, so bean.audioLSize = 5 and
     * setAudioLSize(5) have the same effect.
     */
    public void setAudioLSize(long audioLSize) {
        this.audioLSize = audioLSize;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLCreateTime(long lCreateTime) {
        this.lCreateTime = lCreateTime;
    }

    public void setLSize(long lSize) {
        this.lSize = lSize;
    }

    public void setNeedConvert(boolean needConvert) {
        this.needConvert = needConvert;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setYutobue(boolean yutobue) {
        this.yutobue = yutobue;
    }

    /**
     * Leaves id, cover, url, audioUrl and title null and the other numbers zero or false, keeping
     * only the declared initial values such as type "mp4" and hasAudio true.
     */
    public DownloadDBBean() {
    }

}
