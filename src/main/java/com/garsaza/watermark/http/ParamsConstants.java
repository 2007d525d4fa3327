/*
 * String constants sent as request parameters: material type keys, method names grouped by
 * feature, login and background codes, and a background color palette paired with numeric ids.
 * Every class here holds only static finals, and the one piece of running code is the static block
 * that fills COLOR_INT.
 */
package com.garsaza.watermark.http;

/**
 * request params
 */

public class ParamsConstants {

    public static final class MaterialType {
        public static final String MATERIAL_TYPE_STAGE = "stage";         //舞台
        public static final String MATERIAL_TYPE_BACKGROUND = "background";   //背景
        public static final String MATERIAL_TYPE_ACTION = "action";       //动作
        /**
         * The value is "template"; the value "pattern" belongs to MATERIAL_TYPE_PERSON_PATTERN on
         * the next line, and both carry the same trailing note.
         */
        public static final String MATERIAL_TYPE_PATTERN = "template";       //样式
        public static final String MATERIAL_TYPE_PERSON_PATTERN = "pattern";       //样式
        public static final String MATERIAL_TYPE_ROLE = "role";           //角色
        public static final String MATERIAL_TYPE_TYPEFACE = "typeface";       //字体
        public static final String MATERIAL_TYPE_VIDEO = "video";          //视频窗口
        public static final String MATERIAL_TYPE_IMAGE = "image";
        public static final String MATERIAL_TYPE_AUDIO = "audio";          //音频
        public static final String MATERIAL_TYPE_SOUND = "sound";          //音效
        public static final String MATERIAL_TYPE_ICON = "icon";          //贴纸
        public static final String MATERIAL_TYPE_ANCHOR = "anchor";          //口播
        public static final String MATERIAL_TYPE_SPECIAL = "special";          //空间表情
        public static final String MATERIAL_TYPE_BROADCAST = "broadcast";          //播报
        public static final String MATERIAL_TYPE_DECORATE = "decorate";          //装饰
        public static final String MATERIAL_TYPE_SCENE = "scene";          //场景配置
        public static final String MATERIAL_TYPE_PANEL = "panel";          //背板
        public static final String MATERIAL_TYPE_GESTURE = "gesture";          //手势
        public static final String MATERIAL_TYPE_POSTS = "posts";          //帖子
        public static final String MATERIAL_TYPE_BSPECIAL = "bspecial";          //空间标题


    }

    /**
     * Method names are dotted verb and noun strings such as get.list; GET_PATH sends "get.info"
     * even though its name says path.
     */
    public static final class MaterialMethod {
        public static final String GET_LIST = "get.list";
        public static final String GET_ACTION_INFO = "get.action.info";
        public static final String GET_CATEGORY = "get.category";
        public static final String GET_PATH = "get.info";
        public static final String SET_STATISTICS = "set.statistics";
    }

    public static final class LoginMethod {
        public static final String PHONE_CODE = "get.publics.vcode";
        public static final String WX_TOKEN = "get.publics.wxtoken";
        public static final String REGISTER = "register.publics.item";
    }

    public static final class UserMethod {
        public static final String GET_USER_INFO = "get.user.info";
        public static final String CLEAR_USER = "cancel.user.item";
        public static final String UPLOAD_USER_HEAD = "edit.user.headpic";
        public static final String UPLOAD_DEVICE_MESSAGE = "set.user.device";
        public static final String UPLOAD_DEBUG_INFO = "set.user.debug";
    }


    /**
     * MattingMethod and SpeechMethod hold the same three strings, so the method string alone does
     * not tell the two apart.
     */
    public static final class MattingMethod {
        public static final String UPLOAD_LIMIT = "convert.limit";
        public static final String UPLOAD_PICTURE = "convert.start";
        public static final String CUT_PICTURE_RESULT = "convert.content";
    }

    public static final class SpeechMethod {
        public static final String UPLOAD_LIMIT = "convert.limit";
        public static final String UPLOAD_AUDIO = "convert.start";
        public static final String SPEECH_RESULT = "convert.content";
    }

    public static final class OOSMethod {
        public static final String TOKEN = "get.app.token";
    }

    public static final class AppMethod {

        /**
         * The field is named TOKEN but it sends "get.app.page", a different string from
         * OOSMethod.TOKEN.
         */
        public static final String TOKEN = "get.app.page";

    }

    public static final class VipMethod {
        public static final String GET_GOODS = "get.trade.goods";

        public static final String CREATE_ORDER = "add.trade.order";

        public static final String CHECK_ORDER = "check.trade.order";

    }

    public static final class DocMethod {
        public static final String GET_DOC = "list.doc.article";
        public static final String DOC_DETAILS = "details.doc.article";
    }

    /**
     * 登录类型
     */
    public static final class LoginType {

        /**
         * 邮箱
         */
        public static final String EMAIL = "5";

        /**
         * qq
         */
        public static final String QQ = "2";

        /**
         * 手机
         */
        public static final String PHONE = "6";

        /**
         * 微信
         */
        public static final String WX = "wechat";

        /**
         * google
         */
        public static final String GOOGLE = "7";
    }


    /**
     * BackgroundType and BackgroundSid are sent as numeric strings, not ints; BackgroundSid runs
     * from "1" to "4".
     */
    public static final class BackgroundType {
        public static final String NORMAL = "1";
        public static final String SCENE = "2";
    }

    public static final class BackgroundSid {

        public static final String VERTICAL = "1";
        public static final String HORIZONTAL = "2";
        public static final String SQUARE = "3";
        public static final String LOCAL = "4";

    }

    public static final class BackgroundColor {
        /**
         * There are twelve hex colors, and entries 6 and 7 (zero-based) are both #C93EF7, so two
         * ids map to the same color.
         */
        public static final String[] COLORS =
                {"#FF0000", "#FDB91A", "#FFEE00", "#00E100", "#00D7E8", "#0000FF", "#C93EF7", "#C93EF7", "#FFFFFF", "#BBBBBB", "#000000", "#AE5700"};

        /**
         * The array is sized from COLORS, so adding a color adds a slot; despite its name it holds
         * ids, not color values.
         */
        public static final int[] COLOR_INT = new int[COLORS.length];

        static {
            // Ids are 1-based: COLORS[0] "#FF0000" pairs with 1, and COLORS[11] "#AE5700" pairs
            // with 12.
            for (int i = 0; i < COLORS.length; i++) {
                COLOR_INT[i] = i + 1;
            }
        }
    }
}
