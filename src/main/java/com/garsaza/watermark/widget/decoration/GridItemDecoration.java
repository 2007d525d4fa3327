/*
 * A RecyclerView decoration that hands offsets and drawing to a GridEntrust, built on first use
 * from the current spacing, color and isOverSpan values. The delegate is created only when the
 * layout manager is a GridLayoutManager; otherwise each call adds no offsets, draws nothing and
 * tries again on the next call. Once created, the delegate is kept, so later changes to the public
 * fields do not reach it.
 */
package com.garsaza.watermark.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格状布局：分界线条
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public SpacesItemDecorationEntrust entrust;
    public int horizontalSpacing = 20;//水平间距
    public int verticalSpacing = 20;//垂直间距
    public int color = 0x00000000;//间距颜色
    private boolean isOverSpan;//占满一列、一行时是否需要上下、左右间距

    /**
     * Keeps the defaults of 20 px spacing and color 0, so the delegate gets no drawable and only
     * spaces the items.
     */
    public GridItemDecoration() {
        isOverSpan = true;
    }

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing, int color) {
        this(horizontalSpacing, verticalSpacing, color, true);
    }

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing, int color, boolean isOverSpan) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.color = color;
        this.isOverSpan = isOverSpan;
    }

    //列表分界线边框占空间量
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(entrust == null)	entrust = getEntrust(parent);
        if(entrust != null) 	entrust.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(entrust == null)entrust = getEntrust(parent);
        if(entrust != null) entrust.onDraw(c, parent, state);
        super.onDraw(c, parent, state);
    }

    /**
     * 获取RecyclerView对应的受托人
     */
    private SpacesItemDecorationEntrust getEntrust(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
            return new GridEntrust(horizontalSpacing, verticalSpacing, color, isOverSpan);
        else
            return null;
    }


}
