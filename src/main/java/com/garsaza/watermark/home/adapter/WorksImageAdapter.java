/*
 * Binds image works with the image row layout. Glide loads each work's own file path as the cover,
 * and the shared bind then fills in name, creation time, size and selection state.
 */
package com.garsaza.watermark.home.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.works.ImageBean;

public class WorksImageAdapter extends WorksAdapter<ImageBean> {
    public WorksImageAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemLayout() {
        return R.layout.item_works_image;
    }

    @Override
    public void onBindViewHolder(@NonNull WorksAdapter.WorksViewHolder holder, int position) {
        ImageBean work = items.get(position);
        // Glide is tied to the row's context and loads the path string directly into the cover
        // view.
        Glide.with(holder.itemView.getContext())
                .load(work.getPath())
                .into(holder.coverIV);
        super.onBindViewHolder(holder, position);
    }
}
