package com.garsaza.watermark.tools.touch.widget.view;

import com.garsaza.watermark.tools.resource.WMark;

/**
 * 功能触摸监听
 */
public interface ImageTouchListener {

    /**
     * 功能选中监听
     */
    void onSelect(WMark imageInfo);

    /**
     * imageView触摸按下监听
     */
    default void onTouchDown(WMark image) {
    }

    /**
     * imageView触摸抬起监听
     */
    default void onTouchUp(WMark image, boolean allMove) {
    }

    /**
     * 删除监听
     * @param deleteImage 删除图片信息
     */
    void onDelete(WMark deleteImage);

}
