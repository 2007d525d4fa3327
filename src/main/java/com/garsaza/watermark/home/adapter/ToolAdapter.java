/*
 * Binds ToolBean items to rows inflated from the item_tool layout. Each view holder looks up the
 * icon and label views once when it is built, and convert writes the bean's icon resource and name
 * into them for every row bound.
 */
package com.garsaza.watermark.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.ToolBean;

import org.jetbrains.annotations.NotNull;

public class ToolAdapter extends BaseQuickAdapter<ToolBean, ToolAdapter.ToolViewHolder> {

    public ToolAdapter() {
        super(R.layout.item_tool);
    }

    @Override
    public final void convert(ToolViewHolder holder, ToolBean toolBean) {
        // setImageResource treats the bean's icon value as a drawable resource id.
        holder.getToolIconView().setImageResource(toolBean.getIcon());
        holder.getToolTextView().setText(toolBean.getName());
    }

    public class ToolViewHolder extends BaseViewHolder {
        private ImageView toolIV;
        private TextView toolTV;

        public ToolViewHolder(@NotNull View itemView) {
            super(itemView);
            // These ids must exist in item_tool, otherwise the getters return null and convert
            // fails.
            toolIV = itemView.findViewById(R.id.tool_iv);
            toolTV = itemView.findViewById(R.id.tool_tv);
        }

        public ImageView getToolIconView() {
            return toolIV;
        }

        public TextView getToolTextView() {
            return toolTV;
        }
    }
}
