package com.garsaza.watermark.event.login;

/**
 * Posted once a user is logged in, with the login type ("wechat", ...). refresh is true when only
 * the stored user was refreshed from the server.
 */
public class LoginEvent {
    private String type;
    private boolean refresh;

    public LoginEvent(String type) {
        this.type = type;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
