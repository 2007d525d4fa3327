/*
 * Collects the string keys for intent extras and the integer request codes that screens pass
 * between each other when starting editors and matching their results. Request codes sit in two
 * bands, 113–130 and 256–258, and no two of them are equal. Most members are compile-time
 * constants. VIDEO_PADDING is the exception: it is computed when the class is initialised.
 */
package com.garsaza.watermark.constants;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.utils.UIUtil;

public class IntentConstants {


    public static final String IMAGE_PATH = "image_path";

    public static final String VIDEO_PATH = "video_path";



    public static final int CAPTURE_IMAGE_REQUEST_CODEC = 113;//拍照部分
    /**
     * Not a compile-time constant. It is computed once, on the first read of this field, by
     * converting 50 dp to pixels with BaseApplication.instance as it stands at that moment.
     */
    public static final int VIDEO_PADDING = UIUtil.dip2px(BaseApplication.instance, 50.0);
    public static final int CLIP_VIDEO_DURATION_REQUEST_CODEC = 114; //裁剪视频
    public static final int AUDIO_EXTRACT_REQUEST_CODEC = 115;//提取音频
    public static final int MODIFY_MD5_REQUEST_CODEC = 116;//修改MD5
    public static final int MIRROR_VIDEO_REQUEST_CODEC = 117;//视频镜像
    public static final int ROTATE_VIDEO_REQUEST_CODEC = 118;//视频翻转
    public static final int CHANGE_COVER_REQUEST_CODEC = 119;//修改视频封面
    public static final int ADD_MARK_REQUEST_CODEC = 120;//添加水印
    public static final int REMOVE_WATER_MARK_REQUEST = 121;//去除水印

    public static final String BEAN_JSON = "bean_json";

    /**
     * The editor request codes 256–258 lie apart from the 113–130 band, so a result handler can
     * tell them apart.
     */
    public static final int EDIT_VIDEO_REQUEST = 258;//编辑视频

    public static final int EDIT_CMD_DELETE = 100;
    public static final int EDIT_CMD_RENAME = 200;
    public static final int CROP_SIZE_REQUEST= 128;//调整尺寸
    public static final int WORKS_EDIT_REQUEST = 129;//我的作品编辑视频
    public static final int REPLACE_AUDIO_REQUEST = 130;//替换音频
    public static final String TARGET_PATH = "target_path";
    public static final String EDIT_KEY = "edit_key";
    public static final String CAN_DELETE = "can_delete";
    public static final int EDIT_AUDIO_REQUEST = 256;//编辑音频
    public static final int EDIT_IMAGE_REQUEST = 257;//编辑图片

    /**
     * Holds the same text as WatermarkConstants.TARGET_DIR_KEY, so both constants name one extra.
     */
    public static final String TARGET_DIR = "target_dir";
}
