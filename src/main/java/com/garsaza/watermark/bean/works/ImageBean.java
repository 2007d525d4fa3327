/*
 * Describes one saved work file (name, path, formatted and raw time, byte size and link) and
 * converts it to and from a WorkDBBean record. Beans built from a File get a fresh random id,
 * while beans built from a record keep the stored id, so wrapping them again reuses it. compareTo
 * orders newest first, and subclasses extend wrapDBBean to set their own type.
 */
package com.garsaza.watermark.bean.works;

import android.text.TextUtils;

import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.utils.FileUtils;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class ImageBean implements Comparable<ImageBean>{
    private String name;
    private String path;
    private String createTime;
    private long lCreateTime;
    private long size;
    private String sizeStr;
    private String link;
    /**
     * Set by this initializer for every constructor, including the record one, which does not read
     * it from the record.
     */
    private boolean bindUser = true;
    private String dbId;
    public ImageBean(File file) {
        String path = file.getAbsolutePath();
        String name=FileUtils.getFileName(path);
        String createTime=FileUtils.getFormatDate(new Date(file.lastModified()));
        // new Date(t).getTime() gives t back, so this is the raw lastModified value in
        // milliseconds, used for sorting.
        long lcreateTime=new Date(file.lastModified()).getTime();
        long size=file.length();
        String sizeStr= FileUtils.formatMemory(file.length());
        this.name = name;
        this.path = path;
        this.createTime = createTime;
        this.lCreateTime = lcreateTime;
        this.size = size;
        this.sizeStr = sizeStr;
        // A new random id per construction, so two beans made from the same file get different
        // ids.
        this.dbId= UUID.randomUUID().toString();
    }

    public ImageBean(File file,String name) {
        this(file);
        // Replaces the file name computed by this(file); a null or empty name becomes the empty
        // string rather than falling back to that file name.
        if(!TextUtils.isEmpty(name)){
            this.name = name;
        }else {
            this.name="";
        }

    }

    public ImageBean(File file,String name,String link) {
        this(file);
        if(!TextUtils.isEmpty(name)){
            this.name = name;
        }else {
            this.name="";
        }
        if(!TextUtils.isEmpty(link)){
            this.link = link;
        }else {
            this.link="";
        }
    }

    public ImageBean(WorkDBBean dbBean){
        this.dbId=dbBean.getId();
        this.name = dbBean.getName();
        this.path = dbBean.getPath();
        this.link = dbBean.getLink();
        this.createTime = dbBean.getCreateTime();
        this.lCreateTime = dbBean.getLCreateTime();
        this.size = dbBean.getSize();
        this.sizeStr = dbBean.getSizeStr();
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getSizeStr() {
        // Appends MB to any text not ending in B and stores the result, so later calls return it
        // unchanged; for example 2.5 becomes 2.5MB, while 300KB stays as is.
        if(!sizeStr.endsWith("B")){
            sizeStr=sizeStr+"MB";
        }
        return sizeStr;
    }

    public long getlCreateTime() {
        return lCreateTime;
    }

    public boolean isBindUser() {
        return bindUser;
    }

    public void setBindUser(boolean bindUser) {
        this.bindUser = bindUser;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }

    public void setlCreateTime(long lCreateTime) {
        this.lCreateTime = lCreateTime;
    }

    public WorkDBBean wrapDBBean() {
        // A null link is written as the empty string; the user id is read from UserManager at call
        // time.
        return new WorkDBBean(dbId,1,
                UserManager.getInstance().getId(),
                name,path,link!=null?link:"",createTime,lCreateTime,size,sizeStr,0L,1103
        );
    }

    @Override
    public int compareTo(ImageBean o) {
        // Reverses the natural order so sorted lists put the newest first: times 2000 and 1000
        // give -1, placing the 2000 item ahead.
        if(this.lCreateTime>o.lCreateTime){
            return -1;
        }else if(this.lCreateTime<o.lCreateTime){
            return 1;
        }else {
            return 0;
        }
    }
}
