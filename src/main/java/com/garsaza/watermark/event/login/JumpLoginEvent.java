/*
 * Carries a type string set in the constructor and exposed through a read-only getter.
 */
package com.garsaza.watermark.event.login;

//展示登录
public class JumpLoginEvent {

    private String type;

    public JumpLoginEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
