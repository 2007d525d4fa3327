/*
 * Routes clicks from the image viewer screens to static entry points, using a fixed index chosen
 * at construction. Indices 0 to 3 call cancel, delete, rename and share on ImagePlayerActivity,
 * and any other value calls cancel on ImagePreviewActivity.
 */
package com.garsaza.watermark.player.image;

import android.view.View;

import com.garsaza.watermark.base.BaseActivity;

public final class ImageClickListener implements View.OnClickListener {

    public ImageClickListener(BaseActivity activity, int value) {
        super();
        this.index = value;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity is cast on every click, so an index of 0 to 3 must be paired with an
        // ImagePlayerActivity and any other index with an ImagePreviewActivity; otherwise the cast
        // throws ClassCastException.
        switch (index) {
            case 0:
                ImagePlayerActivity.onCancelClick((ImagePlayerActivity) activity, view);
                break;
            case 1:
                ImagePlayerActivity.onDeleteClick((ImagePlayerActivity) activity, view);
                break;
            case 2:
                ImagePlayerActivity.onRenameClick((ImagePlayerActivity) activity, view);
                break;
            case 3:
                ImagePlayerActivity.onShareClick((ImagePlayerActivity) activity, view);
                break;
            default:
                ImagePreviewActivity.onCancelClick((ImagePreviewActivity) activity, view);
                break;
        }
    }

    public final int index;
    public final BaseActivity activity;
}
