/*
 * Renders the rows of a comparison table with the BaseRecyclerViewAdapterHelper multi-type
 * adapter. The constructor ties item types 0, 1 and 2 to three layouts, and convert fills a row by
 * the type its EquityComparisonBean reports. Types 0 and 1 fill five text columns; any other type
 * fills a text label plus four yes-or-no icons.
 */
package com.garsaza.watermark.vip.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.EquityComparisonBean;

public class EquityComparisonAdapter extends BaseMultiItemQuickAdapter {

    public EquityComparisonAdapter() {
        // Each type's layout must contain the view ids that convert reads for that type.
        addItemType(0, R.layout.item_comparision);
        addItemType(1, R.layout.item_comparision_title);
        addItemType(2, R.layout.item_comparision_image);
    }

    @Override
    public final void convert(BaseViewHolder baseViewHolder, Object item) {
        EquityComparisonBean bean = (EquityComparisonBean) item;
        switch (bean.getItemType()) {
            // Types 0 and 1 share this branch, so both the row layout and the title layout need
            // the ids view_0_tv to view_4_tv.
            case 0:
            case 1:
                ((TextView) baseViewHolder.getView(R.id.view_0_tv)).setText(bean.getString0());
                ((TextView) baseViewHolder.getView(R.id.view_1_tv)).setText(bean.getString1());
                ((TextView) baseViewHolder.getView(R.id.view_2_tv)).setText(bean.getString2());
                ((TextView) baseViewHolder.getView(R.id.view_3_tv)).setText(bean.getString3());
                ((TextView) baseViewHolder.getView(R.id.view_4_tv)).setText(bean.getString4());
                return;
            // Type 2 and any unregistered type land here. Each boolean picks the yes or no icon
            // for its column, and the last ternary's negated test gives the same mapping as the
            // others.
            default:
                ((TextView) baseViewHolder.getView(R.id.view_0_tv)).setText(bean.getString0());
                ((ImageView) baseViewHolder.getView(R.id.view_1_iv))
                        .setImageResource(bean.isBoolean1() ? R.mipmap.icon_equity_yes : R.mipmap.icon_equity_no);
                ((ImageView) baseViewHolder.getView(R.id.view_2_iv))
                        .setImageResource(bean.isBoolean2() ? R.mipmap.icon_equity_yes : R.mipmap.icon_equity_no);
                ((ImageView) baseViewHolder.getView(R.id.view_3_iv))
                        .setImageResource(bean.isBoolean3() ? R.mipmap.icon_equity_yes : R.mipmap.icon_equity_no);
                ((ImageView) baseViewHolder.getView(R.id.view_4_iv))
                        .setImageResource(!bean.isBoolean4() ? R.mipmap.icon_equity_no : R.mipmap.icon_equity_yes);
                return;
        }
    }
}
