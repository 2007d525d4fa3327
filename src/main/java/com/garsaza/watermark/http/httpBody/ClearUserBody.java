/*
 * Fixes the method to "cancel.user.item"; because the constructor runs after CommonBody's, the
 * token passed in replaces any authorization derived from the login.
 */
package com.garsaza.watermark.http.httpBody;

public class ClearUserBody extends CommonBody {
    private String method = "cancel.user.item";

    public ClearUserBody(String authorization) {
        this.authorization = authorization;
    }
}
