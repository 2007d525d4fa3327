/*
 * Shared registration body: every instance starts with method "register.publics.item", and
 * subclasses fill in type, tid, name and the other fields through the setters.
 */
package com.garsaza.watermark.http.httpBody;

public class RegisterBody extends CommonBody {
    private String type;
    private String tid;
    private String openid;
    private String name;
    private String head_pic;

    public String getChannel() {
        return channel_code;
    }

    public String getEmail() {
        return email;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getImei() {
        return imei;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getTid() {
        return tid;
    }

    public String getType() {
        return type;
    }

    /**
     * Writes the inherited channel_code instead of a field of its own, replacing the value that
     * CommonBody's constructor set.
     */
    public void setChannel(String channel) {
        this.channel_code = channel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    /**
     * imei is kept apart from CommonBody's device_code; the subclasses shown fill it from the same
     * UUIDManager uuid.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String email;
    private String method;
    private String imei;

    /**
     * Runs after CommonBody's constructor, so method is set before any subclass constructor calls
     * the setters.
     */
    public RegisterBody() {
        setMethod("register.publics.item");
    }
}
