/*
 * Plain record of user, VIP and login fields. Every field is public and there are no methods, so
 * callers read and write them directly with no checks.
 */
package com.garsaza.watermark.http.httpBean;

public class UserResponse {

    public long user_id;
    public String nickname;
    public String mobile;
    public String push_token;
    public String photo;
    public long reg_time;
    public String reg_code;
    public int version_code;
    public String login_ip;
    public long login_time;
    public int status;
    public long update_time;
    public int vip_level;
    public long vip_stime;
    public long vip_etime;
    public String channel_code;
    public int vip_pay_num;
}
