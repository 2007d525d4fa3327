/*
 * List of local audio files where tapping a row plays, pauses or resumes it. Only one row is
 * selected at a time, tracked by selectPosition with isPlaying. Playback is never driven directly
 * here: the adapter posts AudioPlayerEvent codes to EventBus (1 start, 2 pause, 3 resume, 4 on
 * reset) for another component to act on. Row state changes are redrawn through partial binds
 * carrying the REFRESH_STATUS payload, which update only the icon and text colors. When
 * MXMAudioPlayerUtils reports playback end, the adapter rewinds and shows the selected row as
 * paused.
 */
package com.garsaza.watermark.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.LocalAudioBean;
import com.garsaza.watermark.event.audio.AudioPlayerEvent;
import com.garsaza.watermark.renderer.listener.MediaPlayerListener;
import com.garsaza.watermark.renderer.media.MXMAudioPlayerUtils;
import com.garsaza.watermark.utils.MediaUtils;
import com.garsaza.watermark.utils.TimeUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class LocalAudioAdapter extends RecyclerView.Adapter<LocalAudioAdapter.AudioViewHolder> {
    /**
     * Payload for notifyItemChanged that asks for a status-only rebind instead of a full one.
     */
    public static final int REFRESH_STATUS = 1;
    public static final int MENU_ENABLE = 3;
    public static final int MENU_DISABLE = 4;
    private List<LocalAudioBean> list;
    private Context mContext;
    /**
     * -1 means no row is selected.
     */
    private int selectPosition = -1;
    private AudioListener mListener;
    private OnEditAudioClickListener onEditAudioClickListener;
    private boolean isPlaying;//是否正在播放音频


    public LocalAudioAdapter(Context context, List<LocalAudioBean> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Rebinds both the old and the new row so the old one loses its highlight. E.g. moving from 2
     * to 5 refreshes rows 2 and 5; moving from 2 to -1 refreshes only row 2.
     */
    public void changePosition(int position) {
        int lastPosition = selectPosition;
        selectPosition = position;
        if (lastPosition > -1) {
            notifyItemChanged(lastPosition, REFRESH_STATUS);
        }
        if (selectPosition > -1) {
            notifyItemChanged(selectPosition, REFRESH_STATUS);
        }

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Only the selected row while playing gets the pause icon and orange text; every other case
     * uses the play icon with grey index and dark name colors.
     */
    private void setStatus(@NotNull AudioViewHolder holder, int position) {
        if (selectPosition == position) {
            if (isPlaying) {
                holder.statusView.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.audio_pause));
                holder.indexTV.setTextColor(Color.parseColor("#FE7122"));
                holder.name.setTextColor(Color.parseColor("#FE7122"));
            } else {
                holder.statusView.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.audio_play));
                holder.indexTV.setTextColor(Color.parseColor("#B4B9BE"));
                holder.name.setTextColor(Color.parseColor("#1E1E23"));
            }
        } else {
            holder.statusView.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.audio_play));
            holder.indexTV.setTextColor(Color.parseColor("#B4B9BE"));
            holder.name.setTextColor(Color.parseColor("#1E1E23"));
        }
        //当音频播放完成后更新状态
        MXMAudioPlayerUtils.getInstance().setMediaPlayerListener(new MediaPlayerListener() {
            @Override
            public void onMediaPlayStart() {

            }

            @Override
            public void onMediaPlayPause(long curTime) {

            }

            @Override
            public void onMediaPlayProgress(long curTime) {

            }

            @Override
            public void onMediaPlayEnd() {
                // On completion it posts a pause, rewinds to 0 so the next resume starts from the
                // beginning, and redraws the still-selected row as paused.
                pauseAudio();
                MXMAudioPlayerUtils.getInstance().seekTo(0);
                isPlaying = false;
                if (selectPosition > -1) {
                    notifyItemChanged(selectPosition, REFRESH_STATUS);
                }
            }

            @Override
            public void onMediaPlayError(Throwable error) {

            }
        });
    }


    /**
     * Does nothing when no row is selected; otherwise pauses if needed, posts the code-4 event and
     * clears the selection.
     */
    public void resetSelect() {
        if (selectPosition != -1) {
            if (isPlaying) {
                isPlaying = false;
                pauseAudio();
            }
            EventBus.getDefault().post(new AudioPlayerEvent(4, ""));
            changePosition(-1);
        }
    }


    /**
     * Keeps the selection. isPlaying is only set true in the row click handler, right where a row
     * becomes or stays selected, so selectPosition points at a row here.
     */
    public void pauseCurrentAudio() {
        if (isPlaying) {
            isPlaying = false;
            pauseAudio();
            notifyItemChanged(selectPosition, REFRESH_STATUS);
        }
    }

    //开始播放
    private void startPlay(String path) {
        // A null or empty path posts no event.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        EventBus.getDefault().post(new AudioPlayerEvent(1, path));
    }


    //暂停播放
    private void pauseAudio() {
        EventBus.getDefault().post(new AudioPlayerEvent(2, ""));
    }

    //恢复播放
    private void resumeAudio(String path) {
        EventBus.getDefault().post(new AudioPlayerEvent(3, path));
    }

    public void setListener(AudioListener listener) {
        mListener = listener;
    }

    public interface AudioListener {
        void onUse(String path);
    }

    public interface OnEditAudioClickListener {
        void onDelete(int position);

        void onRename(int position);

    }

    public void setOnEditAudioClickListener(OnEditAudioClickListener listener) {
        this.onEditAudioClickListener = listener;
    }

    @NonNull
    @NotNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_local_audio, parent, false);
        return new AudioViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull @NotNull AudioViewHolder holder, int position, @NonNull @NotNull List<Object> payloads) {
        // The payload 1 equals REFRESH_STATUS after autoboxing; in that case only the status is
        // redrawn, which skips restarting the duration thread. Any other payload falls back to
        // super, which does the full bind.
        if (payloads.size() > 0 && payloads.get(0).equals(REFRESH_STATUS)) {
            setStatus(holder, position);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        LocalAudioBean bean = list.get(position);
        holder.name.setText(bean.getFileName());
        // The tag is set before the thread starts so the callback can tell whether this holder
        // still shows the same bean.
        holder.totalTime.setTag(bean);
        // Each full bind reads the duration on a new background thread and posts the result back
        // through the view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = MediaUtils.getAudioDuration(bean.getPath());
                holder.totalTime.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled holder may be bound to another bean by now; the result is
                        // dropped unless the tag is still the same bean.
                        if (holder.totalTime.getTag() == bean) {
                            holder.totalTime.setText(TimeUtil.secCeilToTime(duration));
                        }
                    }
                });
            }
        }).start();
        setStatus(holder, position);
        // The index is the zero-based adapter position, so the first row shows "0".
        holder.indexTV.setText(String.valueOf(position));
    }


    public class AudioViewHolder extends RecyclerView.ViewHolder {
        private View content;
        private View use;
        private ImageView statusView;
        private TextView name;
        private TextView indexTV;
        private TextView totalTime;

        public AudioViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.smContentView);
            statusView = itemView.findViewById(R.id.audio_status);
            name = itemView.findViewById(R.id.name);
            totalTime = itemView.findViewById(R.id.total_time);
            use = itemView.findViewById(R.id.use);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is -1 while a layout update is pending, so the range
                    // check ignores such clicks.
                    int position = getAdapterPosition();
                    if (position > -1 && position < list.size()) {
                        String path = list.get(position).getPath();
                        // Tapping the selected row toggles between pause (code 2) and resume (code
                        // 3). Tapping another row selects it and posts a fresh start (code 1).
                        if (position == selectPosition) {
                            if (isPlaying) {
                                isPlaying = false;
                                pauseAudio();
                            } else {
                                isPlaying = true;
                                resumeAudio(path);
                            }
                            notifyItemChanged(position, REFRESH_STATUS);
                        } else {
                            isPlaying = true;
                            changePosition(position);
                            startPlay(path);
                        }
                    }
                }
            });
            use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the row's file path to the listener, if one is set.
                    int position = getAdapterPosition();
                    if (position > -1 && position < list.size()) {
                        String path = list.get(position).getPath();
                        if (mListener != null) {
                            mListener.onUse(path);
                        }
                    }
                }
            });

            indexTV = itemView.findViewById(R.id.index);

        }
    }


}
