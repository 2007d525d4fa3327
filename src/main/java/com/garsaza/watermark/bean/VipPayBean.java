package com.garsaza.watermark.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/user/createOrder: the order id to query later and the payment parameters. An
 * Alipay order fills info.order_str; a WeChat order fills the PayReq fields.
 */
public class VipPayBean {

    @SerializedName("order_id")
    private int orderID;

    @SerializedName("info")
    public PayInfo info;

    public int getOrderID() {
        return orderID;
    }

    public PayInfo getInfo() {
        return info;
    }

    public static class PayInfo {
        @SerializedName("order_str")
        private String orderStr;
        @SerializedName("appid")
        private String appId;
        @SerializedName("partnerid")
        private String partnerId;
        @SerializedName("prepayid")
        private String prepayId;
        @SerializedName("package")
        private String packageValue;
        @SerializedName("noncestr")
        private String nonceStr;
        @SerializedName("timestamp")
        private String timeStamp;
        @SerializedName("sign")
        private String sign;

        public String getOrderStr() {
            return orderStr;
        }

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
