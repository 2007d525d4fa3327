/*
 * Binds LocalMedia entries into two row layouts: an "add more" tile for view type 16 and a video
 * thumbnail with a duration label for type 1. Every row, including the add tile, forwards clicks
 * to the OnVideoClickListener given at construction. The listener receives the item's path, its
 * duration and its adapter position.
 */
package com.garsaza.watermark.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.LocalMedia;
import com.garsaza.watermark.utils.TimeUtils;

public class LocalVideoAdapter extends BaseMultiItemQuickAdapter<LocalMedia, BaseViewHolder> {

    private OnVideoClickListener mListener;

    public LocalVideoAdapter(OnVideoClickListener listener){
        this.mListener = listener;

        // BaseMultiItemQuickAdapter chooses a layout from each item's type, so these numbers must
        // match the types that LocalMedia entries report.
        addItemType(16, R.layout.item_local_add);
        addItemType(1, R.layout.item_local_video);
    }

    @Override
    public final void convert(BaseViewHolder helper, LocalMedia item) {
        if (helper.getItemViewType() == 16) {
            TextView tv = helper.getView(R.id.add_tv);
            tv.setText("添加更多\n可访问视频");
        }else{
            Glide.with(getContext()).asDrawable().load(item.getPath()).centerCrop().placeholder(R.drawable.shape_313131).into((ImageView) helper.getView(R.id.iv));
            TextView tv = helper.getView(R.id.tv_duration);
            tv.setText(TimeUtils.formatCountTimeByLongNoDot(item.getDuration()));
        }
        // The position is read when the click happens, through getBindingAdapterPosition, so it
        // reflects any inserts or removals made after binding.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.select(item.getPath(), item.getDuration(), helper.getBindingAdapterPosition());
                }
            }
        });
    }

    public interface OnVideoClickListener{
        void select(String path, long duration, int position);
    }
}
