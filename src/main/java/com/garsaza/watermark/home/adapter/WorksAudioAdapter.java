/*
 * Binds audio works: it uses the audio row layout, shows a fixed audio icon as the cover, and
 * formats the duration with TimeUtil.secToTime. It then hands off to the shared bind for name,
 * time, size and selection.
 */
package com.garsaza.watermark.home.adapter;

import android.content.Context;

import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.works.AudioBean;
import com.garsaza.watermark.utils.TimeUtil;

import org.jetbrains.annotations.NotNull;

public class WorksAudioAdapter extends WorksAdapter<AudioBean> {
    public WorksAudioAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getItemLayout() {
        return R.layout.item_works_audio;
    }

    @Override
    public void onBindViewHolder(@NotNull WorksAdapter.WorksViewHolder holder, int position) {
        // The cover and duration are set before super is called, because the base bind touches
        // neither of them.
        AudioBean work = (AudioBean) getData().get(position);
        holder.coverIV.setImageResource(R.mipmap.icon_works_audio);
        holder.totalTimeTV.setText(TimeUtil.secToTime(work.getDuration()));
        super.onBindViewHolder(holder, position);
    }
}
