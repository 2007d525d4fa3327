/*
 * Describes one download task: what to fetch (video, image, audio, text or subtitle), where its
 * finished, temporary and cached files go, and its live status and progress. The static factories
 * and the main constructor derive id as the MD5 of getFilePath(), so id depends on classify, url,
 * type, quality and related fields at that moment, and factories that change those fields
 * afterwards recompute it. A yutobue video with an audioUrl is split into a silent video file and
 * a separate audio file, named by the audio and video helpers. A bean is saved as a DownloadDBBean
 * by wrapDBBean and rebuilt by the second constructor, while copyStatus carries progress from a
 * newer bean onto an existing one.
 */
package com.garsaza.watermark.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.db.bean.DownloadDBBean;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.MD5Utils;
import com.garsaza.watermark.utils.SharePreUtils;
import com.liulishuo.okdownload.core.Util;

import java.io.File;

public class DownBean implements Cloneable{

    /**
     * Overall task states. videoDownloadStatus and audioDownloadStatus use the same values for the
     * two halves of a split download.
     */
    public static final int DOWNLOAD_STATUS_IDLE = 0;
    public static final int DOWNLOAD_STATUS_PREPARE = 1;
    public static final int DOWNLOAD_STATUS_ING = 2;
    public static final int DOWNLOAD_STATUS_PAUSED = 3;
    public static final int DOWNLOAD_STATUS_FAIL = 4;
    public static final int DOWNLOAD_STATUS_MERGING = 5;
    public static final int DOWNLOAD_STATUS_SUCCESS = 6;

    /**
     * Values for classify, which picks the directory and filename pattern in the path methods.
     * TEXT has no case there, so its directory and name are null and getFilePath yields the text
     * "null" + separator + "null".
     */
    public static final int DOWNLOAD_CLASSIFY_UNKNOWN = 0;
    public static final int DOWNLOAD_CLASSIFY_VIDEO = 1;
    public static final int DOWNLOAD_CLASSIFY_IMAGE = 2;
    public static final int DOWNLOAD_CLASSIFY_AUDIO = 3;
    public static final int DOWNLOAD_CLASSIFY_TEXT = 4;
    public static final int DOWNLOAD_CLASSIFY_SUBTITLE = 5;

    /**
     * Values for errorType. getErrorStr and getSimpleErrorStr turn them into user-facing text.
     */
    public static final int NETWORK_ERROR_TYPE_NO_RESOURCE = 0;
    public static final int NETWORK_ERROR_TYPE_NO_NETWORK = 1;
    public static final int NETWORK_ERROR_TYPE_NO_AGENCY = 2;
    public static final int NETWORK_ERROR_TYPE_INTERRUPT = 3;

    public String id; //文件路径的md5

    public long createTime;

    public boolean yutobue;//YouTube链接
    /**
     * 视频 mp4 wma mp3
     * 图片 jpg png
     * 音频 mp3 wma
     */
    public String type = "mp4";
    public String cover; //封面图的下载链接
    public String url; //视频或图片或音频的下载链接
    public String hdUrl; // 高清链接
    public String audioUrl; //音频链接

    public String hash;
    public String objectId;
    public String objectNonceId;

    //文字内容
    public String text = "";

    public int classify;

    //是否需要代理
    public boolean needLadder = true;

    //video视频时长，单位是毫秒
    public long duration;

    /**
     * 视频 1080P 720p 480P 自定义高/标清
     * 图片 自定义原画
     */
    public String quality = "";
    public String qualityExt = "720P";

    public int downloadStatus = DOWNLOAD_STATUS_IDLE;
    public int errorType = NETWORK_ERROR_TYPE_NO_RESOURCE;


    public String title;
    /**
     * 资源大小，部分资源有
     * mb
     */
    public String size = "";
    /**
     * byte
     */
    public long lSize; //全部大小 单位是byte
    public long audioLSize; //音频部分大小，单位是byte

    //下载时使用
    public int downloadID;
    public long bytesPerSecond;
    /**
     * Stays null until getSpeed fills it with a zero-rate string.
     */
    public String speed;
    public long currentSize;
    public long audioBytesPerSecond;
    public long audioCurrentSize;
    public int audioDownloadID;
    public int videoDownloadStatus = DOWNLOAD_STATUS_IDLE;
    public int audioDownloadStatus = DOWNLOAD_STATUS_IDLE;
    public int progress;

