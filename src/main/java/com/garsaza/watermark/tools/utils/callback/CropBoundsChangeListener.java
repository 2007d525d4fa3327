/*
 * Single callback receiving the new crop aspect ratio as a float.
 */
package com.garsaza.watermark.tools.utils.callback;

/**
 * 功能：剪裁边界改变监听
 */
public interface CropBoundsChangeListener {

    void onCropAspectRatioChanged(float cropRatio);

}
