/*
 * Gathers the bundle and preference keys, numeric panel signs and request codes shared by the
 * watermark screens. It also builds per-user preference keys by prefixing a fixed suffix with
 * UserManager.getInstance().getId(). That id is read on every call, so the same getter returns a
 * different key once the current user changes. The private suffix constants are read only by these
 * key builders.
 */
package com.garsaza.watermark.constants;

import com.garsaza.watermark.manager.UserManager;

/**
 * 水印字符
 *
 */
public class WatermarkConstants {
    /**
     * Shares the value 6 with GESTURE_SIGN and REQUEST_CODE_CROP_INFO, so these three families
     * must not be mixed in one comparison.
     */
    public static final int COMMON_CUT = 6;
    public static final String INFO_KEY = "info";
    public static final String ID_KEY = "id";
    public static final String TITLE_KEY = "title";
    public static final String SELECT_KEY = "select";
    public static final String PATH_KEY = "path";
    public static final int PATTERN_SIGN = 21;
    public static final String RESOLUTION_TYPE_KEY = "resolution_type";
    public static final String POSITION_KEY = "position";
    public static final String CANCEL_KEY = "cancel";
    public static final String SID_KEY = "sid";
    public static final String CATEGORY_KEY = "category";

    /**
     * Each *_SIGN value is unique among the signs: they fill 1–9 and 16–25. REQUEST_CODE_UNITY
     * still equals ICON_SIGN at 7.
     */
    public static final int LOCAL_PICTURE_SIGN = 16;
    public static final String TYPE_KEY = "type";
    public static final int VIDEO_SIGN = 9;
    public static final int IMAGE_SIGN = 4;
    public static final int SOUND_SIGN = 2;
    public static final int SCENE_SIGN = 8;
    public static final int STAGE_SIGN = 18;
    public static final int PERSON_SIGN = 19;
    public static final int PERSON_ACTION_SIGN = 20;
    public static final String EXTENDS_ACTION_ID = "extends_action_id";
    public static final int BACKGROUND_SIGN = 3;
    public static final int AUDIO_SIGN = 1;
    public static final int POSTS_SIGN = 17;
    public static final int PERSON_DECORATE_SIGN = 22;


    public static final String MODE_KEY = "mode";
    public static final String SERVICE_TYPEFACE = "service_typeface";
    //PEOPLE  人  THING  物
    public static final int PEOPLE_CUT = 1;
    public static final int THING_CUT = 2;

    public static final String NAME_KEY = "name";
    //持久记录用户有没有选择关于权限和本产品相关问题的同意
    public static final String CHECK_AGREEMENT = "check_agreement";
    public static final String ACTION_NAME_KEY = "action_name";
    public static final String ACTION_WIDTH_KEY = "action_width";
    public static final String ACTION_HEIGHT_KEY = "action_height";
    public static final String ACTION_ID = "action_id";
    public static final String TARGET_DIR_KEY = "target_dir";
    public static final String SCREEN_HEIGHT_KEY = "screen_height";
    public static final String HAS_NOTCH_SCREEN_KEY = "has_notch_screen";
    public static final String ROLE_INFO = "role_info";
    public static final String ACTION_INFO = "action_info";
    public static final int TYPEFACE_SIGN = 5;
    //数据库是否发生改变
    public static final int DB_CHANGE = 1;
    //角色名改变
    public static final int ROLE_NAME_CHANGE = 2;
    //轮播视频开始位置
    public static final String CLIPPING_START_KEY = "clipping_start";
    //轮播视频结束位置
    public static final String CLIPPING_END_KEY = "clipping_end";
    //轮播视频是否播放
    public static final String CLIPPING_PLAY_KEY = "clipping_play";
    //轮播视频播放倍率
    public static final String CLIPPING_SPEED_KEY = "clipping_speed_rate";
    //草稿箱id键
    public static final String DRAFT_ID_KEY = "draft_id";
    public static final String SETTING_SAVE_TIME = "setting_save_time";

