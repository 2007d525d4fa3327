/*
 * Declares one accessor through which an implementing object exposes its CategoryBean.
 */
package com.garsaza.watermark.imp;

import com.garsaza.watermark.bean.CategoryBean;

public interface ICategory {
    public CategoryBean getBean();
}
