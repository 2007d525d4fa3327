/*
 * Serves as the callback for two screens, chosen by which interface method fires: confirming the
 * delete dialog on LinkDownloadActivity, and receiving a capture result on the picture library's
 * camera screen. The stored list holds the entries to delete in the first case and the media
 * result list in the second, and the stored activity is cast to the screen each path expects.
 */
package com.garsaza.watermark.tools.extract;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garsaza.watermark.databinding.ActivityLinkDownloadBinding;
import com.garsaza.watermark.dialog.ConfirmDialogMark;
import com.garsaza.watermark.event.DownloadListDeleteModeEvent;
import com.garsaza.watermark.tools.extract.model.DownloadViewModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class LinkDownloadPickListener implements ConfirmDialogMark.OnConfirmListener, OnCallbackListener {
    public final AppCompatActivity activity;
    /**
     * The list is kept by reference, so onCall adds to the very list the caller passed in.
     */
    public final List list;

    public LinkDownloadPickListener(AppCompatActivity appCompatActivity, ArrayList arrayList) {
        this.activity = appCompatActivity;
        this.list = arrayList;
    }

    @Override // com.garsaza.watermark.dialog.ConfirmDialogMark.OnConfirmListener
    public final void onConfirm() {
        // Deletes the selection, then leaves the batch delete mode.
        LinkDownloadActivity linkDownloadActivity = (LinkDownloadActivity) this.activity;
        DownloadViewModel.getInstance().deleteDownloadList(this.list);
        // Setting type 1 moves the adapter out of type 2, the only type in which the select all
        // click acts, before the toolbar views are swapped back.
        linkDownloadActivity.getAdapter().setType(1);
        ActivityLinkDownloadBinding binding = linkDownloadActivity.getBinding();
        binding.deleteCancel.setVisibility(View.GONE);
        binding.actionIv.setVisibility(View.VISIBLE);
        binding.selectAll.setVisibility(View.GONE);
        binding.backCloseIV.setVisibility(View.VISIBLE);
        // Posts the end of delete mode on the default bus only after the views are reset.
        EventBus.getDefault().post(new DownloadListDeleteModeEvent(false, 0));
    }

    @Override // com.luck.picture.lib.listener.OnCallbackListener
    public final void onCall(Object obj) {
        // The camera screen's capture callback: the new LocalMedia joins the list, which becomes the
        // screen's result. The callback object must be a LocalMedia, or this throws
        // ClassCastException.
        PictureSelectorCameraEmptyActivity cameraActivity = (PictureSelectorCameraEmptyActivity) this.activity;
        this.list.add((LocalMedia) obj);
        cameraActivity.setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(this.list));
        cameraActivity.finish();
    }
}
