/*
 * Base of most request bodies. Field initializers stamp the platform, package, language, version,
 * time and device code. The constructor then adds a bearer token when a user is logged in and
 * fills in the channel code.
 */
package com.garsaza.watermark.http.httpBody;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.manager.UUIDManager;
import com.garsaza.watermark.manager.UserManager;

public class CommonBody {
    private String platform = "android";
    private String package_name = "com.garsaza.watermark";
    private String language = "zh";
    private int version_code = 1103;
    /**
     * Seconds since the epoch, taken when the body is built; for example 12345678 ms becomes
     * "12345".
     */
    private String time = System.currentTimeMillis() / 1000L + "";
    protected String device_code = UUIDManager.getInstance().getUuid();
    protected String authorization;

    public CommonBody() {
        if (UserManager.getInstance().checkLogin()) {
            authorization = "Bearer " + UserManager.getInstance().getUser().getAccess_token();
        }
        channel_code = BaseApplication.getChannelName(BaseApplication.instance);
    }

    protected String channel_code;
}
