/*
 * Shows the download list as a RecyclerView ListAdapter of DownBean rows, diffed by id, each with
 * a title, cover, type badge, divider and download state. In type 1 each row offers start/pause
 * and delete, forwarded to DownloadListAdapterListener with the row position. In type 2 a tap on a
 * row toggles it in selects, and the new count is posted on EventBus. updateDownloadStatus sends a
 * payload that makes the bind redraw only the state through bindStatus, while any other change
 * rebinds the whole row. setType and selectAll redraw every row so the mode and the check marks
 * agree.
 */
package com.garsaza.watermark.tools.extract.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.databinding.ItemDownloadListBinding;
import com.garsaza.watermark.event.DownloadListDeleteModeEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表adapter. Type 1 shows each row's start/pause and delete buttons; type 2 is the batch
 * delete mode, where a tap on a row toggles its selection and the selected count is posted as a
 * DownloadListDeleteModeEvent.
 */
public class DownloadListAdapter extends ListAdapter<DownBean, DownloadListAdapter.ViewHolder> {

    /**
     * Boxed as an Integer; the payload bind finds it with contains, which compares by equals.
     */
    private static final Object PAYLOAD_STATUS = 2;

    private final Context context;
    private DownloadListAdapterListener listener;
    /**
     * 1 is the normal mode and 2 the batch delete mode; the binds test only for 1 and 2.
     */
    private int type = 1;
    /**
     * Shared with callers through getSelects; changed by setType, selectAll and row taps in type
     * 2.
     */
    private final List<DownBean> selects = new ArrayList<>();

