package com.garsaza.watermark.event.login;

//退出登录
public class LogoutEvent {
}