    /**
     * YouTube视频或图片 是否带有音频
     */
    public boolean hasAudio = true;

    /**
     * YouTube的外部字幕语言
     */
    public String language;

    /**
     * Directory plus filename. Both depend on classify, so for a kind without a case each part
     * becomes the text "null".
     */
    public String getFilePath(){
        return getDownloadDir()+ File.separator+getDownloadName();
    }

    /**
     * Same directory as the final file, with a name that has _temp before the extension.
     */
    public String getTempFilePath(){
        return getDownloadDir()+File.separator+getDownloadTempName();
    }

    /**
     * Cache directory with the same name as the final file, so the cached and final copies share a
     * filename.
     */
    public String getFileCachePath(){
        return getDownloadCacheDir()+ File.separator+getDownloadName();
    }

    public String getDownloadDir(){
        switch (classify){
            case DOWNLOAD_CLASSIFY_VIDEO:
                return KeepFileLocalManager.getInstance().findUserWorksVideoDir();
            case DOWNLOAD_CLASSIFY_IMAGE:
                return KeepFileLocalManager.getInstance().findUserWorksImageDir();
            case DOWNLOAD_CLASSIFY_AUDIO:
                return KeepFileLocalManager.getInstance().findUserWorksAudioDir();
            case DOWNLOAD_CLASSIFY_SUBTITLE:
                return KeepFileLocalManager.getInstance().findUserWorksSubtitleDir();
            default:
                return null;
        }
    }

    /**
     * Video names: a yutobue video gives video_<quality>_<md5 of url>.<type>, a channel video
     * gives video_<channel id>.mp4 whatever type is, and any other video hashes getUserUrl(). An
     * empty type falls back to mp4, jpg, mp3 or srt depending on the kind.
     */
    public String getDownloadName(){
        switch (classify){
            case DOWNLOAD_CLASSIFY_VIDEO:
                if(yutobue)return "video_"+quality+"_"+MD5Utils.stringToMD5(url)+"."+(!TextUtils.isEmpty(type)?type:"mp4");
                // Reached only for videos that are not yutobue, because the yutobue branch returns
                // first.
                if(isChannel()){
                    return "video_"+getChannelID()+".mp4";
                }else{
                    // getUserUrl reads the key_hd_quality preference, so this name, and any id
                    // derived from it, changes if that setting flips between calls.
                    return "video_"+MD5Utils.stringToMD5(getUserUrl())+"."+(!TextUtils.isEmpty(type)?type:"mp4");
                }
            case DOWNLOAD_CLASSIFY_IMAGE:
                return "image_"+MD5Utils.stringToMD5(url)+"."+(TextUtils.isEmpty(type)?"jpg":type);
            case DOWNLOAD_CLASSIFY_AUDIO:
                return "audio_"+MD5Utils.stringToMD5(url)+"."+(TextUtils.isEmpty(type)?"mp3":type);
            case DOWNLOAD_CLASSIFY_SUBTITLE:
                if(yutobue){
                    return "subtitle_"+language+"_"+MD5Utils.stringToMD5(url)+"."+(!TextUtils.isEmpty(type)?type:"srt");
                }else{
                    return "subtitle_"+MD5Utils.stringToMD5(url)+"."+(!TextUtils.isEmpty(type)?type:"srt");
                }
            default:
                return null;
        }
    }

    /**
     * Follows getDownloadName with _temp before the extension, except that video has no channel
     * branch. A channel video's temp name therefore hashes getUserUrl() like any other non-yutobue
     * video.
     */
    public String getDownloadTempName(){
        switch (classify){
            case DOWNLOAD_CLASSIFY_VIDEO:
                if(yutobue)return "video_"+quality+"_"+MD5Utils.stringToMD5(url)+"_temp."+(!TextUtils.isEmpty(type)?type:"mp4");
                return "video_"+MD5Utils.stringToMD5(getUserUrl())+"_temp."+(!TextUtils.isEmpty(type)?type:"mp4");
            case DOWNLOAD_CLASSIFY_IMAGE:
                return "image_"+MD5Utils.stringToMD5(url)+"_temp."+(TextUtils.isEmpty(type)?"jpg":type);
            case DOWNLOAD_CLASSIFY_AUDIO:
                return "audio_"+MD5Utils.stringToMD5(url)+"_temp."+(TextUtils.isEmpty(type)?"mp3":type);
            case DOWNLOAD_CLASSIFY_SUBTITLE:
                if(yutobue){
                    return "subtitle_"+language+"_"+MD5Utils.stringToMD5(url)+"_temp."+(!TextUtils.isEmpty(type)?type:"srt");
                }else{
                    return "subtitle_"+MD5Utils.stringToMD5(url)+"_temp."+(!TextUtils.isEmpty(type)?type:"srt");
                }
            default:
                return null;
        }
    }