    public DownloadListAdapter(Context context) {
        super(new DiffUtil.ItemCallback<DownBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull DownBean oldItem, @NonNull DownBean newItem) {
                // Rows are matched by id; two null ids also count as the same row.
                return TextUtils.equals(oldItem.id, newItem.id);
            }

            // Rows hold the same mutable beans; their state changes arrive through
            // updateDownloadStatus, so only a different bean counts as changed content.
            @Override
            public boolean areContentsTheSame(@NonNull DownBean oldItem, @NonNull DownBean newItem) {
                return oldItem == newItem;
            }
        });
        this.context = context;
    }

    public void setListener(DownloadListAdapterListener listener) {
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    /**
     * Switching mode clears the selection and redraws every row.
     */
    public void setType(int type) {
        this.type = type;
        selects.clear();
        // Every row must show or hide its delete icon and check mark, so a single-row refresh
        // would not be enough.
        notifyDataSetChanged();
    }

    public List<DownBean> getSelects() {
        return selects;
    }

    public void selectAll() {
        selects.clear();
        // Takes every row of the list currently shown; the event then carries that count, so 12
        // rows give a count of 12.
        selects.addAll(getCurrentList());
        notifyDataSetChanged();
        EventBus.getDefault().post(new DownloadListDeleteModeEvent(true, selects.size()));
    }

    public void updateDownloadStatus(int position) {
        notifyItemChanged(position, PAYLOAD_STATUS);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemDownloadListBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownBean item = getItem(position);
        ItemDownloadListBinding binding = holder.binding;
        binding.titleTv.setText(item.title);
        // Image rows fall back to the image placeholder and every other classify to the video one.
        int place = item.classify == DownBean.DOWNLOAD_CLASSIFY_IMAGE ? R.mipmap.icon_image_place : R.mipmap.icon_video_place;
        if (TextUtils.isEmpty(item.cover)) {
            Glide.with(context).clear(binding.iconIv);
            binding.iconIv.setImageResource(place);
        } else {
            Glide.with(context).asBitmap().load(item.cover).placeholder(place).into(binding.iconIv);
        }
        // Video, image and audio each get their own badge; any other classify shows the subtitle
        // badge.
        switch (item.classify) {
            case DownBean.DOWNLOAD_CLASSIFY_VIDEO:
                binding.iconSmallIv.setImageResource(R.mipmap.icon_works_tab_video_select);
                break;
            case DownBean.DOWNLOAD_CLASSIFY_IMAGE:
                binding.iconSmallIv.setImageResource(R.mipmap.icon_works_tab_image_select);
                break;
            case DownBean.DOWNLOAD_CLASSIFY_AUDIO:
                binding.iconSmallIv.setImageResource(R.mipmap.icon_works_tab_audio_select);
                break;
            default:
                binding.iconSmallIv.setImageResource(R.mipmap.icon_works_tab_subtitle_select);
                break;
        }
        // Hides the divider under the last row: with 3 rows, position 2 gets GONE and positions 0
        // and 1 get VISIBLE.
        binding.splitLineView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        if (type == 2) {
            binding.deleteIv.setVisibility(View.GONE);
            binding.deleteSelect.setVisibility(View.VISIBLE);
            // The check mark follows selects, which a row tap updates before asking for a full
            // rebind.
            binding.deleteSelect.setImageResource(selects.contains(item) ? R.mipmap.icon_agree_select : R.mipmap.icon_choose_nor);
        } else {
            binding.deleteIv.setVisibility(View.VISIBLE);
            binding.deleteSelect.setVisibility(View.GONE);
        }
        bindStatus(binding, item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only PAYLOAD_STATUS takes the short path; an empty payload list or any other payload
        // does a full bind.
        if (payloads.contains(PAYLOAD_STATUS)) {
            bindStatus(holder.binding, getItem(position));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Preparing, downloading and paused rows show the progress bar; the others show a status
     * text. Only an unfinished row that is not merging offers the start/pause button.
     */
    private void bindStatus(ItemDownloadListBinding binding, DownBean item) {
        int status = item.downloadStatus;
        // running decides both the pause icon and what a control tap does; a paused row shows
        // progress but counts as not running.
        boolean running = status == DownBean.DOWNLOAD_STATUS_PREPARE || status == DownBean.DOWNLOAD_STATUS_ING;
        if (running || status == DownBean.DOWNLOAD_STATUS_PAUSED) {
            binding.progressDp.setVisibility(View.VISIBLE);
            // A paused row keeps its last progress and shows the paused label in place of the
            // speed text.
            binding.progressDp.setProgress(status == DownBean.DOWNLOAD_STATUS_PAUSED ? "已暂停" : item.speed, item.progress);
            binding.statusTv.setVisibility(View.GONE);
        } else {
            binding.progressDp.setVisibility(View.GONE);
            binding.statusTv.setVisibility(View.VISIBLE);
            switch (status) {
                case DownBean.DOWNLOAD_STATUS_FAIL:
                    binding.statusTv.setText(DownBean.getErrorStr(item.errorType));
                    break;
                case DownBean.DOWNLOAD_STATUS_MERGING:
                    binding.statusTv.setText("合并中");
                    break;
                case DownBean.DOWNLOAD_STATUS_SUCCESS:
                    binding.statusTv.setText("已完成");
                    break;
                default:
                    binding.statusTv.setText("等待下载");
                    break;
            }
        }
        // For example, a paused row in type 1 has canControl true and, since it is not running,
        // the play icon; tapping it calls onStart. A merging or finished row, or any row in type
        // 2, hides the button.
        boolean canControl = type == 1 && status != DownBean.DOWNLOAD_STATUS_MERGING && status != DownBean.DOWNLOAD_STATUS_SUCCESS;
        binding.controlIv.setVisibility(canControl ? View.VISIBLE : View.GONE);
        binding.controlIv.setImageResource(running ? R.mipmap.icon_pause : R.mipmap.icon_play);
    }

    /**
     * Non-static so the click handlers can read the adapter's type, listener, selects and items.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final ItemDownloadListBinding binding;

        ViewHolder(ItemDownloadListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.controlIv.setOnClickListener(v -> {
                // NO_POSITION means the row is not bound to a current position, so the tap is
                // dropped.
                int position = getBindingAdapterPosition();
                if (listener == null || position == RecyclerView.NO_POSITION) return;
                int status = getItem(position).downloadStatus;
                // Uses the same test as running in bindStatus, read from the item at tap time so
                // the action matches the current status.
                if (status == DownBean.DOWNLOAD_STATUS_PREPARE || status == DownBean.DOWNLOAD_STATUS_ING) {
                    listener.onPause(position);
                } else {
                    listener.onStart(position);
                }
            });
            binding.deleteIv.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onDelete(position);
                }
            });
            binding.getRoot().setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (type != 2 || position == RecyclerView.NO_POSITION) return;
                DownBean item = getItem(position);
                // remove returns false when the item was not selected, so this one step toggles: a
                // selected item is removed and any other is added.
                if (!selects.remove(item)) {
                    selects.add(item);
                }
                // No payload is passed, so the full bind redraws the check mark.
                notifyItemChanged(position);
                EventBus.getDefault().post(new DownloadListDeleteModeEvent(true, selects.size()));
            });
        }
    }
}
