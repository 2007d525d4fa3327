/*
 * Backs a RecyclerView list of saved works in which each row has a swipe menu and, in edit mode, a
 * tick icon for marking rows to delete. Subclasses give the row layout and bind the cover and
 * duration, then call the shared bind, which fills in name, creation time and size and applies the
 * selection state. The row listeners share two pieces of state: the list of selected items and the
 * position of the row whose swipe menu is open. Each selection change posts a WorksDeleteModeEvent
 * on the default EventBus with the edit flag and the selected count. Small updates are sent as
 * NOTIFY_SELECT or CLOSE_MENU payloads, so only the tick icon or the menu is redrawn.
 */
package com.garsaza.watermark.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.event.WorksDeleteModeEvent;
import com.garsaza.watermark.event.WorksSelectAllEvent;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.listener.SwipeSwitchListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public abstract class WorksAdapter<B extends ImageBean> extends RecyclerView.Adapter<WorksAdapter.WorksViewHolder> {
    /**
     * 普通状态
     */
    public static final int NORMAL = 1;
    /**
     * 编辑状态
     */
    public static final int EDIT = 2;

    /**
     * Payload markers for partial rebinds. They are passed as int, boxed to Integer, and matched
     * with equals in the payload overload of onBindViewHolder.
     */
    public static final int NOTIFY_SELECT = 16;
    public static final int CLOSE_MENU = 17;
    private static final int REFRESH_STATUS = 1;
    public List<B> items;
    public final Context context;
    private OnItemClickListener listener;
    /**
     * Holds the selected items themselves, not their positions. contains and remove therefore
     * depend on the bean's equals, and a selection survives reordering as long as the same objects
     * stay in the list.
     */
    private List<B> mSelects = new ArrayList<>();
    /**
     * Adapter position of the row whose swipe menu is open, or -1 when none is open. The swipe
     * listener keeps it so that only one menu is open at a time.
     */
    public int currentMenuShowPosition = -1;

    private int type = NORMAL;


    public WorksAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sends a CLOSE_MENU payload to the open row and clears the marker. It returns true only when
     * a menu was actually open, so callers can tell whether anything was closed.
     */
    public boolean resetMenu() {
        if (currentMenuShowPosition > -1) {
            notifyItemChanged(currentMenuShowPosition, CLOSE_MENU);
            currentMenuShowPosition = -1;
            return true;
        }
        else {
            return false;
        }
    }

    public abstract int getItemLayout();

    public void selectAll() {
        // Toggles between all and none, judged by count alone. With 3 items and 2 selected, all 3
        // become selected. With 3 items and 3 selected, the selection is emptied.
        if (mSelects.size() == getData().size()) {
            mSelects.clear();
        }
        else {
            mSelects.clear();
            mSelects.addAll(getData());
        }
        notifyDataSetChanged();
        // Listeners receive the new count, for example 0 after deselecting all, so they can update
        // their delete controls.
        EventBus.getDefault()
                .post(new WorksDeleteModeEvent(type == EDIT, mSelects.size()));
    }

    /**
     * Stores the reference without calling any notify method, so the caller must trigger a
     * refresh. A null list shows as empty through getItemCount.
     */
    public void setList(List<B> list) {
        this.items = list;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Switching mode always drops the selection, and a full rebind makes every row show or hide
     * its tick icon and re-enable or disable swiping.
     */
    public void setType(int type) {
        this.type = type;
        mSelects.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @NotNull
    @Override
    public WorksViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(getItemLayout(), parent, false);
        WorksViewHolder holder = new WorksViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NotNull WorksAdapter.WorksViewHolder holder, int position) {
        // Full bind. Subclasses call this after or before setting the cover and duration fields.
        // It assumes items is non-null whenever getItemCount is greater than 0.
        B work = items.get(position);
        holder.nameTV.setText(work.getName());
        holder.createTimeTV.setText(work.getCreateTime());
        holder.totalSizeTV.setText(work.getSizeStr());
        // Swiping is disabled in edit mode so that a swipe cannot open the delete menu while rows
        // are being selected. initSelect applies the same rule again.
        if (type == EDIT) {
            holder.swipeContent.setSwipeEnable(false);
        }
        else {
            holder.swipeContent.setSwipeEnable(true);
        }
        initSelect(holder, work);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull WorksAdapter.WorksViewHolder holder, int position,
                                 @NonNull @NotNull List<Object> payloads) {
        // Only the first payload is examined. An empty payload list or an unknown payload falls
        // through to super, which performs the full bind.
        if (payloads.size() > 0) {
            if (payloads.get(0).equals(NOTIFY_SELECT)) {
                initSelect(holder, items.get(position));
                return;
            }
            if (payloads.get(0).equals(CLOSE_MENU)) {
                holder.swipeContent.smoothCloseMenu();
                return;
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the adapter can be attached before setList is called.
        return items == null ? 0 : items.size();
    }

    public List<B> getData() {
        return items;
    }

    /**
     * In edit mode it shows the tick icon with the selected or normal image, depending on
     * membership in mSelects. In normal mode it hides the icon.
     */
    private void initSelect(@NotNull WorksViewHolder holder, B work) {
        if (type == EDIT) {
            holder.deleteSelect.setVisibility(View.VISIBLE);
            if (mSelects.contains(work)) {
                holder.deleteSelect
                        .setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_edit_delete_select));
            }
            else {
                holder.deleteSelect
                        .setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_edit_delete_normal));
            }
            holder.swipeContent.setSwipeEnable(false);
        }
        else {
            holder.deleteSelect.setVisibility(View.GONE);
            holder.swipeContent.setSwipeEnable(true);
        }
    }

    public List<B> getSelects() {
        return mSelects;
    }

    public int getType() {
        return type;
    }

    /**
     * Inner, not static, class, so the listeners can read the enclosing adapter's type, listener,
     * mSelects and currentMenuShowPosition directly.
     */
    public class WorksViewHolder extends RecyclerView.ViewHolder {
        public SwipeHorizontalMenuLayout swipeContent;
        public ImageView deleteSelect;
        public ImageView coverIV;
        public TextView nameTV;
        public TextView createTimeTV;
        public TextView totalTimeTV;
        public TextView totalSizeTV;

        public WorksViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            swipeContent = itemView.findViewById(R.id.swipe_content);
            deleteSelect = itemView.findViewById(R.id.delete_select);
            coverIV = itemView.findViewById(R.id.cover_iv);
            nameTV = itemView.findViewById(R.id.works_name_tv);
            createTimeTV = itemView.findViewById(R.id.create_time_tv);
            totalTimeTV = itemView.findViewById(R.id.works_duration);
            totalSizeTV = itemView.findViewById(R.id.works_size);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getBindingAdapterPosition returns -1 while the row is being removed or is
                    // not yet bound. Clicks in that state are ignored to avoid indexing items with
                    // -1.
                    if (getBindingAdapterPosition() > -1) {
                        if (getAdapter().type == NORMAL) {
                            if (listener != null) {
                                listener.onItemClick(getBindingAdapterPosition());
                            }
                        }
                        else {
                            //编辑模式
                            B work = getAdapter().items.get(getBindingAdapterPosition());
                            // A click in edit mode toggles this item in the selection instead of
                            // opening it.
                            if (mSelects.contains(work)) {
                                mSelects.remove(work);
                            }
                            else {
                                mSelects.add(work);
                            }
                            // Redraws only the tick icon of this row through the NOTIFY_SELECT
                            // payload, rather than rebinding the whole row.
                            getAdapter().notifyItemChanged(getBindingAdapterPosition(), NOTIFY_SELECT);
                            EventBus.getDefault()
                                    .post(new WorksDeleteModeEvent(getAdapter().type == EDIT, mSelects.size()));
                        }
                    }

                }
            });

            swipeContent.setSwipeListener(new SwipeSwitchListener() {
                @Override
                public void beginMenuClosed(SwipeMenuLayout mSwipeMenuLayout) {

                }

                @Override
                public void beginMenuOpened(SwipeMenuLayout mSwipeMenuLayout) {
                    // Clears the marker if this row was recorded as the open one when it starts
                    // opening again.
                    if (getAdapter().currentMenuShowPosition == getBindingAdapterPosition()) {
                        getAdapter().currentMenuShowPosition = -1;
                    }
                }

                @Override
                public void endMenuClosed(SwipeMenuLayout mSwipeMenuLayout) {
                    // Clears the marker once this row's menu has finished closing, so resetMenu
                    // does not later target a closed row.
                    if (getAdapter().currentMenuShowPosition == getBindingAdapterPosition()) {
                        getAdapter().currentMenuShowPosition = -1;
                    }
                }

                @Override
                public void endMenuOpened(SwipeMenuLayout mSwipeMenuLayout) {
                    if (getBindingAdapterPosition() > -1) {
                        // When a second row's menu finishes opening, the first one is closed
                        // through resetMenu before this row is recorded. For example, if row 2 is
                        // open and row 5 opens, row 2 gets CLOSE_MENU and the marker becomes 5.
                        if (getAdapter().currentMenuShowPosition != -1 &&
                                getAdapter().currentMenuShowPosition != getBindingAdapterPosition()) {
                            getAdapter().resetMenu();
                        }
                        getAdapter().currentMenuShowPosition = getBindingAdapterPosition();
                    }
                }
            });

            //点击删除
            itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBindingAdapterPosition() > -1) {
                        if (listener != null) {
                            listener.onDeleteClick(getBindingAdapterPosition());
                        }
                    }
                    // The open menu is closed after the delete callback, even when the position
                    // was -1 and no callback was made.
                    getAdapter().resetMenu();
                }
            });

            //点击更多
            itemView.findViewById(R.id.more_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBindingAdapterPosition() > -1) {
                        // In edit mode the "more" icon acts the same as a row click and toggles
                        // selection, instead of reporting onMoreClick.
                        if (getAdapter().type == NORMAL) {
                            if (listener != null) {
                                listener.onMoreClick(getBindingAdapterPosition());
                            }
                        }
                        else {
                            //编辑模式
                            B work = getAdapter().items.get(getBindingAdapterPosition());
                            if (mSelects.contains(work)) {
                                mSelects.remove(work);
                            }
                            else {
                                mSelects.add(work);
                            }
                            getAdapter().notifyItemChanged(getBindingAdapterPosition(), NOTIFY_SELECT);
                            EventBus.getDefault()
                                    .post(new WorksDeleteModeEvent(getAdapter().type == EDIT, mSelects.size()));
                        }

                    }

                }
            });

            //长按
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is consumed only in edit mode, where it asks listeners to
                    // select all. In normal mode it returns false, leaving the press unhandled.
                    if (type == EDIT) {
                        EventBus.getDefault().post(new WorksSelectAllEvent());
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Gives the listeners access to the enclosing adapter instance.
         */
        final WorksAdapter<B> getAdapter() {
            return WorksAdapter.this;
        }
    }

    /**
     * Each callback receives the binding adapter position, which is checked to be at least 0
     * before the call.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onMoreClick(int position);

        void onDeleteClick(int position);
    }
}