    /**
     * Covers the same four kinds as getDownloadDir. Text and unknown kinds return null.
     */
    public String getDownloadCacheDir(){
        switch (classify){
            case DOWNLOAD_CLASSIFY_VIDEO:
                return KeepFileLocalManager.getInstance().findCacheVideoDir();
            case DOWNLOAD_CLASSIFY_AUDIO:
                return KeepFileLocalManager.getInstance().findCacheAudioDir();
            case DOWNLOAD_CLASSIFY_IMAGE:
                return KeepFileLocalManager.getInstance().findCacheImageDir();
            case DOWNLOAD_CLASSIFY_SUBTITLE:
                return KeepFileLocalManager.getInstance().findCacheSubtitleDir();
            default:
                return null;
        }
    }

    /**
     * True only for a yutobue video that has a non-empty audioUrl, meaning a silent video track
     * plus audio fetched on its own. Every audio and video name helper below returns null unless
     * this holds.
     */
    public boolean isNoAudioVideo(){
        return classify==DOWNLOAD_CLASSIFY_VIDEO && yutobue && !TextUtils.isEmpty(audioUrl);
    }

    /**
     * 获取音频文件目录
     */
    public String getAudioFileDir(){
        // Always the cache audio directory, whatever classify is. The video counterpart likewise
        // always uses the cache video directory, so the split parts sit in cache rather than in
        // the user works folders.
        return KeepFileLocalManager.getInstance().findCacheAudioDir();
    }

    /**
     * 获取视频文件目录
     */
    public String getVideoFileDir(){
        return KeepFileLocalManager.getInstance().findCacheVideoDir();
    }

    /**
     * 获取音频目录加文件名
     */
    public String getAudioFilePath(){
        // When isNoAudioVideo is false the name is null, so this path, and getVideoFilePath's,
        // ends in the text "null".
        return getAudioFileDir()+File.separator+getAudioDownloadName();
    }

    /**
     * 获取视频目录加文件名
     */
    public String getVideoFilePath(){
        return getVideoFileDir()+File.separator+getVideoDownloadName();
    }

    /**
     * 获取音频文件名
     */
    public String getAudioDownloadName(){
        // type picks the container: "webm" pairs with a .weba audio file, and any other type with
        // .m4a.
        if(isNoAudioVideo()){
            if("webm".equals(type)){
                return getWebADownloadName();
            }else {
                return getM4aDownloadName();
            }
        }else{
            return null;
        }
    }

    /**
     * 获取视频文件名
     */
    public String getVideoDownloadName(){
        if(isNoAudioVideo()){
            if("webm".equals(type)){
                return getWebMDownloadName();
            }else {
                return getMp4DownloadName();
            }
        }else{
            return null;
        }
    }

    /**
     * 获取Mp4无声文件名
     */
    private String getMp4DownloadName(){
        if(isNoAudioVideo()) {
            // The empty_ prefix keeps this silent track's name apart from the merged
            // video_<quality>_<md5 of url> name for the same url and quality.
            return "empty_video_"+quality+"_"+MD5Utils.stringToMD5(url)+"."+ (TextUtils.isEmpty(type) ? "mp4" : type);
        }else{
            return null;
        }
    }

    /**
     * 获取m4a音频文件名
     */
    private String getM4aDownloadName(){
        if(isNoAudioVideo()) {
            // Hashes url and audioUrl joined together, so one audio url paired with different
            // video urls gets different files. Quality is not part of this name.
            return "audio_"+MD5Utils.stringToMD5(url+audioUrl)+".m4a";
        }else{
            return null;
        }
    }

    /**
     * 获取WebM无声文件名
     */
    private String getWebMDownloadName(){
        if(isNoAudioVideo()) {
            return "empty_video_"+quality+"_"+MD5Utils.stringToMD5(url)+"."+(TextUtils.isEmpty(type)?"webm":type);
        }else{
            return null;
        }
    }

