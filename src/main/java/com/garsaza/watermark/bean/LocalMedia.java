/*
 * Holds one media file's details (id, path, duration, MIME type, size, file name, parent folder
 * name and bucket id) and reports which list layout it needs through getItemType. It can be sent
 * between Android components as a Parcel. writeToParcel and readFromParcel walk the same eight
 * fields in the same order, and CREATOR rebuilds instances from that stream. An entry whose
 * mimeType equals ADD_STRING stands for the add slot at the end of a list rather than a real file.
 */
package com.garsaza.watermark.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.garsaza.watermark.utils.FileUtils;

public class LocalMedia implements Parcelable, MultiItemEntity {
    private long id;
    private String path;
    private long duration;
    private String mimeType;
    private long size;
    private String fileName;
    private String parentFolderName;
    /**
     * Starts at -1 for objects made with the no-argument constructor; the full constructor and the
     * parcel read overwrite it.
     */
    private long bucketId = -1;

    public static final int VIDEO = 1;
    public static final int PICTURE = 2;
    /**
     * 表示集合末尾的Item 布局是添加布局
     */
    public static final String ADD_STRING = "ADD";
    /**
     * Item type returned for the add slot; its value differs from VIDEO and PICTURE, so an adapter
     * can tell the three layouts apart.
     */
    public static final int ADD = 16;

    public LocalMedia() {
    }

    @Override
    public int getItemType() {
        // The ADD_STRING check runs first, so the add slot is never passed to
        // FileUtils.isHasVideo. Any other mimeType yields VIDEO when that check says so and
        // PICTURE otherwise.
        if (ADD_STRING.equals(mimeType)) {
            return ADD;
        } else {
            if (FileUtils.isHasVideo(mimeType)) {
                return VIDEO;
            } else {
                return PICTURE;
            }
        }
    }

    public LocalMedia(long id, String path, String fileName, String parentFolderName, long duration, String mimeType, long size, long bucketId) {
        this.id = id;
        this.path = path;
        this.fileName = fileName;
        this.parentFolderName = parentFolderName;
        this.duration = duration;
        this.mimeType = mimeType;
        this.size = size;
        this.bucketId = bucketId;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getParentFolderName() {
        return this.parentFolderName;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getBucketId() {
        return this.bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /*--------------------Parcelable start--------------------*/
    public LocalMedia(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format: readFromParcel must read the same types
        // in the same order, so adding or moving a field means changing both methods together.
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeString(this.mimeType);
        dest.writeLong(this.size);
        dest.writeString(this.fileName);
        dest.writeString(this.parentFolderName);
        dest.writeLong(this.bucketId);
    }

    /**
     * Overwrites every field from the parcel in sequence, so reading in a different order than
     * writeToParcel would put values into the wrong fields.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readLong();
        this.path = source.readString();
        this.duration = source.readLong();
        this.mimeType = source.readString();
        this.size = source.readLong();
        this.fileName = source.readString();
        this.parentFolderName = source.readString();
        this.bucketId = source.readLong();
    }

    public static final Parcelable.Creator<LocalMedia> CREATOR = new Parcelable.Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel source) {
            return new LocalMedia(source);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
    /*--------------------Parcelable end--------------------*/

}
