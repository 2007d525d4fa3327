/*
 * Pads only the ends of a strip: the item at position 0 gets spaceStart before it, the item at
 * thumbnailsCount-1 gets spaceEnd after it, and every other item gets zero on all sides. The end
 * item is found from thumbnailsCount, not from the adapter, so the two counts must agree for the
 * end space to land on the last item.
 */
package com.garsaza.watermark.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TrimSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public static final int horizantol = 0;
    public static final int vertical = 1;
    private int thumbnailsCount;
    private int spaceStart;
    private int spaceEnd;
    private int oritation = horizantol;

    /**
     * Uses horizontal layout with the same space at both ends.
     */
    public TrimSpaceItemDecoration(int spaceStart, int thumbnailsCount) {
        this.spaceStart = spaceStart;
        this.spaceEnd = spaceStart;
        this.thumbnailsCount = thumbnailsCount;
    }

    public TrimSpaceItemDecoration(int spaceStart, int spaceEnd, int thumbnailsCount, int oritation) {
        this.spaceStart = spaceStart;
        this.spaceEnd = spaceEnd;
        this.thumbnailsCount = thumbnailsCount;
        this.oritation = oritation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // Position 0 is tested first, so with a count of 1 the single item gets only spaceStart.
        if (position == 0) {
            //首
            outRect.left = oritation == horizantol ? spaceStart : 0;
            outRect.top = oritation == vertical ? spaceStart : 0;
            outRect.right = 0;
            outRect.bottom = 0;
        } else if ( position == thumbnailsCount - 1) {
            //尾
            outRect.left = 0;
            outRect.top = 0;
            outRect.right = oritation == horizantol ? spaceEnd: 0;
            outRect.bottom = oritation == vertical ? spaceEnd : 0;
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
