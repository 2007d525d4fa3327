/*
 * Spacing for a linear list: every item gets space after it along the chosen orientation, the
 * first item also gets spaceStart before it, and the last adapter item gets spaceEnd instead of
 * space. Orientation values other than HORIZONTAL and VERTICAL give zero offsets.
 */
package com.garsaza.watermark.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向、纵向均支持。
 */
public class SpaceDividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation, space, spaceStart, spaceEnd;

    /**
     * includeStart and includeEnd set each edge space to a copy of space when true, or to 0 when
     * false.
     */
    public SpaceDividerItemDecoration(int orientation, int space, boolean includeStart, boolean includeEnd) {
        this.orientation = orientation;
        this.space = space;

        spaceEnd = includeEnd ? space : 0;
        spaceStart = includeStart ? space : 0;
    }

    public SpaceDividerItemDecoration(int orientation, int space, int spaceStart, int spaceEnd) {
        this.orientation = orientation;
        this.space = space;
        this.spaceEnd = spaceEnd;
        this.spaceStart = spaceStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0 is tested first, so in a one-item list that item gets space after it, not
        // spaceEnd. For three vertical items with space 10, start on and end off, the tops are
        // 10/0/0 and the bottoms are 10/10/0.
        if (position == 0) {
            //头间
            outRect.left = orientation == HORIZONTAL ? spaceStart : 0;
            outRect.top = orientation == VERTICAL ? spaceStart : 0;

            //尾间
            outRect.right = orientation == HORIZONTAL ? space : 0;
            outRect.bottom = orientation == VERTICAL ? space : 0;
        } else if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
            outRect.left = 0;
            outRect.top = 0;

            //尾间
            outRect.right = orientation == HORIZONTAL ? spaceEnd : 0;
            outRect.bottom = orientation == VERTICAL ? spaceEnd : 0;
        } else {
            outRect.left = 0;
            outRect.top = 0;

            //尾间
            outRect.right = orientation == HORIZONTAL ? space : 0;
            outRect.bottom = orientation == VERTICAL ? space : 0;
        }
    }
}
