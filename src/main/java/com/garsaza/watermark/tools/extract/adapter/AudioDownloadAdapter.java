/*
 * Binds audio rows of the extraction download screen from DownBean items: cover, copy-link button,
 * selection frame, download state and duration. A full bind sets all of these. A partial refresh
 * posted by the base adapter redraws only the selection (payload 1) or only the download state
 * (payload 2), so progress ticks don't reload the cover. Selection is read from the base adapter's
 * selectedItems list. Taps on the row's views become DownloadAdapterListener calls carrying the
 * row's adapter position, through an inner view holder that the base adapter builds with this
 * adapter as its outer instance.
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
 * 下载界面音频信息展示adapter
 */
public class AudioDownloadAdapter extends DownloadBaseAdapter {

    public AudioDownloadAdapter() {
        super(R.layout.item_audio_download);
    }

    @Override
    public final void convert(BaseViewHolder helper, Object itemObj) {
        // The cast holds because the base createBaseViewHolder builds the inner DownloadViewHolder
        // declared in this class.
        DownloadViewHolder holder = (DownloadViewHolder) helper;
        DownBean item = (DownBean) itemObj;

        if (!TextUtils.isEmpty(item.cover)) {
            Glide.with(getContext()).asBitmap().load(item.cover).placeholder(R.mipmap.icon_works_audio).into(holder.iconIv);
        } else {
            // Clearing Glide first keeps a pending load started for the view's previous item from
            // replacing the fallback image after the view is recycled.
            Glide.with(getContext()).clear(holder.iconIv);
            holder.iconIv.setImageResource(R.mipmap.icon_audio_bg);
        }
        // INVISIBLE rather than GONE keeps the button's space in the row when there is no link.
        holder.copyLinkIv.setVisibility(TextUtils.isEmpty(item.url) ? View.INVISIBLE : View.VISIBLE);

        updateSelectStatus(holder, item);

        updateDownloadStatus(holder, item);
    }

    @Override
    public final void convert(BaseViewHolder helper, Object item, List<?> payloads) {
        DownloadViewHolder holder = (DownloadViewHolder) helper;
        DownBean downBean = (DownBean) item;
        // Only the first payload is read. An empty list, or one whose first entry is neither 1 nor
        // 2, falls through to the superclass. equals compares against the boxed Integer that
        // notifyItemChanged was given.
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

    private void updateDownloadStatus(@NotNull DownloadViewHolder holder, DownBean item) {
        // Status 1 and 2 show the progress bar, 6 the play button and 4 the failure text; any
        // other value hides all three. Each case sets all three views because a recycled holder
        // keeps the visibility left by its previous row.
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
                // The text comes from DownBean.getSimpleErrorStr(errorType); the base setError
                // does not use lSize.
                setError(holder.failTv, item.errorType, item.lSize);
                holder.playIv.setVisibility(View.GONE);
                break;
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.failTv.setVisibility(View.GONE);
                holder.playIv.setVisibility(View.GONE);
                break;
        }

        // The duration is redrawn with every progress refresh too. A value of 0 or below hides the
        // label, while 75 shows TimeUtil.secToTime(75).
        if (item.duration > 0) {
            holder.durationTv.setVisibility(View.VISIBLE);
            holder.durationTv.setText(TimeUtil.secToTime(item.duration));
        } else {
            holder.durationTv.setVisibility(View.GONE);
        }
    }

    private void updateSelectStatus(@NotNull DownloadViewHolder holder, DownBean item) {
        // contains relies on DownBean's equals. The list may be the one handed in through
        // setSelectItems, so it is read afresh at each bind.
        if (selectedItems.contains(item)) {
            holder.selectStatusView.setBackgroundResource(R.drawable.shape_fe7122_8);
            holder.selectIv.setVisibility(View.VISIBLE);
        } else {
            holder.selectStatusView.setBackgroundResource(0);
            holder.selectIv.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static so onClick can reach the adapter's listener and items; the base adapter creates
     * it through its (adapter, View) constructor.
     */
    public class DownloadViewHolder extends BaseViewHolder implements View.OnClickListener {

        public final View selectStatusView;
        public final ImageView selectIv;
        public final DownloadProgressBar progressBar;
        public final TextView failTv;
        public final ImageView playIv;
        public final TextView durationTv;
        public final ImageView copyLinkIv;
        public final ImageView iconIv;

        public DownloadViewHolder(@NotNull View itemView) {
            super(itemView);
            selectStatusView = itemView.findViewById(R.id.select_status);
            selectIv = itemView.findViewById(R.id.select_iv);
            progressBar = itemView.findViewById(R.id.down_progress_pb);
            failTv = itemView.findViewById(R.id.fail_tv);
            playIv = itemView.findViewById(R.id.play_iv);
            durationTv = itemView.findViewById(R.id.duration_tv);
            copyLinkIv = itemView.findViewById(R.id.copy_link_iv);
            iconIv = itemView.findViewById(R.id.icon_iv);

            selectStatusView.setOnClickListener(this);
            copyLinkIv.setOnClickListener(this);
            playIv.setOnClickListener(this);
            failTv.setOnClickListener(this);
            progressBar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, every tap is ignored.
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.play_iv:
                        listener.onPlay(getBindingAdapterPosition());
                        break;
                    case R.id.fail_tv:
                        listener.onStart(getBindingAdapterPosition());
                        break;
                    case R.id.copy_link_iv:
                        listener.onCopyLink(getBindingAdapterPosition());
                        break;
                    case R.id.select_status:
                        listener.onSelect(getBindingAdapterPosition());
                        break;
                    // A tap on the progress bar pauses only while the row is preparing (1) or
                    // downloading (2); for any other status it does nothing. The position is
                    // checked first because getItem needs a valid index.
                    case R.id.down_progress_pb: {
                        int position = getBindingAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            break;
                        }
                        DownBean downBean = (DownBean) getItem(position);
                        if (downBean.downloadStatus == 2 || downBean.downloadStatus == 1) {
                            listener.onPause(getBindingAdapterPosition());
                        }
                        break;
                    }
                }
            }
        }
    }
}
