/*
 * Binds video works with the video row layout. The shared bind runs first, then Glide loads a
 * preview from the video file as the cover, and the duration is shown through TimeUtil.secToTime.
 */
package com.garsaza.watermark.home.adapter;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.works.VideoBean;
import com.garsaza.watermark.utils.TimeUtil;

import java.io.File;

public class WorksVideoAdapter extends WorksAdapter<VideoBean> {
    public WorksVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemLayout() {
        return R.layout.item_works_video;
    }

    @Override
    public void onBindViewHolder(@NonNull WorksAdapter.WorksViewHolder holder, int position) {
        // Unlike the other adapters, this one calls super first. That order is harmless because
        // the base bind does not touch the cover or the duration text.
        super.onBindViewHolder(holder, position);
        VideoBean work = items.get(position);
        // The path is wrapped in a file Uri before being handed to Glide, which loads the cover
        // from the video file.
        Glide.with(holder.itemView.getContext())
                .load(Uri.fromFile(new File(work.getPath())))
                .into(holder.coverIV);
        holder.totalTimeTV.setText(TimeUtil.secToTime(work.getDuration()));
    }

}
