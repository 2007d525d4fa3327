package com.garsaza.watermark.tools.touch.widget.view;

import com.garsaza.watermark.tools.resource.WMark;

/**
 * 功能: 文字触摸监听类
 */
public interface TextTouchListener extends ImageTouchListener {

    /**
     * 编辑水印
     *
     * @param editableImage 编辑的水印
     */
    default void onEdit(WMark editableImage) {
    }
}
