package com.garsaza.watermark.event.login;

//刷新免费次数
public class FreshFreeCountEvent {
}
