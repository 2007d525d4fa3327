package com.garsaza.watermark.event.login;

/**
 * Asks to log in with a phone number and the code sent to it.
 */
public class PhoneRegisterEvent {
    private String phone;
    private String code;

    public PhoneRegisterEvent(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
