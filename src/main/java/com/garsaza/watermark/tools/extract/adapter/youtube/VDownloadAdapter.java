/*
 * Binds one list of video download options, one row per DownBean. Each row shows quality, format,
 * size and whether audio is present, and toggles its controls by the bean's downloadStatus. Unlike
 * the language list, it also handles status 5 (saving) and shows a play control once the download
 * is done. Tapping the progress bar can pause a preparing or running download. A full bind also
 * resizes the row to a fixed aspect ratio. A bind whose first payload is 2 re-applies only the
 * status.
 */
package com.garsaza.watermark.tools.extract.adapter.youtube;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.DownBean;
import com.garsaza.watermark.tools.extract.adapter.DownloadBaseAdapter;
import com.garsaza.watermark.tools.extract.view.DownloadProgressBar;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Rows are inflated from item_v_download. convert casts each holder to the inner
 * DownloadViewHolder, so the holders handed to it must be of that type.
 */
public class VDownloadAdapter extends DownloadBaseAdapter {

    private final static String TAG = "VDownloadAdapter";

    public VDownloadAdapter() {
        super(R.layout.item_v_download);
    }

    @Override
    public final void convert(BaseViewHolder holder, Object item) {
        DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
        DownBean bean = (DownBean) item;

        // Row height is derived from the current layout width at a ratio of 7.6136 to 1, truncated
        // to an int. For example, a width of 1080 gives 141.85, so the height is 141. If the width
        // is a layout constant such as MATCH_PARENT (-1), the division gives about -0.13, which
        // casts to 0.
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        double height = layoutParams.width / 7.6136;
        layoutParams.height = (int) height;
        viewHolder.itemView.setLayoutParams(layoutParams);

        // Logs the bean's download id on every full bind.
        Log.i(TAG, "bean.downloadID  = " + bean.downloadID);
        viewHolder.qualityLeftTv.setText(bean.quality);
        viewHolder.qualityRightTv.setText(bean.qualityExt);
        //视频格式
        viewHolder.formatTv.setText(bean.type);
        viewHolder.sizeTv.setText(bean.size);
        // The audio marker shows 有 unless the bean has no audio flag and also no audio URL.
        // TextUtils.isEmpty treats null and "" alike. A bean with hasAudio false but a non-empty
        // audioUrl still shows 有.
        String hasAudio = "有";
        if (!bean.hasAudio && TextUtils.isEmpty(bean.audioUrl)) {
            hasAudio = "无";
        }
        viewHolder.hasAudioTv.setText(hasAudio);

        // Status is applied after the text so a recycled row shows this bean's controls, not the
        // previous bean's.
        updateDownloadStatus(viewHolder, bean);
    }

    /**
     * Partial-bind entry point. Only the first payload is checked, and only a boxed Integer 2
     * matches equals(2). Any other payload, or none, goes to the base class.
     */
    @Override
    public final void convert(BaseViewHolder holder, Object item, List payloads) {
        DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
        DownBean bean = (DownBean) item;
        // payload 2 only refreshes the download state
        if (payloads.size() > 0 && payloads.get(0).equals(2)) {
            updateDownloadStatus(viewHolder, bean);
        } else {
            super.convert(viewHolder, item, payloads);
        }
    }

