/*
 * Audio work that reuses VideoBean's file data and duration; wrapDBBean lets VideoBean fill the
 * record, duration included, then replaces its type 2 with 3.
 */
package com.garsaza.watermark.bean.works;

import com.garsaza.watermark.db.bean.WorkDBBean;

import java.io.File;

public class AudioBean extends VideoBean {

    public AudioBean(File file, long duration) {
        super(file, duration);
    }

    public AudioBean(File file, long duration, String name, String link) {
        super(file, duration, name, link);
    }
    public AudioBean(WorkDBBean bean){
        super(bean);
    }

    @Override
    public WorkDBBean wrapDBBean() {
        WorkDBBean dbBean=super.wrapDBBean();
        dbBean.setType(3);
        return dbBean;
    }
}
