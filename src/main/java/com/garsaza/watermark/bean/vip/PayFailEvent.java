/*
 * Carries the outcome of a WeChat or Alipay payment attempt, or of a purchase query, as an event
 * holding a type string, a numeric code, a sub code and a description text. Each numeric constant
 * is paired with a *_DESCRIBE text, and getErrorDescribe maps a code to its text through one
 * switch. The three-argument constructor runs that lookup once, so the description is fixed when
 * the event is built, and the class exposes only getters.
 */
package com.garsaza.watermark.bean.vip;

public class PayFailEvent {
    /**
     * All codes share one switch in getErrorDescribe, so every value here must differ from the
     * others; a repeated value becomes a duplicate case label and the class no longer compiles.
     */
    public static final int QUERY_FAIL=3000;
    public static final String QUERY_FAIL_DESCRIBE="未查询到本次购买,请联系客服";

    /**
     * No case in getErrorDescribe handles this code, so an event built with 404 gets the
     * ALI_PAY_FAIL_OTHER_DESCRIBE text through the default branch.
     */
    public static final int NETWORK_ERROR_ON_VIP_PAY=404;
    public static final int WX_PAY_FAIL_UNKNOWN=-1;
    public static final String WX_PAY_FAIL_UNKNOWN_DESCRIBE="微信：未知错误";

    public static final int WX_PAY_FAIL_CANCEL=-2;
    public static final String WX_PAY_FAIL_CANCEL_DESCRIBE="微信：用户取消";

    public static final int WX_PAY_SUCCESS=0;
    public static final String WX_PAY_SUCCESS_DESCRIBE="微信：支付成功";

    public static final int WX_ORDER_BY_PAY_FAIL=2000;
    public static final String WX_ORDER_BY_PAY_FAIL_DESCRIBE="微信：订单生成失败";
    ////---------------------------------------------------------------------------以下为支付宝的错误-------------------------------------------------------
    public static final int ALI_ORDER_BY_PAY_FAIL=1000;
    public static final String ALI_ORDER_BY_PAY_FAIL_DESCRIBE="支付宝：订单生成失败";

    public static final int ALI_PAY_FAIL =4000;
    public static final String ALI_PAY_FAIL_DESCRIBE="支付宝：订单支付失败";

    public static final int ALI_PAY_FAIL_CANCEL=6001;
    public static final String ALI_PAY_FAIL_CANCEL_DESCRIBE="支付宝：用户取消";

    public static final int ALI_PAY_FAIL_NETWORK=6002;
    public static final String ALI_PAY_FAIL_NETWORK_DESCRIBE="支付宝：网络连接出错";

    public static final int ALI_PAY_SUCCESS=9000;
    public static final String ALI_PAY_SUCCESS_DESCRIBE="支付宝：支付成功";

    public static final int ALI_PAY_FAIL_PAYING=8000;
    public static final String ALI_PAY_FAIL_PAYING_DESCRIBE="支付宝：正在处理……";

    public static final int ALI_PAY_FAIL_UNKNOWN=6004;
    public static final String ALI_PAY_FAIL_UNKNOWN_DESCRIBE="支付宝：支付结果未知";

    public static final int ALI_PAY_FAIL_OTHER=7000;
    public static final String ALI_PAY_FAIL_OTHER_DESCRIBE="支付宝：其他错误";
    private String type;
    private int error_code;
    private String error_describe;
    /**
     * Stored and returned as given; getErrorDescribe never reads it, so the description depends on
     * error_code alone.
     */
    private int sub_error_code;

    /**
     * Leaves error_code and sub_error_code at 0 and error_describe null; 0 is also the
     * WX_PAY_SUCCESS value.
     */
    public PayFailEvent(String type) {
        this.type = type;
    }

    public PayFailEvent(String type, int error_code, int sub_error_code) {
        this.type = type;
        this.error_code = error_code;
        this.sub_error_code = sub_error_code;
        // The description is resolved only here, and no setter changes error_code afterwards, so
        // the two stay consistent.
        error_describe=getErrorDescribe(this.error_code);
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_describe() {
        return error_describe;
    }

    public int getSub_error_code() {
        return sub_error_code;
    }

    public String getType() {
        return type;
    }

    /**
     * Static so a raw code can be turned into text without building an event. Example: 6001 hits
     * the ALI_PAY_FAIL_CANCEL case and returns ALI_PAY_FAIL_CANCEL_DESCRIBE, while 5 matches no
     * case and returns ALI_PAY_FAIL_OTHER_DESCRIBE.
     */
    public static String getErrorDescribe(int error_code){
        String error_describe="";
            switch (error_code){
                    case WX_PAY_FAIL_CANCEL:
                        error_describe=WX_PAY_FAIL_CANCEL_DESCRIBE;
                        break;
                    case WX_PAY_FAIL_UNKNOWN:
                        error_describe=WX_PAY_FAIL_UNKNOWN_DESCRIBE;
                        break;
                    case WX_PAY_SUCCESS:
                        error_describe=WX_PAY_SUCCESS_DESCRIBE;
                        break;
                case WX_ORDER_BY_PAY_FAIL:
                    error_describe=WX_ORDER_BY_PAY_FAIL_DESCRIBE;
                    break;
                case ALI_ORDER_BY_PAY_FAIL:
                    error_describe=ALI_ORDER_BY_PAY_FAIL_DESCRIBE;
                    break;
                case ALI_PAY_FAIL:
                    error_describe=ALI_PAY_FAIL_DESCRIBE;
                    break;
                case ALI_PAY_FAIL_NETWORK:
                    error_describe=ALI_PAY_FAIL_NETWORK_DESCRIBE;
                    break;
                case ALI_PAY_FAIL_PAYING:
                    error_describe=ALI_PAY_FAIL_PAYING_DESCRIBE;
                    break;
                case ALI_PAY_FAIL_UNKNOWN:
                    error_describe=ALI_PAY_FAIL_UNKNOWN_DESCRIBE;
                    break;
                case ALI_PAY_FAIL_CANCEL:
                    error_describe=ALI_PAY_FAIL_CANCEL_DESCRIBE;
                    break;
                case ALI_PAY_SUCCESS:
                    error_describe=ALI_PAY_SUCCESS_DESCRIBE;
                    break;
                case ALI_PAY_FAIL_OTHER:
                    error_describe=ALI_PAY_FAIL_OTHER_DESCRIBE;
                    break;
                case QUERY_FAIL:
                    error_describe=QUERY_FAIL_DESCRIBE;
                    break;
                // Any code without its own case lands here, so the empty initial value is never
                // returned.
                default:
                    error_describe=ALI_PAY_FAIL_OTHER_DESCRIBE;
                    break;
            }


        return error_describe;
    }
}
