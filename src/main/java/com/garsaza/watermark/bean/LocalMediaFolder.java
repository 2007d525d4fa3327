/*
 * Groups the LocalMedia entries of one folder with its name, cover path, count, bucket id and an
 * ofAllType value, and keeps the entries split into video and picture lists. setData stores the
 * list and appends each entry to video or picture according to FileUtils.isHasVideo on its MIME
 * type. Only the scalar fields and data cross a Parcel. After readFromParcel the video and picture
 * lists are the fresh empty lists from the field initializers.
 */
package com.garsaza.watermark.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsaza.watermark.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaFolder implements Parcelable {
    private String name;
    private String firstImagePath;
    private int num;
    /**
     * Both bucketId and ofAllType start at -1 until set or read from a parcel.
     */
    private long bucketId = -1;
    private int ofAllType = -1;

    /**
     * setData and readFromParcel replace this reference with the list they receive instead of
     * adding to it.
     */
    private List<LocalMedia> data = new ArrayList<>();

    private List<LocalMedia> video = new ArrayList<>();
    private List<LocalMedia> picture = new ArrayList<>();

    public LocalMediaFolder() {
    }

    /**
     * Appends to the existing video and picture lists without clearing them, so a second call adds
     * its entries after those from the first. For example, three entries with one video add one
     * item to video and two to picture. An empty list skips the loop, and a null list throws at
     * data.size().
     */
    public void setData(List<LocalMedia> data) {
        this.data = data;
        if (data.size() > 0) {
            for (LocalMedia media : data) {
                if (FileUtils.isHasVideo(media.getMimeType())) {
                    video.add(media);
                } else {
                    picture.add(media);
                }
            }
        }
    }

    public int getOfAllType() {
        return this.ofAllType;
    }

    public void setOfAllType(int ofAllType) {
        this.ofAllType = ofAllType;
    }

    public List<LocalMedia> getPicture() {
        return picture;
    }

    public List<LocalMedia> getVideo() {
        return video;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LocalMedia> getData() {
        return this.data;
    }

    public String getFirstImagePath() {
        return this.firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getNum() {
        return this.num;
    }

    public void setPicture(List<LocalMedia> picture) {
        this.picture = picture;
    }

    public void setVideo(List<LocalMedia> video) {
        this.video = video;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getBucketId() {
        return this.bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }
    /*--------------------Parcelable start--------------------*/

    public LocalMediaFolder(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel mirrors this write order. data is written as a typed list, with each
        // entry serialized by LocalMedia's own writeToParcel.
        dest.writeLong(this.bucketId);
        dest.writeString(this.name);
        dest.writeString(this.firstImagePath);
        dest.writeInt(this.num);
        dest.writeInt(this.ofAllType);
        dest.writeTypedList(this.data);
    }

    public void readFromParcel(Parcel source) {
        this.bucketId = source.readLong();
        this.name = source.readString();
        this.firstImagePath = source.readString();
        this.num = source.readInt();
        this.ofAllType = source.readInt();
        // createTypedArrayList rebuilds each entry through LocalMedia.CREATOR; video and picture
        // are not filled from this list.
        this.data = source.createTypedArrayList(LocalMedia.CREATOR);
    }

    public static final Parcelable.Creator<LocalMediaFolder> CREATOR = new Parcelable.Creator<LocalMediaFolder>() {
        @Override
        public LocalMediaFolder createFromParcel(Parcel source) {
            return new LocalMediaFolder(source);
        }

        @Override
        public LocalMediaFolder[] newArray(int size) {
            return new LocalMediaFolder[size];
        }
    };
    /*--------------------Parcelable end--------------------*/
}
