/*
 * Callback for selected media, Parcelable so it can travel in an Intent or Bundle.
 */
package com.luck.picture.lib;

import android.os.Parcelable;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public interface ISelectEvent extends Parcelable {

    void event(List<LocalMedia> selectedImages);
}
