package com.garsaza.watermark.tools.extract.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.bean.DownBean;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the extraction screens' row adapters. Rows are refreshed in part with payload 1
 * (selection) and payload 2 (download state); the selection list is shared with the view model.
 */
public abstract class DownloadBaseAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    protected DownloadAdapterListener listener;

    protected List<DownBean> selectedItems = new ArrayList<>();

    public DownloadBaseAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    public DownloadAdapterListener getListener() {
        return listener;
    }

    public void setListener(DownloadAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show on the next selection refresh.
     */
    public void setSelectItems(List<DownBean> selectItems) {
        selectedItems = selectItems;
    }

    public void updateStatus(int position) {
        notifyItemChanged(position, 1);
    }

    public void updateDownloadStatus(int position) {
        notifyItemChanged(position, 2);
    }

    protected void setError(TextView failTv, int errorType, long lSize) {
        failTv.setText(DownBean.getSimpleErrorStr(errorType));
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Each row adapter declares an inner BaseViewHolder subclass; it is built with this adapter as
     * its outer instance.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        for (Class<?> c = getClass(); c != DownloadBaseAdapter.class; c = c.getSuperclass()) {
            for (Class<?> inner : c.getDeclaredClasses()) {
                if (BaseViewHolder.class.isAssignableFrom(inner)) {
                    try {
                        Constructor<?> constructor = inner.getDeclaredConstructor(c, View.class);
                        return (BaseViewHolder) constructor.newInstance(this, view);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return super.createBaseViewHolder(view);
    }
}
