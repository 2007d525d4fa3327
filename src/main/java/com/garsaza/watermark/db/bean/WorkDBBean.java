/*
 * Holds one row of WORK_DBBEAN as a plain object with a field, getter and setter per column.
 * WorkDBBeanDao builds it through the twelve-argument constructor or fills a blank one through the
 * setters.
 */
package com.garsaza.watermark.db.bean;

/**
 * One saved work (table WORK_DBBEAN). type tells the kind: 1 image, 2 video, 3 audio, 4 subtitle.
 * The id is a text key chosen by the caller, so insertOrReplace with the same id replaces the row.
 */
public class WorkDBBean {
    /**
     * This is the primary key, and it must be set before saving, since a null id is bound as NULL
     * into the NOT NULL ID column.
     */
    private String id;
    private int type;
    private String userId;
    private String name;
    private String path;
    private String link;
    /**
     * createTime is stored as text and lCreateTime as a long in separate columns, and nothing in
     * this class keeps the two in step.
     */
    private String createTime;
    private long lCreateTime;
    private long size;
    private String sizeStr;
    /**
     * Only videos and audios fill it; other kinds store 0.
     */
    private long duration;
    /**
     * App version code at the time the work was saved.
     */
    private int versionCode;

    /**
     * Parameters follow the table's column order, which WorkDBBeanDao.readEntity relies on.
     * lCreateTime, size and duration are all long, so passing them in the wrong order still
     * compiles and silently mixes the values.
     */
    public WorkDBBean(String id, int type, String userId, String name, String path, String link, String createTime,
                      long lCreateTime, long size, String sizeStr, long duration, int versionCode) {
        this.id = id;
        this.type = type;
        this.userId = userId;
        this.name = name;
        this.path = path;
        this.link = link;
        this.createTime = createTime;
        this.lCreateTime = lCreateTime;
        this.size = size;
        this.sizeStr = sizeStr;
        this.duration = duration;
        this.versionCode = versionCode;
    }

    /**
     * Leaves every String null and every number 0, so a blank entity has no key until setId is
     * called.
     */
    public WorkDBBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getLCreateTime() {
        return lCreateTime;
    }

    public void setLCreateTime(long lCreateTime) {
        this.lCreateTime = lCreateTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
