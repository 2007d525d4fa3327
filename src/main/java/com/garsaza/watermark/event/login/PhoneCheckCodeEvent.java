/*
 * Carries a phone string set in the constructor and exposed through a read-only getter.
 */
package com.garsaza.watermark.event.login;

public class PhoneCheckCodeEvent {

    private String phone;

    public PhoneCheckCodeEvent(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