    /**
     * 获取Webm音频文件名
     */
    private String getWebADownloadName(){
        if(isNoAudioVideo()) {
            return "audio_"+MD5Utils.stringToMD5(url+audioUrl)+".weba";
        }else{
            return null;
        }
    }

    /**
     * Joins the three values with no separator before hashing, and a null value becomes the text
     * "null". The result is meaningful only when isChannel is true.
     */
    public String getChannelID(){
        return MD5Utils.stringToMD5(hash+objectId+objectNonceId);
    }

    public boolean isChannel(){
        // All three values must be non-empty.
        return !TextUtils.isEmpty(hash) && !TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(objectNonceId);
    }

    /**
     * Unknown codes fall back to the no-resource message, the same as code 0.
     * BaseApplication.instance must be set before this is called.
     */
    public static String getErrorStr(int errType){
        switch (errType){
            case NETWORK_ERROR_TYPE_NO_NETWORK:
                return BaseApplication.instance.getString(R.string.text_network_error_no_net);
            case NETWORK_ERROR_TYPE_NO_AGENCY:
                return BaseApplication.instance.getString(R.string.text_network_error_no_agency);
            case NETWORK_ERROR_TYPE_NO_RESOURCE:
                return BaseApplication.instance.getString(R.string.text_network_error_no_resource);
            case NETWORK_ERROR_TYPE_INTERRUPT:
                return BaseApplication.instance.getString(R.string.text_network_error_interrupt);
            default:
                return BaseApplication.instance.getString(R.string.text_network_error_no_resource);
        }
    }

    /**
     * Has no separate NO_RESOURCE case: code 0 and any unknown code share the default message.
     */
    public static String getSimpleErrorStr(int errType){
        switch (errType){
            case NETWORK_ERROR_TYPE_NO_NETWORK:
                return BaseApplication.instance.getString(R.string.text_network_error_no_net_simple);
            case NETWORK_ERROR_TYPE_NO_AGENCY:
                return BaseApplication.instance.getString(R.string.text_network_error_no_agency_simple);
            case NETWORK_ERROR_TYPE_INTERRUPT:
                return BaseApplication.instance.getString(R.string.text_network_error_interrupt_simple);
            default:
                return BaseApplication.instance.getString(R.string.text_network_error_no_resource_simple);
        }
    }

    /**
     * 图片下载
     */
    public static DownBean newImageBean(boolean needLadder,String cover,String url,String title){
        // type is forced to jpg, duration to 0 and hdUrl to empty.
        DownBean downBean = new DownBean(needLadder,DOWNLOAD_CLASSIFY_IMAGE,cover,url,"","jpg",0,title,"");
        return downBean;
    }

    /**
     * 视频下载
     */
    public static DownBean newVideoBean(boolean needLadder,String cover,String url,String hdUrl,String type,int duration,String title,String quality){
        // duration is in seconds here; the constructor stores it in milliseconds.
        return new DownBean(needLadder,DOWNLOAD_CLASSIFY_VIDEO,cover,url,hdUrl,type,duration,title,quality);
    }

    public static DownBean newAudioBean(boolean needLadder,String cover,String url,int duration,String title,String quality){
        // type is always mp3 and hdUrl is empty.
        return new DownBean(needLadder,DOWNLOAD_CLASSIFY_AUDIO,cover,url,"","mp3",duration,title,quality);
    }

    /**
     * Built with a null cover. When needConvert is set, type becomes mp3, which changes the
     * filename.
     */
    public static DownBean newYAudioBean(boolean needLadder,String title,String quality,String qualityExt,String type,long lSize,String language,String url,boolean needConvert){
        DownBean downBean = newYouTubeVBean(needLadder,title,null,DOWNLOAD_CLASSIFY_AUDIO,quality,qualityExt,type,0,lSize,language,url);
        if(needConvert){ //音频转为mp3
            downBean.needConvert = true;
            downBean.type = "mp3";
        }
        // Must follow the type change above, otherwise id would still hash the original extension.
        downBean.id = MD5Utils.stringToMD5(downBean.getFilePath());
        return downBean;
    }

    public static DownBean newYImageBean(boolean needLadder,String title,String cover,String quality,String qualityExt,String type,long lSize,String url){
        // An empty type becomes jpg before construction, so the constructor's mp4 fallback never
        // applies to these images.
        DownBean downBean = newYouTubeVBean(needLadder,title,cover,DOWNLOAD_CLASSIFY_IMAGE,quality,qualityExt,TextUtils.isEmpty(type)?"jpg":type,0,lSize,"",url);
        downBean.id = MD5Utils.stringToMD5(downBean.getFilePath());
        return downBean;
    }