    /**
     * Joins the user id, the scene-history suffix, an underscore and the caller's suffix. For
     * example, id 42 with suffix "a" gives "42local_scene_recent_new_a", so each user and each
     * suffix has its own history entry.
     */
    public static String getSceneRecentKey(String suffix) {
        return UserManager.getInstance().getId() + LOCAL_SCENE_RECENT + "_" + suffix;
    }
    /**
     * Follows the same pattern as getSceneRecentKey, using the video-background suffix instead. Id
     * 42 with suffix "b" gives "42local_video_background_recent_b".
     */
    public static String getVideoBackgroundRecentKey(String suffix) {
        return UserManager.getInstance().getId() + LOCAL_VIDEO_BACKGROUND_RECENT + "_" + suffix;
    }
    /**
     * 登录注册相关
     */
    //默认登录检查同意协议
    public static final String LOGIN_CHECK_AGREEMENT = "login_check_agreement";
    public static final String TAB_KEY = "tab";

    /**
     * Not final, so it can be assigned at runtime. No code here writes to it.
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String IS_LOCAL = "is_local";
    public static final String IS_JUDGE = "is_judge";
    //是否显示播放图标
    public static final String IS_SHOW = "is_show";
    //拒绝的时间
    public static final String LAUNCHER_DENIED_TIME = "launcher_denied_time";
    //判定计数
    public static final String JUDGE_COUNT = "judge_count";
    //判定时间
    public static final String JUDGE_TIME = "judge_time";
    //是否为gif判定的sp键名
    public static final String IS_GIF = "is_gif";
    public static final String IS_WEBP = "is_webp";
    //是否APNG
    public static final String IS_APNG = "is_apng";
    //本地提取音频的唯一标志
    private static final String LOCAL_EXTRACT_AUDIO = "_local_extract_audio";
    //标识为是否使用了本地音频在使用
    private static final String LOCAL_USE_AUDIO_KEY = "_local_use_audio";
    public static final int GESTURE_SIGN = 6;
    /**
     * The two sign-in codes are consecutive values, one apart, so they are told apart from each
     * other in a result.
     */
    public static final int CODE_SIGN_IN_PLANA = 0x210;
    public static final int CODE_SIGN_IN_PLANB = 0x211;
    //生成场景历史记录
    private static final String LOCAL_SCENE_RECENT = "local_scene_recent_new";
    private static final String LOCAL_VIDEO_BACKGROUND_RECENT = "local_video_background_recent";
    public static final int PERSON_PERSON_PANEL_SIGN = 25;
    //人物贴膜动作面板关联键
    public static final int PERSON_PERSON_PATTERN_ACTION_SIGN = 24;
    //人物贴膜面板键
    public static final int PERSON_PERSON_PATTERN_SIGN = 23;

    public static final int REQUEST_CODE_UNITY = 7;

    public static final int ICON_SIGN = 7;

    /**
     * The material request codes run from 1 to 6 and overlap numerically with the sign values, so
     * they belong to a separate result channel.
     */
    public static final int REQUEST_CODE_MATERIAL_IMAGE = 1;
    public static final int REQUEST_CODE_MATERIAL_IMAGE_REPLACE = 2;
    public static final int REQUEST_CODE_MATERIAL_AUDIO = 3;
    public static final int REQUEST_CODE_MATERIAL_SOUND = 4;
    public static final int REQUEST_CODE_MATERIAL_LOCAL_AUDIO = 5;
    public static final int REQUEST_CODE_CROP_INFO = 6;


    /**
     * Unlike the search and audio keys, this key has no user id prefix, so the agreement flag is
     * shared by every user on the device.
     */
    public static String getCheckAgreementKey() {
        return CHECK_AGREEMENT ;
    }

    //用户搜索记录键名
    private static final String SEARCH_IMAGE_HISTORY_KEY = "_search_image_history";
    private static final String SEARCH_SOUND_HISTORY_KEY = "_search_sound_history";
    private static final String SEARCH_BACKGROUND_HISTORY_KEY = "_search_background_history";
    //用户搜索记录
    public static String getUserSearchImageHistoryKey() {
        return UserManager.getInstance().getId() + SEARCH_IMAGE_HISTORY_KEY;
    }

    public static String getUserSearchSoundHistoryKey() {
        return UserManager.getInstance().getId() + SEARCH_SOUND_HISTORY_KEY;
    }

    public static String getUserSearchBackgroundHistoryKey() {
        return UserManager.getInstance().getId() + SEARCH_BACKGROUND_HISTORY_KEY;
    }

    //本次提取音频路径
    public static String getLocalExtractAudio() {
        return UserManager.getInstance().getId() + LOCAL_EXTRACT_AUDIO;
    }
}
