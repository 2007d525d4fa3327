/*
 * Bubble popup attached to an anchor view offering three batch actions on a download list: pause
 * all, start all and delete batch. onCreate wires each button to dismiss the popup first and then
 * notify the ActionListener if one is set; setListener may be called any time before a tap.
 */
package com.garsaza.watermark.tools.extract.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.widget.BubbleLayout;

public class ActionAttachPopupView extends BubbleAttachPopupView {
    private ActionListener listener;

    public interface ActionListener {
        void onPauseAll();
        void onStartAll();
        void onDeleteBatch();
    }

    public ActionAttachPopupView(@NonNull Context context) {
        super(context);
    }

    /**
     * Static accessor used by the click listener classes in this package to reach the private
     * listener; it may return null.
     */
    public static ActionListener getListener(ActionAttachPopupView view) {
        return view.listener;
    }

    @Override
    public final void onCreate() {
        float offsetDP = 40;
        // The bubble's look length becomes minus 40dp in pixels and its fill #00000000, which is
        // fully transparent, so only the inflated layout's own drawing shows.
        int offX = -XPopupUtils.dp2px(getContext(),offsetDP );
        BubbleLayout bubbleLayout = l;
        bubbleLayout.setLookLength(offX);
        int navigationBarColor = Color.parseColor("#00000000");
        bubbleLayout.setBubbleColor(navigationBarColor);

        //暂停所有
        View pauseAllView = findViewById(R.id.pause_all_view);
        pauseAllView.setOnClickListener(view -> {
            dismiss();
            if(null != listener){
                listener.onPauseAll();
            }
        });

        //开始所有
        View startAllView = findViewById(R.id.start_all_view);
        startAllView.setOnClickListener(view -> {
            dismiss();
            if(null != listener){
                listener.onStartAll();
            }
        });

        //删除批量
        View deleteBatchView = findViewById(R.id.delete_batch_view);
        deleteBatchView.setOnClickListener(view -> {
            dismiss();
            if(null != listener){
                listener.onDeleteBatch();
            }
        });
    }

    public void setListener(ActionListener l) {
        this.listener = l;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.view_download_list_action;
    }

}
