/*
 * Single callback receiving four float edges: left, top, right, bottom.
 */
package com.garsaza.watermark.tools.utils.callback;

/**
 * 功能：剪裁消息回调
 */
public interface BitmapCropMessageCallback {

    void onBitmapCropMessage(float left,float top,float right,float bottom);

}
