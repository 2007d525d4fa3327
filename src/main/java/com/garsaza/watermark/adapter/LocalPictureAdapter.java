/*
 * Grid adapter for local media with several item types: type 16 is an "add" tile, and the other
 * types show a center-cropped thumbnail. One type also shows a duration, and the rest show a GIF
 * badge when the file is a GIF. The type for each row comes from the item itself through
 * BaseMultiItemQuickAdapter.
 */
package com.garsaza.watermark.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.LocalMedia;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.TimeUtils;

public class LocalPictureAdapter extends BaseMultiItemQuickAdapter {

    private boolean white;

    public LocalPictureAdapter() {
        addItemType(16, R.layout.item_local_add);
        addItemType(2, R.layout.item_local_picture);
    }

    @Override
    public final void convert(BaseViewHolder baseViewHolder, Object o) {
        LocalMedia media = (LocalMedia) o;
        if (baseViewHolder.getItemViewType() == 16) {
            // The white tint is applied only after setWhite has been called; otherwise the add
            // icon keeps its layout tint.
            if (white) {
                ImageView addIv = baseViewHolder.getView(R.id.add_iv);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.WHITE);
                addIv.setImageTintList(colorStateList);
            }
        } else if (baseViewHolder.getItemViewType() == 1) {
            ImageView ivLocal = baseViewHolder.getView(R.id.iv);
            Glide.with(getContext()).asDrawable().load(media.getPath()).centerCrop().placeholder(R.drawable.shape_313131)
                    .into(ivLocal);
            TextView duration = baseViewHolder.getView(R.id.tv_duration);
            // Duration text is formatted from media.getDuration() by TimeUtils.
            duration.setText(TimeUtils.formatCountTimeByLongNoDot(media.getDuration()));

        } else {
            // The badge is set visible or gone on every bind because recycled holders keep the
            // last state.
            if (FileUtils.isGIFFile(media.getPath())) {
                baseViewHolder.getView(R.id.gif_sign).setVisibility(View.VISIBLE);
            } else {
                baseViewHolder.getView(R.id.gif_sign).setVisibility(View.GONE);
            }
            ImageView ivLocal = baseViewHolder.getView(R.id.iv);
            Glide.with(getContext()).asDrawable().load(media.getPath()).centerCrop().placeholder(R.drawable.shape_313131)
                    .into(ivLocal);
        }

    }

    /**
     * One-way switch. Add tiles that are already bound change only when they are bound again.
     */
    public void setWhite() {
        this.white = true;
    }
}
