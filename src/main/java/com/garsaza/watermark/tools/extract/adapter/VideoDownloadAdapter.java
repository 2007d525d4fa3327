/*
 * Binds each DownBean in a video download list to a row showing a cover, an optional quality
 * label, a copy-link icon, a duration label, a selection frame and the download state. The full
 * convert fills the static parts and then calls the selection and status helpers. The payload
 * convert calls just one helper: payload 1 for selection, payload 2 for status. Status redraws
 * also refresh the duration label. Taps on the row's views are turned by DownloadViewHolder into
 * calls on the inherited listener, carrying the row's adapter position.
 */
package com.garsaza.watermark.tools.extract.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.tools.extract.view.DownloadProgressBar;
import com.garsaza.watermark.utils.TimeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 下载界面视频信息展示adapter
 */
public class VideoDownloadAdapter extends DownloadBaseAdapter {

    /**
     * Rows are inflated from item_video_download, and the holder's ids are looked up in that
     * layout.
     */
    public VideoDownloadAdapter() {
        super(R.layout.item_video_download);
    }

    @Override
    public final void convert(BaseViewHolder helper, Object itemObj) {
        // The casts require holders of this class's DownloadViewHolder type and DownBean items;
        // any other type throws ClassCastException.
        DownloadViewHolder holder = (DownloadViewHolder) helper;
        DownBean item = (DownBean) itemObj;

        if (!TextUtils.isEmpty(item.cover)) {
            // asDrawable lets Glide hand back whatever drawable type the cover decodes to.
            // icon_video_place shows until the load finishes.
            Glide.with(getContext()).asDrawable().load(item.cover).placeholder(R.mipmap.icon_video_place).into(holder.coverIv);
        } else {
            // Cancelling the pending request stops a cover from a previously bound item from
            // landing on this recycled view after the placeholder is set.
            Glide.with(getContext()).clear(holder.coverIv);
            holder.coverIv.setImageResource(R.mipmap.icon_video_place);
        }

        // A null or empty quality hides the label with GONE, so it takes no space in the row.
        if (TextUtils.isEmpty(item.quality)) {
            holder.qualityTv.setVisibility(View.GONE);
        } else {
            holder.qualityTv.setVisibility(View.VISIBLE);
            holder.qualityTv.setText(item.quality);
        }
        // INVISIBLE keeps the icon's space when there is no url, so the row layout does not shift.
        // An invisible view also receives no clicks, so onCopyLink cannot fire for such a row.
        holder.copyLinkIv.setVisibility(TextUtils.isEmpty(item.url) ? View.INVISIBLE : View.VISIBLE);

        updateSelectStatus(holder, item);

        updateDownloadStatus(holder, item);
    }

    @Override
    public final void convert(BaseViewHolder helper, Object item, List<?> payloads) {
        DownloadViewHolder holder = (DownloadViewHolder) helper;
        DownBean downBean = (DownBean) item;
        // Only the first payload is examined. An empty list, or any other value, goes to the base
        // implementation.
        if (payloads.size() > 0) {
            if (payloads.get(0).equals(1)) {
                //只更新选中状态
                updateSelectStatus(holder, downBean);
                return;
            } else if (payloads.get(0).equals(2)) {
                //只更新进度
                updateDownloadStatus(holder, downBean);
                return;
            }
        }
        super.convert(helper, downBean, payloads);
    }