    public static DownBean newYTextBean(boolean needLadder,String title,String language,String type,long lSize,String url){
        // Subtitles get empty quality and qualityExt, and type defaults to srt. language becomes
        // part of the yutobue subtitle filename.
        DownBean downBean = newYouTubeVBean(needLadder,title,null,DOWNLOAD_CLASSIFY_SUBTITLE,"","",TextUtils.isEmpty(type)?"srt":type,0,lSize,language,url);
        downBean.id = MD5Utils.stringToMD5(downBean.getFilePath());
        return downBean;
    }

    public static DownBean newYVideoBean(boolean needLadder,String title,String cover,String quality,String qualityExt,String type,int yAudio,long lSize,
                                         String url,String audioUrl,long audioLSize){
        // Neither audioUrl nor audioLSize is used by getFilePath, so the id recomputed below
        // equals the one newYouTubeVBean already set.
        DownBean downBean = newYouTubeVBean(needLadder,title,cover,DOWNLOAD_CLASSIFY_VIDEO,quality,qualityExt,type,yAudio,lSize,"",url);
        downBean.audioUrl = audioUrl;
        downBean.audioLSize = audioLSize;
        downBean.id = MD5Utils.stringToMD5(downBean.getFilePath());
        return downBean;
    }

    /**
     * The constructor derives id before yutobue is set, while the bean still counts as a
     * non-yutobue item. The id is therefore recomputed here once yutobue, quality and language are
     * in place. duration is always 0 for these beans.
     */
    public static DownBean newYouTubeVBean(boolean needLadder,String title,String cover,int downloadClassify,String quality,String qualityExt,String type,int yAudio,long lSize,String language,String url){
        DownBean downBean = new DownBean(needLadder,downloadClassify,cover,url,"",type,0,title, quality);
        downBean.yutobue = true;
        downBean.qualityExt = qualityExt;
        // Only yAudio == 1 marks the item as having audio; 0, 2 or any other value gives false.
        downBean.hasAudio = yAudio==1;
        // size is the formatted text for display, and lSize keeps the raw byte count.
        downBean.size = FileUtils.formatMemory(lSize);
        downBean.lSize = lSize;
        downBean.language = language;
        downBean.id = MD5Utils.stringToMD5(downBean.getFilePath());
        return downBean;
    }

    /**
     * 渠道视频下载
     */
    public static DownBean newChannelVBean(boolean needLadder,String title,String cover,String hash,String objectId,String objectNonceId){
        // Passes empty url, hdUrl and type, so type becomes mp4, and quality is fixed to the
        // literal 高清. The constructor derives id before the three channel fields are set, while
        // isChannel is still false, so id is recomputed once they are assigned.
        DownBean downBean = new DownBean(needLadder,DOWNLOAD_CLASSIFY_VIDEO,
                cover,"","","", 0,title,"高清");
        downBean.needLadder = needLadder;
        downBean.hash = hash;
        downBean.objectId = objectId;
        downBean.objectNonceId = objectNonceId;
        downBean.id = MD5Utils.stringToMD5(downBean.getFilePath());
        return downBean;
    }

    /**
     * 文字下载
     * @param text
     */
    public static DownBean newTextBean(boolean needLadder,String text){
        // classify TEXT has no directory or name, so id is the MD5 of the same "null"/"null" path
        // for every text bean.
        DownBean downBean = new DownBean(needLadder,DOWNLOAD_CLASSIFY_TEXT,"","","","text", 0,"","");
        downBean.text = text;
        return downBean;
    }

    /**
     * @param downloadClassify
     * @param cover
     * @param url
     * @param type
     * @param duration 单位是秒
     * @param quality
     */
    public DownBean(boolean needLadder,int downloadClassify, String cover, String url, String hdUrl, String type, int duration, String title, String quality) {
        this.needLadder = needLadder;
        this.classify = downloadClassify;
        this.cover = cover;
        this.url = url;
        this.hdUrl = hdUrl;
        this.type = (TextUtils.isEmpty(type)?"mp4":type);
        this.duration = duration*1000;
        this.classify = downloadClassify;
        this.title = title;
        this.quality = quality;
        // Must stay after the field assignments above, because getFilePath reads classify, url,
        // type and quality.
        this.id = MD5Utils.stringToMD5(getFilePath());
        this.createTime = System.currentTimeMillis();
    }

