/*
 * Shows one WMDownloadBean per row in item_wndownload, copying its url, speed text, progress value
 * and message into four views.
 */
package com.garsaza.watermark.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.WMDownloadBean;

public class WMDownloadAdapter extends BaseQuickAdapter<WMDownloadBean, BaseViewHolder> {
    public WMDownloadAdapter() {
        super(R.layout.item_wndownload);
    }

    /**
     * Binding reads the bean's fields directly, so a change to a bean shows up only after the
     * adapter rebinds that row.
     */
    @Override
    public final void convert(BaseViewHolder helper, WMDownloadBean item) {
        ((TextView) helper.getView(R.id.content_tv)).setText(item.url);
        ((TextView) helper.getView(R.id.speed_tv)).setText(item.speed);
        ((ProgressBar) helper.getView(R.id.progress_bar)).setProgress(item.progress);
        ((TextView) helper.getView(R.id.message_tv)).setText(item.msg);
    }
}
