/*
 * Subtitle work built exactly like ImageBean and sorted the same way; wrapDBBean lets ImageBean
 * build the record, then replaces its type 1 with 4.
 */
package com.garsaza.watermark.bean.works;

import com.garsaza.watermark.db.bean.WorkDBBean;

import java.io.File;

public class SubtitleBean extends ImageBean {

    public SubtitleBean(File file) {
        super(file);
    }

    public SubtitleBean(File file, String name, String link) {
        super(file, name, link);
    }

    public SubtitleBean(WorkDBBean bean){
        super(bean);
    }

    @Override
    public WorkDBBean wrapDBBean() {
        WorkDBBean dbBean= super.wrapDBBean();
        dbBean.setType(4);
        return dbBean;
    }
}
