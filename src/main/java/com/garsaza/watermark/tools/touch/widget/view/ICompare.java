/*
 * Value-comparison contract implemented by the layout data types.
 */
package com.garsaza.watermark.tools.touch.widget.view;

/**
 * @Description: 贴图信息比较接口
 */
public interface ICompare<T> {
    boolean compare(T other);

}
