/*
 * Binds StartBean items to rows inflated from the item_start layout. Each view holder looks up the
 * icon, main title and subtitle views once when it is built, and convert then writes the bean's
 * icon and two texts into those cached views for every row bound.
 */
package com.garsaza.watermark.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.StartBean;

import org.jetbrains.annotations.NotNull;

public class StartAdapter extends BaseQuickAdapter<StartBean, StartAdapter.StartViewHolder> {

    public StartAdapter() {
        super(R.layout.item_start);
    }

    @Override
    public final void convert(StartViewHolder holder, StartBean startBean) {
        // setImageResource treats the bean's icon value as a drawable resource id.
        holder.getIconView().setImageResource(startBean.getIcon());
        holder.getMainTitleView().setText(startBean.getMainTitle());
        holder.getSubTitleView().setText(startBean.getSubTitle());
    }

    /**
     * Holds the row's three child views so each bind skips repeated view lookups.
     */
    public class StartViewHolder extends BaseViewHolder {

        private ImageView iconIV;
        private TextView mainTV;
        private TextView subTV;

        public StartViewHolder(@NotNull View itemView) {
            super(itemView);
            // These ids must exist in item_start, otherwise the getters return null and convert
            // fails.
            iconIV = itemView.findViewById(R.id.icon_iv);
            mainTV = itemView.findViewById(R.id.main_title_tv);
            subTV = itemView.findViewById(R.id.sub_title_tv);
        }

        public ImageView getIconView() {
            return iconIV;
        }

        public TextView getMainTitleView() {
            return mainTV;
        }

        public TextView getSubTitleView() {
            return subTV;
        }
    }
}
