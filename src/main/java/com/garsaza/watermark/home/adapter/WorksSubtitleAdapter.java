/*
 * Binds subtitle works: it uses the subtitle row layout and a fixed subtitle icon as the cover.
 * Everything else comes from the shared bind in the base adapter.
 */
package com.garsaza.watermark.home.adapter;

import android.content.Context;

import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.works.SubtitleBean;

import org.jetbrains.annotations.NotNull;

public class WorksSubtitleAdapter extends WorksAdapter<SubtitleBean> {
    public WorksSubtitleAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemLayout() {
        return R.layout.item_works_subtitle;
    }

    @Override
    public void onBindViewHolder(@NotNull WorksAdapter.WorksViewHolder holder, int position) {
        holder.coverIV.setImageResource(R.mipmap.icon_works_subtitle);
        super.onBindViewHolder(holder, position);
    }
}