    /**
     * Each branch sets all three of progressBar, failTv and playIv, so no visibility survives from
     * a recycled row. Statuses other than 1, 2, 4 and 6 hide all three.
     */
    private void updateDownloadStatus(@NotNull DownloadViewHolder holder, DownBean item) {
        switch (item.downloadStatus) {
            case 1: //准备
                holder.progressBar.setPrepare();
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.failTv.setVisibility(View.GONE);
                holder.playIv.setVisibility(View.GONE);
                break;
            case 2: //下载中
                holder.progressBar.setProgress(item.progress);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.failTv.setVisibility(View.GONE);
                holder.playIv.setVisibility(View.GONE);
                break;
            case 6: //完成
                holder.progressBar.setVisibility(View.GONE);
                holder.failTv.setVisibility(View.GONE);
                holder.playIv.setVisibility(View.VISIBLE);
                break;
            case 4: //失败
                holder.progressBar.setVisibility(View.GONE);
                holder.failTv.setVisibility(View.VISIBLE);
                // failTv is shown and then handed to setError with errorType and lSize. A tap on
                // it calls onStart to retry.
                setError(holder.failTv, item.errorType, item.lSize);
                holder.playIv.setVisibility(View.GONE);
                break;
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.failTv.setVisibility(View.GONE);
                holder.playIv.setVisibility(View.GONE);
                break;
        }

        // The duration is redrawn here instead of in the full convert, so progress-only payloads
        // refresh it as well. A duration of zero or less hides the label with GONE.
        if (item.duration > 0) {
            holder.durationTv.setVisibility(View.VISIBLE);
            String str = TimeUtil.secToTime(item.duration);
            holder.durationTv.setText(str);
        } else {
            holder.durationTv.setVisibility(View.GONE);
        }
    }

    private void updateSelectStatus(@NotNull DownloadViewHolder holder, DownBean item) {
        // Membership relies on DownBean equality in selectedItems. A background resource of 0
        // clears the highlight frame.
        if (selectedItems.contains(item)) {
            holder.selectStatusView.setBackgroundResource(R.drawable.shape_fe7122_8);
            holder.selectIv.setVisibility(View.VISIBLE);
        } else {
            holder.selectStatusView.setBackgroundResource(0);
            holder.selectIv.setVisibility(View.GONE);
        }
    }


    /**
     * The class is inner (not static), so onClick can read the enclosing adapter's listener and
     * call getItem.
     */
    public class DownloadViewHolder extends BaseViewHolder implements View.OnClickListener {

        public final View selectStatusView;
        public final ImageView selectIv;
        public final DownloadProgressBar progressBar;
        public final TextView failTv;
        public final ImageView playIv;
        public final TextView durationTv;
        public final ImageView copyLinkIv;
        public final TextView qualityTv;
        public final ImageView coverIv;

        public DownloadViewHolder(@NotNull View itemView) {
            super(itemView);
            selectStatusView = itemView.findViewById(R.id.select_status);
            selectIv = itemView.findViewById(R.id.select_iv);
            progressBar = itemView.findViewById(R.id.down_progress_pb);
            failTv = itemView.findViewById(R.id.fail_tv);
            playIv = itemView.findViewById(R.id.play_iv);
            durationTv = itemView.findViewById(R.id.duration_tv);
            copyLinkIv = itemView.findViewById(R.id.copy_link_iv);
            qualityTv = itemView.findViewById(R.id.quality_tv);
            coverIv = itemView.findViewById(R.id.cover_iv);

            // All five clickable views share this single handler, which tells them apart by view
            // id.
            selectStatusView.setOnClickListener(this);
            copyLinkIv.setOnClickListener(this);
            playIv.setOnClickListener(this);
            failTv.setOnClickListener(this);
            progressBar.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps have no effect.
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.play_iv: {
                        listener.onPlay(getBindingAdapterPosition());
                        break;
                    }
                    case R.id.fail_tv:
                        listener.onStart(getBindingAdapterPosition());
                        break;
                    case R.id.copy_link_iv:
                        listener.onCopyLink(getBindingAdapterPosition());
                        break;
                    case R.id.select_status:
                        listener.onSelect(getBindingAdapterPosition());
                        break;
                    case R.id.down_progress_pb: {
                        int position = getBindingAdapterPosition();
                        // NO_POSITION appears while the row is being removed or rebound. Breaking
                        // here avoids getItem(-1).
                        if (position == RecyclerView.NO_POSITION) {
                            break;
                        }
                        DownBean downBean = (DownBean) getItem(position);
                        // Only a preparing or downloading item can be paused from the progress
                        // bar; in any other status the tap is dropped.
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