    /**
     * Every branch sets all five controls (progress bar, fail text, play, download layout,
     * resume), so none keeps the visibility left by an earlier status.
     */
    private void updateDownloadStatus(@NotNull DownloadViewHolder viewHolder, DownBean bean) {
        switch (bean.downloadStatus) {
            case 4: // error
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.failTv.setVisibility(View.VISIBLE);
                // The fail text gets its content from errorType and lSize through the base class's
                // setError.
                setError(viewHolder.failTv, bean.errorType, bean.lSize);
                viewHolder.playTv.setVisibility(View.INVISIBLE);
                viewHolder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
            case 1: // prepare
                // Preparing puts the bar into its prepare mode instead of showing a percentage.
                viewHolder.progressBar.setPrepare();
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.failTv.setVisibility(View.INVISIBLE);
                viewHolder.playTv.setVisibility(View.INVISIBLE);
                viewHolder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
            case 2: // downloading
                Log.i(TAG, "DOWNLOAD_STATUS_ING bean.progress = " + bean.progress);
                // The progress value is logged and pushed to the bar on each downloading refresh.
                viewHolder.progressBar.setProgress(bean.progress);
                setViewVisibility(viewHolder.progressBar, View.VISIBLE);
                setViewVisibility(viewHolder.failTv, View.INVISIBLE);
                setViewVisibility(viewHolder.playTv, View.INVISIBLE);
                setViewVisibility(viewHolder.downloadLayout, View.INVISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
            case 3: // paused
                Log.i(TAG, "DOWNLOAD_STATUS_ING bean.progress = " + bean.progress);
                // Progress is written while the bar is hidden, so it shows the right value when
                // downloading resumes.
                viewHolder.progressBar.setProgress(bean.progress);
                //隐藏试图 progress
                setViewVisibility(viewHolder.progressBar, View.INVISIBLE);
                setViewVisibility(viewHolder.failTv, View.INVISIBLE);
                setViewVisibility(viewHolder.playTv, View.INVISIBLE);
                setViewVisibility(viewHolder.downloadLayout, View.INVISIBLE);
                //显示 继续下载按钮
                setViewVisibility(viewHolder.resumeTv, View.VISIBLE);
                break;
            // Status 6: only the play control is visible, and it leads to listener.onPlay.
            case 6: // downloaded
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.failTv.setVisibility(View.INVISIBLE);
                viewHolder.playTv.setVisibility(View.VISIBLE);
                viewHolder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
            case 5: // saving
                // Status 5 reuses the progress bar in its saving mode. Taps on the bar in this
                // state do not pause, because the pause check allows only statuses 1 and 2.
                viewHolder.progressBar.setSaveIng();
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.failTv.setVisibility(View.INVISIBLE);
                viewHolder.playTv.setVisibility(View.INVISIBLE);
                viewHolder.downloadLayout.setVisibility(View.INVISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
            // Status 0, or any value not listed, shows only the download layout.
            default: // not downloaded
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.failTv.setVisibility(View.INVISIBLE);
                viewHolder.playTv.setVisibility(View.INVISIBLE);
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                setViewVisibility(viewHolder.resumeTv, View.INVISIBLE);
                break;
        }
    }

    /**
     * Looks up the row's views once and handles six clickable views with one onClick. The progress
     * bar is clickable here so a tap can pause the download.
     */
    public class DownloadViewHolder extends BaseViewHolder implements View.OnClickListener {

        public final DownloadProgressBar progressBar;
        public final TextView failTv;
        public final TextView resumeTv;
        public final TextView playTv;
        public final TextView qualityLeftTv;
        public final TextView qualityRightTv;
        public final TextView formatTv;
        public final TextView sizeTv;
        public final TextView hasAudioTv;

        public final View downloadLayout;

        public DownloadViewHolder(@NotNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.y_down_progress_pb);
            failTv = itemView.findViewById(R.id.y_fail_tv);
            resumeTv = itemView.findViewById(R.id.y_resume_tv);

            playTv = itemView.findViewById(R.id.y_play_tv);

            // The copy-link layout is kept only as a local, because binding never changes it.
            View copyLinkLayout = itemView.findViewById(R.id.y_copy_link_cl);
            qualityLeftTv = itemView.findViewById(R.id.quality_left_tv);
            qualityRightTv = itemView.findViewById(R.id.quality_right_tv);
            formatTv = itemView.findViewById(R.id.y_format_tv);
            sizeTv = itemView.findViewById(R.id.y_size_tv);
            hasAudioTv = itemView.findViewById(R.id.has_audio_tv);

            downloadLayout = itemView.findViewById(R.id.y_download_layout);

            copyLinkLayout.setOnClickListener(this);
            downloadLayout.setOnClickListener(this);
            playTv.setOnClickListener(this);
            failTv.setOnClickListener(this);
            progressBar.setOnClickListener(this);
            resumeTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, every tap is ignored.
            if (listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.y_play_tv:
                    Log.i("VDownloadFragment", "onPlay !!!!");
                    listener.onPlay(getBindingAdapterPosition());
                    break;
                // Fail, download and resume all call onStart, so retrying, resuming and a first
                // download share one path.
                case R.id.y_fail_tv:
                case R.id.y_download_layout:
                case R.id.y_resume_tv:
                    listener.onStart(getBindingAdapterPosition());
                    break;
                case R.id.y_copy_link_cl:
                    listener.onCopyLink(getBindingAdapterPosition());
                    break;
                case R.id.y_down_progress_pb:
                    // Only this branch checks for NO_POSITION. It must read the bound bean with
                    // getItem, which needs a real position; a tap while the row is being removed
                    // or rebound is dropped.
                    int position = getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    Object item = getItem(position);
                    // The status is read at tap time from the bean rather than from what the row
                    // last drew. A tap after the state has moved to saving or done therefore does
                    // nothing.
                    int downloadStatus = ((DownBean) item).downloadStatus;

                    // only a preparing or running download can be paused
                    if (downloadStatus == 1
                            || downloadStatus == 2) {
                        listener.onPause(getBindingAdapterPosition());
                    }
                    break;
            }
        }
    }

}
