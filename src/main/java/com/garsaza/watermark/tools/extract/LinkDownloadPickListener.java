package com.garsaza.watermark.tools.extract;

import androidx.appcompat.app.AppCompatActivity;

import com.garsaza.watermark.dialog.ConfirmDialogMark;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Each callback casts the activity to a different type, so a given instance suits only one of
 * them.
 */
public final class LinkDownloadPickListener implements ConfirmDialogMark.OnConfirmListener, OnCallbackListener {
    public final AppCompatActivity activity;
    public final List list;

    public LinkDownloadPickListener(AppCompatActivity appCompatActivity, ArrayList arrayList) {
        this.activity = appCompatActivity;
        this.list = arrayList;
    }

    @Override // com.garsaza.watermark.dialog.ConfirmDialogMark.OnConfirmListener
    public final void onConfirm() {
        LinkDownloadActivity.deleteSelected((LinkDownloadActivity) this.activity, this.list);
    }

    @Override // com.luck.picture.lib.listener.OnCallbackListener
    public final void onCall(Object obj) {
        // The callback object must be a LocalMedia, or this throws ClassCastException.
        PictureSelectorCameraEmptyActivity.E((PictureSelectorCameraEmptyActivity) this.activity, this.list, (LocalMedia) obj);
    }
}
