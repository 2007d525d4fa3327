/*
 * Builds the app's local storage paths as plain strings and creates directories for some of them.
 * One shared instance holds four roots. The cache root comes from getDiskCacheDir, the base root
 * is the app's external files directory, and the common and works folders sit under the base. The
 * finder methods only append fixed media suffixes to these roots. Per-user paths insert the
 * current id from UserManager under the base, and the findUserWorks methods create their folders
 * on demand. getInstance reruns init on every call, so the roots are recomputed and the works and
 * cache folders are checked again before the instance is returned.
 */
package com.garsaza.watermark.manager;

import android.os.Environment;
import android.util.Log;

import com.garsaza.watermark.BaseApplication;

import java.io.File;

public class KeepFileLocalManager {

    /**
     * These roots are set only by init. getInstance runs init, but Holder.getManager alone does
     * not, so on an instance fetched that way and never initialised they stay null.
     */
    private String mCachePath;
    private String mBasePath;
    private String mCommonPath;
    private String mWorksPath;

    private UserManager mUserManager;


    /**
     * Each suffix carries its leading slash and is appended directly to a root, so
     * findCommonVideoDir yields <base>/common/video.
     */
    public static final String IMAGE = "/image";
    public static final String VIDEO = "/video";
    public static final String AUDIO = "/audio";
    public static final String SUBTITLE = "/subtitle";
    public static final String TYPEFACES = "/typefaces";


    /**
     * The nested class is loaded only when first referenced, so the instance is created lazily and
     * exactly once by the class loader.
     */
    public static class Holder{
        private static final KeepFileLocalManager manager = new KeepFileLocalManager();
        public static KeepFileLocalManager getManager() {
            return manager;
        }

        private Holder() {}
    }

    /**
     * Because init runs on every call, a changed user id or storage state is picked up by the next
     * call, at the cost of seven existence checks each time.
     */
    public static KeepFileLocalManager getInstance(){
        Holder.getManager().init();
        return KeepFileLocalManager.Holder.getManager();
    }


    private KeepFileLocalManager() {

    }


    /**
     * The roots must be assigned before the find calls below, since those methods read these
     * fields. Only works video, audio and image and the four cache folders are created here; the
     * common folders and works subtitle are not.
     */
    private void init(){
        mCachePath = getDiskCacheDir();
        mBasePath = BaseApplication.instance.getExternalFilesDir(null).getAbsolutePath();
        mCommonPath = mBasePath + "/common";
        mWorksPath = mBasePath + "/works";

        mUserManager = UserManager.getInstance();

        File file = new File(findWorksVideoDir());
        File file1 = new File(findWorksAudioDir());
        File file2 = new File(findWorksImageDir());

        File file3 = new File(findCacheAudioDir());
        File file4 = new File(findCacheImageDir());
        File file5 = new File(findCacheVideoDir());
        File file6 = new File(findCacheSubtitleDir());

        // mkdirs also creates missing parents, such as <base>/works itself.
        if(!file.exists())
            file.mkdirs();
        if(!file1.exists())
            file1.mkdirs();
        if(!file2.exists())
            file2.mkdirs();

        if(!file3.exists())
            file3.mkdirs();
        if(!file4.exists())
            file4.mkdirs();
        if(!file5.exists())
            file5.mkdirs();
        if(!file6.exists())
            file6.mkdirs();
    }

    /**
     * 保存内容 = 草稿
     */
    public String getDraftParentPath(){
        // With base <base> and user id 42 this gives <base>/42, the same value as
        // findDraftParentPath. No directory is created.
        return  mBasePath + File.separator + mUserManager.getId();
    }

    /**
     * 草稿父路径加上草稿id
     */
    public String getDraftParentPathById(String draftId){
        // For draftId d7 this gives <base>/42/d7, again without creating anything.
        return mBasePath + File.separator + mUserManager.getId() + File.separator + draftId;
    }

    public String findDraftParentPath() {
        return mBasePath + File.separator + mUserManager.getId();
    }

