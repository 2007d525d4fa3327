package com.garsaza.watermark.event.login;

//刷新用户信息
public class RefreshUserEvent {
}
