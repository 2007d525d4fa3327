/*
 * Binds one list of download options, one row per DownBean, showing language, format and size.
 * Each row's controls are switched to match the bean's downloadStatus: progress, failure, share,
 * resume or download. A full bind fills the text and then applies the status. A bind whose first
 * payload is 2 re-applies only the status, so progress updates leave the text alone. The row
 * holder turns taps into listener calls keyed by the row's adapter position.
 */
package com.garsaza.watermark.tools.extract.adapter.youtube;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.tools.extract.adapter.DownloadBaseAdapter;
import com.garsaza.watermark.tools.extract.view.DownloadProgressBar;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Rows are inflated from item_t_download. convert casts each holder to the inner
 * DownloadViewHolder, so the holders handed to it must be of that type.
 */
public class TDownloadAdapter extends DownloadBaseAdapter {

    public TDownloadAdapter() {
        super(R.layout.item_t_download);
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {
        DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
        DownBean bean = (DownBean) item;

        // The language is shown with one leading space.
        viewHolder.languageTv.setText(" " + bean.language);
        //视频格式
        viewHolder.formatTv.setText(bean.type);
        viewHolder.sizeTv.setText(bean.size);

        // Status is applied last, after the text fields, on every full bind. A recycled row
        // therefore never keeps the control states of the bean it showed before.
        updateDownloadStatus(viewHolder, bean);
    }

    /**
     * Partial-bind entry point. Only the first payload is checked. equals(2) compares against a
     * boxed Integer, so a payload of Integer 2 matches but a Long 2 or the String "2" does not.
     */
    @Override
    public final void convert(BaseViewHolder holder, Object item, List payloads) {
        DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
        DownBean bean = (DownBean) item;
        // payload 2 only refreshes the download state
        if (payloads.size() > 0 && payloads.get(0).equals(2)) {
            updateDownloadStatus(viewHolder, bean);
        } else {
            // Any other payload, or an empty list, goes to the base class's handling.
            super.convert(viewHolder, item, payloads);
        }
    }

    /**
     * Every branch sets all five controls (progress bar, fail text, share, download layout,
     * resume). This way no control keeps the visibility left by an earlier status. Status 5 has no
     * case here, so it falls to the default and shows the download layout like any unlisted value.
     */
    private void updateDownloadStatus(@NotNull DownloadViewHolder viewHolder, DownBean bean) {
        switch (bean.downloadStatus) {
            case 4: // error
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.failTv.setVisibility(View.VISIBLE);
                // The fail text gets its content from the bean's errorType and lSize through the
                // base class's setError.
                setError(viewHolder.failTv, bean.errorType, bean.lSize);

                viewHolder.shareTv.setVisibility(View.INVISIBLE);
                viewHolder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);

                break;
            case 1: // prepare
                // Preparing puts the bar into its prepare mode instead of showing a progress
                // value.
                viewHolder.progressBar.setPrepare();
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.failTv.setVisibility(View.INVISIBLE);
                viewHolder.shareTv.setVisibility(View.INVISIBLE);
                viewHolder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
            case 2: // downloading
                viewHolder.progressBar.setProgress(bean.progress);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.failTv.setVisibility(View.INVISIBLE);
                viewHolder.shareTv.setVisibility(View.INVISIBLE);
                viewHolder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
            case 3: // paused
                // Progress is still written while the bar is hidden, so the bar holds the current
                // value when a later status shows it again.
                viewHolder.progressBar.setProgress(bean.progress);
                //隐藏试图 progress
                setViewVisibility(viewHolder.progressBar, View.INVISIBLE);
                setViewVisibility(viewHolder.failTv, View.INVISIBLE);
                setViewVisibility(viewHolder.shareTv, View.INVISIBLE);
                setViewVisibility(viewHolder.downloadLayout, View.INVISIBLE);
                //显示 继续下载按钮
                setViewVisibility(viewHolder.resumeTv, View.VISIBLE);
                break;
            // Status 6: only the share control is visible.
            case 6: // downloaded
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.failTv.setVisibility(View.INVISIBLE);
                viewHolder.shareTv.setVisibility(View.VISIBLE);
                viewHolder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
            // Status 0, or any value not listed above, shows the download layout as the row's only
            // action.
            default: // not downloaded
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.failTv.setVisibility(View.INVISIBLE);
                viewHolder.shareTv.setVisibility(View.INVISIBLE);
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
        }
    }

    /**
     * Looks up the row's views once and registers itself as the click listener for five of them.
     * The progress bar gets no listener, so tapping it does nothing in these rows.
     */
    public class DownloadViewHolder extends BaseViewHolder implements View.OnClickListener {

        public final DownloadProgressBar progressBar;
        public final TextView failTv;
        public final TextView shareTv;
        public final TextView resumeTv;
        public final TextView languageTv;
        public final TextView formatTv;
        public final TextView sizeTv;

        public final View downloadLayout;

        public DownloadViewHolder(@NotNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.y_down_progress_pb);
            resumeTv = itemView.findViewById(R.id.y_resume_tv);
            failTv = itemView.findViewById(R.id.y_fail_tv);
            shareTv = itemView.findViewById(R.id.y_share_tv);

            // The copy-link layout is kept only as a local. It is needed just to attach the
            // listener, and binding never changes it.
            View copyLinkLayout = itemView.findViewById(R.id.y_copy_link_cl);
            languageTv = itemView.findViewById(R.id.language_tv);
            formatTv = itemView.findViewById(R.id.y_format_tv);
            sizeTv = itemView.findViewById(R.id.y_size_tv);
            downloadLayout = itemView.findViewById(R.id.y_download_layout);

            failTv.setOnClickListener(this);
            copyLinkLayout.setOnClickListener(this);
            downloadLayout.setOnClickListener(this);
            shareTv.setOnClickListener(this);
            resumeTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, every tap is ignored.
            if (listener == null) {
                return;
            }
            // Fail, download and resume all call onStart, so a failed or paused download restarts
            // through the same path as a first download. The position is passed exactly as
            // getBindingAdapterPosition returns it.
            switch (v.getId()) {
                case R.id.y_fail_tv:
                case R.id.y_download_layout:
                case R.id.y_resume_tv:
                    listener.onStart(getBindingAdapterPosition());
                    break;
                case R.id.y_share_tv:
                    listener.onShare(getBindingAdapterPosition());
                    break;
                case R.id.y_copy_link_cl:
                    listener.onCopyLink(getBindingAdapterPosition());
                    break;
            }
        }
    }

}
