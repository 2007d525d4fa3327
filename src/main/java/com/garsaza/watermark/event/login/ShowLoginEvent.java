/*
 * Declares a class holding one private String field named type.
 */
package com.garsaza.watermark.event.login;

//展示登录
public class ShowLoginEvent {

    private String type;
}