    /**
     * 固定位置，公共目录
     */
    public String findCommonPath(){
        return mCommonPath;
    }

    public String findCommonVideoDir(){
        return mCommonPath + VIDEO;
    }
    public String findCommonAudioDir(){
        return mCommonPath + AUDIO;
    }
    public String findCommonImageDir(){
        return mCommonPath + IMAGE;
    }

    public String findCommonTypefacesPath(){
        return mCommonPath + TYPEFACES;
    }

    public String findCommonTypefacesPathById(String fontId){
        // fontId f1 gives <base>/common/typefaces/f1.ttf. The file's existence is not checked.
        return findCommonTypefacesPath() + File.separator + fontId +".ttf";
    }

    public String findCommonSubtitleDir() {
        return mCommonPath + SUBTITLE;
    }



    /**
     * 固定位置，作品目录
     */
    public String findWorksVideoDir(){
        return mWorksPath + VIDEO;
    }
    public String findWorksSubtitleDir(){
        return mWorksPath + SUBTITLE;
    }
    public String findWorksAudioDir(){
        return mWorksPath + AUDIO;
    }
    public String findWorksImageDir(){
        return mWorksPath + IMAGE;
    }

    public String findCacheAudioDir(){
        return mCachePath + AUDIO;
    }
    public String findCacheImageDir(){
        return mCachePath + IMAGE;
    }
    public String findCacheVideoDir(){
        return mCachePath + VIDEO;
    }

    public String findCacheSubtitleDir(){
        return mCachePath + SUBTITLE;
    }

    public String findUserWorks() {
        // This per-user folder <base>/<id>/works is separate from the shared mWorksPath, which is
        // <base>/works.
        String userWorks = mBasePath + File.separator + mUserManager.getId() + "/works";
        File file = new File(userWorks);
        if(!file.exists()){
            file.mkdirs();
        }

        return userWorks;
    }


    public String findUserWorksVideoDir(){
        // Calling findUserWorks first makes sure the per-user parent exists before the media
        // subfolder is checked and created.
        String userWorksVideo = findUserWorks() + VIDEO;
        File file = new File(userWorksVideo);
        if(!file.exists()){
            file.mkdirs();
        }
        Log.w("KeepFileLocalManager","userWorksVideo = " + userWorksVideo);
        return userWorksVideo;
    }

    public String findUserWorksImageDir(){
        String userWorksImage = findUserWorks() + IMAGE;
        File file = new File(userWorksImage);
        if(!file.exists()){
            file.mkdirs();
        }
        Log.w("KeepFileLocalManager","userWorksImage = " + userWorksImage);
        return userWorksImage;
    }


    public String findUserWorksAudioDir(){
        String userAudioImage = findUserWorks() + AUDIO;
        File file = new File(userAudioImage);
        if(!file.exists()){
            file.mkdirs();
        }
        Log.w("KeepFileLocalManager","userWorksAudio = " + userAudioImage);
        return userAudioImage;
    }

    public String findUserWorksSubtitleDir(){
        String userWorksTextFile = findUserWorks() + SUBTITLE;
        File file = new File(userWorksTextFile);
        if(!file.exists()){
            file.mkdirs();
        }
        Log.w("KeepFileLocalManager","userWorksTextFile = " + userWorksTextFile);
        return userWorksTextFile;
    }



    /**
     * 获取手机缓存目录
     * 外部存储已挂载 || 外部存储不可移除
     * 满足以上条件，获取外部缓存目录并返回
     * 否则,获取手机自带的缓存目录并返回
     */
    public String getDiskCacheDir() {
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        final String cachePath;
        // The external cache is used when storage is mounted, and also when it is built in and not
        // removable, even if it is not mounted. Otherwise the app's internal cache is used.
        if (externalStorageAvailable || !Environment.isExternalStorageRemovable()) {
            cachePath = BaseApplication.instance.getExternalCacheDir().getPath();
        } else {
            cachePath = BaseApplication.instance.getCacheDir().getPath();
        }
        return cachePath;
    }




}