    /**
     * hdUrl is filled from the stored url, which wrapDBBean saved as getUserUrl(), so a reloaded
     * bean has url equal to hdUrl. Fields not read here, such as duration, language, qualityExt,
     * needLadder, the channel fields and the live progress fields, keep their declared defaults.
     */
    public DownBean(DownloadDBBean dbBean){
        this.id = dbBean.getId();
        this.createTime = dbBean.getLCreateTime();
        this.yutobue = dbBean.getYutobue();
        this.type = dbBean.getType();
        this.cover = dbBean.getCover();
        this.url = dbBean.getUrl();
        this.hdUrl = dbBean.getUrl();
        this.audioUrl = dbBean.getAudioUrl();
        this.text = dbBean.getText();
        this.classify = dbBean.getClassify();
        this.downloadStatus = dbBean.getDownloadStatus();
        this.errorType = dbBean.getErrorType();
        this.title = dbBean.getTitle();
        this.quality = dbBean.getQuality();
        this.size = dbBean.getSize();
        this.lSize = dbBean.getLSize();
        this.audioLSize = dbBean.getAudioLSize();
        this.hasAudio = dbBean.getHasAudio();
        this.needConvert = dbBean.getNeedConvert();
    }

    /**
     * Stores getUserUrl() rather than url, so the HD choice made at save time becomes the stored
     * url. Ties the record to the current user id from UserManager.
     */
    public DownloadDBBean wrapDBBean(){
        return new DownloadDBBean(id,UserManager.getInstance().getId(),createTime,yutobue,type,cover,getUserUrl(),audioUrl,text,classify,downloadStatus,errorType,title,quality,size,lSize,audioLSize,hasAudio,needConvert);
    }

    /**
     * Only videos that are not yutobue consider hdUrl; every other kind returns url. With
     * key_hd_quality on and hdUrl non-empty, hdUrl is returned; otherwise url is returned, which
     * may be null.
     */
    public String getUserUrl(){
        String result = url;
        if(classify==DOWNLOAD_CLASSIFY_VIDEO && !yutobue){ //非YouTube视频
            final boolean isUserHdQuality = SharePreUtils.getBoolean("key_hd_quality", false);
            if(isUserHdQuality && !TextUtils.isEmpty(hdUrl)){ //如果用户开启了高清画质 且高清视频链接不为空
                result = hdUrl;
            }
        }
        return result;
    }

    /**
     * Copies status, error, progress, speed, byte counters and sizes from newBean, then returns
     * this for chaining. Identity fields such as id, url, classify and type stay unchanged, as do
     * downloadID, audioDownloadID and the formatted size text, even though lSize is updated.
     */
    public DownBean copyStatus(DownBean newBean){
        audioDownloadStatus = newBean.audioDownloadStatus;
        videoDownloadStatus = newBean.videoDownloadStatus;
        downloadStatus = newBean.downloadStatus;
        errorType = newBean.errorType;
        progress = newBean.progress;
        speed = newBean.speed;
        audioCurrentSize = newBean.audioCurrentSize;
        audioBytesPerSecond = newBean.audioBytesPerSecond;
        bytesPerSecond = newBean.bytesPerSecond;
        currentSize = newBean.currentSize;
        lSize = newBean.lSize;
        audioLSize = newBean.audioLSize;
        return this;
    }

    //是否需要将音频转为mp3
    public boolean needConvert;

    /**
     * Identity only, with no hashCode override. Two beans for the same file with equal ids are
     * still different objects in lists and maps, so matching tasks means comparing id directly.
     */
    @Override
    public boolean equals(Object obj) {
        //如果两个是同一个对象，结果肯定为true
        return this == obj;
    }

    /**
     * A shallow copy via Object.clone. Every field is a primitive or a String, so the copy shares
     * no mutable state with the original.
     */
    @NonNull
    @Override
    public DownBean clone() throws CloneNotSupportedException {
        return (DownBean)super.clone();
    }

    /**
     * Fills a null speed with okdownload's zero-byte text plus "/s", so callers never get null.
     * The value is kept until copyStatus or a direct write replaces it.
     */
    public String getSpeed() {
        if(speed==null) speed = Util.humanReadableBytes(0,true) + "/s";
        return speed;
    }
}
