/*
 * Binds each DownBean in a format list to a row showing its type, size and language, plus controls
 * that follow the download state. The full convert fills the three labels and then draws the
 * status. A payload of 2 redraws only the status. This adapter draws no selection, so any other
 * payload goes to the base implementation. Taps on the start, retry, resume, play, copy-link and
 * progress views are mapped by DownloadViewHolder to listener calls that carry the row's adapter
 * position.
 */
package com.garsaza.watermark.tools.extract.adapter.youtube;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.tools.extract.adapter.DownloadBaseAdapter;
import com.garsaza.watermark.tools.extract.view.DownloadProgressBar;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ADownloadAdapter extends DownloadBaseAdapter {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Rows come from item_a_download, and the holder resolves its ids in that layout.
     */
    public ADownloadAdapter() {
        super(R.layout.item_a_download);
    }

    @Override
    public final void convert(BaseViewHolder helper, Object itemObj) {
        // The casts assume this class's DownloadViewHolder and DownBean items; other types throw
        // ClassCastException.
        DownloadViewHolder holder = (DownloadViewHolder) helper;
        DownBean item = (DownBean) itemObj;
        holder.formatTv.setText(item.type);
        holder.sizeTv.setText(item.size);
        holder.languageTv.setText(item.language);

        updateDownloadStatus(holder, item);
    }

    @Override
    public final void convert(BaseViewHolder helper, Object item, List<?> payloads) {
        DownloadViewHolder holder = (DownloadViewHolder) helper;
        DownBean downBean = (DownBean) item;
        // Only the first payload is checked, and only against 2; everything else, including an
        // empty list, takes the super path.
        if (payloads.size() > 0) {
            if (payloads.get(0).equals(2)) {
                //只更新进度
                updateDownloadStatus(holder, downBean);
                return;
            }
        }
        super.convert(helper, downBean, payloads);
    }


    /**
     * Each branch sets the visibility of all five state views, so a recycled row shows exactly one
     * of them. These are the progress bar (for statuses 1, 2 and 5), failTv (4), playTv (6),
     * resumeTv (3), and downloadLayout (any other value). INVISIBLE rather than GONE keeps every
     * control's space, so the row does not shift between states.
     */
    private void updateDownloadStatus(@NotNull DownloadViewHolder holder, DownBean item) {
        switch (item.downloadStatus) {
            case 1: //准备
                holder.progressBar.setPrepare();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.failTv.setVisibility(View.INVISIBLE);
                holder.playTv.setVisibility(View.INVISIBLE);
                holder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(holder.resumeTv, View.INVISIBLE);

                break;
            case 2: //下载中
                holder.progressBar.setProgress(item.progress);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.failTv.setVisibility(View.INVISIBLE);
                holder.playTv.setVisibility(View.INVISIBLE);
                holder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(holder.resumeTv, View.INVISIBLE);
                break;
            case 6: //完成
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.failTv.setVisibility(View.INVISIBLE);
                holder.playTv.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(holder.resumeTv, View.INVISIBLE);
                break;
            case 4: //失败
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.failTv.setVisibility(View.VISIBLE);
                // failTv is made visible and then passed to setError with errorType and lSize.
                // Tapping it calls onStart.
                setError(holder.failTv, item.errorType, item.lSize);
                holder.playTv.setVisibility(View.INVISIBLE);
                holder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(holder.resumeTv, View.INVISIBLE);
                break;
            case 5: //保存中
                // While saving, the bar is shown again. A tap on it during this status is ignored
                // by the pause check in onClick.
                holder.progressBar.setSaveIng();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.failTv.setVisibility(View.INVISIBLE);
                holder.playTv.setVisibility(View.INVISIBLE);
                holder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(holder.resumeTv, View.INVISIBLE);
                break;
            case 3: //暂停
                // The bar's progress is still updated while it is hidden, so it already holds the
                // paused value when a resume makes it visible again.
                holder.progressBar.setProgress(item.progress);
                setViewVisibility(holder.progressBar, View.INVISIBLE);
                setViewVisibility(holder.failTv, View.INVISIBLE);
                setViewVisibility(holder.playTv, View.INVISIBLE);
                setViewVisibility(holder.downloadLayout, View.INVISIBLE);
                setViewVisibility(holder.resumeTv, View.VISIBLE);
                break;
            // A status outside 1 to 6 shows only downloadLayout. Tapping it calls onStart to begin
            // the download.
            default:
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.failTv.setVisibility(View.INVISIBLE);
                holder.playTv.setVisibility(View.INVISIBLE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                setViewVisibility(holder.resumeTv, View.INVISIBLE);
                break;
        }
    }

    /**
     * The class is inner (not static), so onClick can reach the adapter's listener and getItem
     * directly.
     */
    public class DownloadViewHolder extends BaseViewHolder implements View.OnClickListener {

        public final DownloadProgressBar progressBar;
        public final TextView resumeTv;
        public final TextView failTv;
        public final TextView playTv;
        public final TextView formatTv;
        public final TextView sizeTv;
        public final View downloadLayout;
        public final TextView languageTv;

        public DownloadViewHolder(@NotNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.y_down_progress_pb);
            resumeTv = itemView.findViewById(R.id.y_resume_tv);
            failTv = itemView.findViewById(R.id.y_fail_tv);
            playTv = itemView.findViewById(R.id.y_play_tv);
            // copyLinkCl is only needed to register the click. The two quality views are looked up
            // but kept in no field.
            View copyLinkCl = itemView.findViewById(R.id.y_copy_link_cl);
            TextView qualityLeftTv = itemView.findViewById(R.id.quality_left_tv);
            TextView qualityRightTv = itemView.findViewById(R.id.quality_right_tv);
            formatTv = itemView.findViewById(R.id.y_format_tv);
            sizeTv = itemView.findViewById(R.id.y_size_tv);
            downloadLayout = itemView.findViewById(R.id.y_download_layout);
            languageTv = itemView.findViewById(R.id.language_tv);

            failTv.setOnClickListener(this);
            copyLinkCl.setOnClickListener(this);
            downloadLayout.setOnClickListener(this);
            playTv.setOnClickListener(this);
            progressBar.setOnClickListener(this);
            resumeTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // If no listener is set, every tap is ignored.
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.y_play_tv: {
                        listener.onPlay(getBindingAdapterPosition());
                        break;
                    }
                    // Starting from idle, retrying after failure and resuming after pause all lead
                    // to the same onStart call.
                    case R.id.y_download_layout:
                    case R.id.y_fail_tv:
                    case R.id.y_resume_tv:
                        listener.onStart(getBindingAdapterPosition());
                        break;
                    case R.id.y_copy_link_cl:
                        listener.onCopyLink(getBindingAdapterPosition());
                        break;

                    case R.id.y_down_progress_pb: {
                        int position = getBindingAdapterPosition();
                        // The position is NO_POSITION while the row is being removed or rebound,
                        // and breaking avoids getItem(-1).
                        if (position == RecyclerView.NO_POSITION) {
                            break;
                        }
                        DownBean downBean = (DownBean) getItem(position);
                        // Pause is sent only for items that are preparing or downloading, so taps
                        // during saving or in any other status are dropped.
                        if (downBean.downloadStatus == 2 ||
                                downBean.downloadStatus == 1) {
                            listener.onPause(getBindingAdapterPosition());
                        }
                        break;
                    }
                }
            }
        }
    }


}
