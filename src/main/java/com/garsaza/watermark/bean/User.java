/*
 * Holds a user's access token, login and registration data, profile fields and VIP fields, and
 * works out through isVip whether VIP is active. Every field has a plain getter and setter; isVip
 * is the only computed method.
 */
package com.garsaza.watermark.bean;

public class User{
    /**
     * Equals the value userId starts at, so a User whose id was never set compares equal to
     * DEFAULT_ID.
     */
    public static final int DEFAULT_ID = 0;

    private String access_token;
    private int login_type;
    private long reg_time;
    /**
     * token过期时间
     */
    private int token_expire_time;
    private long userId = 0;

    private String nickName;

    private String email;

    private int vip_level;

    private int vip_pay_num;

    /**
     * vip_stime is stored but not read by isVip; only vip_etime bounds the active period.
     */
    private long vip_stime;

    private long vip_etime;

    private String head_pic;

    private int is_debug;

    public String getAccess_token() {
        return access_token;
    }

    public int getLogin_type() {
        return login_type;
    }

    public long getReg_time() {
        return reg_time;
    }

    public int getToken_expire_time() {
        return token_expire_time;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isVip() {
        // True only when vip_level is positive and vip_etime lies in the future. vip_etime is
        // multiplied by 1000 to compare with System.currentTimeMillis, so it is read as seconds.
        // Example: vip_etime 2,000,000,000 becomes 2,000,000,000,000 ms, and VIP stays active
        // until the clock passes that. A level of 0 or an etime of 0 gives false.
        return vip_level > 0 && getVip_etime()*1000 > System.currentTimeMillis();
    }

    public String getEmail() {
        return email;
    }

    public int getVip_level() {
        return vip_level;
    }

    public int getVip_pay_num() {
        return vip_pay_num;
    }

    public long getVip_stime() {
        return vip_stime;
    }

    public long getVip_etime() {
        return vip_etime;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public int getIs_debug() {
        return is_debug;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public void setReg_time(long reg_time) {
        this.reg_time = reg_time;
    }

    public void setToken_expire_time(int token_expire_time) {
        this.token_expire_time = token_expire_time;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public void setVip_pay_num(int vip_pay_num) {
        this.vip_pay_num = vip_pay_num;
    }

    public void setVip_stime(long vip_stime) {
        this.vip_stime = vip_stime;
    }

    public void setVip_etime(long vip_etime) {
        this.vip_etime = vip_etime;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setIs_debug(int is_debug) {
        this.is_debug = is_debug;
    }
}
