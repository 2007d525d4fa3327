/*
 * Adds a duration to ImageBean's file data for video works; it comes from the caller or, for a
 * loaded bean, from the stored record, and wrapDBBean writes it back with type 2.
 */
package com.garsaza.watermark.bean.works;

import com.garsaza.watermark.db.bean.WorkDBBean;

import java.io.File;

public class VideoBean extends ImageBean {
    private long duration;

    public VideoBean(File file, long duration) {
        super(file);
        this.duration = duration;
    }

    @Override
    public WorkDBBean wrapDBBean() {
        WorkDBBean dbBean=super.wrapDBBean();
        // Set after super.wrapDBBean(), so it overrides whatever value the parent record started
        // with.
        dbBean.setDuration(duration);
        dbBean.setType(2);
        return dbBean;
    }

    public VideoBean(File file, long duration, String name, String link) {
        super(file, name, link);
        this.duration = duration;
    }

    public VideoBean(WorkDBBean bean){
        super(bean);
        this.duration=bean.getDuration();
    }

    public long getDuration() {
        return duration;
    }
}
