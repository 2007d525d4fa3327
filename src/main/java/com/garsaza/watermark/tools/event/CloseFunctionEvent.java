package com.garsaza.watermark.tools.event;

/**
 * 关闭功能事件
 */
public class CloseFunctionEvent {
}
