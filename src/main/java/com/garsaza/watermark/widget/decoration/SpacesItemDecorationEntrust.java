/*
 * The base class for the delegates that GridItemDecoration calls. It fixes the two spacings at
 * construction and turns a nonzero color into colorDrawable, and subclasses read these fields
 * directly in their own offset and draw logic.
 */
package com.garsaza.watermark.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SpacesItemDecorationEntrust {
    public final int horizontalSpacing;//水平间距
    public final int verticalSpacing;//垂直间距
    public ColorDrawable colorDrawable;//间距颜色

    public SpacesItemDecorationEntrust(int horizontalSpacing, int verticalSpacing, int color) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        // A color of 0 (fully transparent) leaves colorDrawable
        // null. GridEntrust then draws nothing.
        if (color != 0)
            this.colorDrawable = new ColorDrawable(color);
    }

    //列表分界线边框占空间量
    public abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);

    /**
     * Called from the owning decoration's onDraw, so it paints beneath the item views.
     */
    public abstract void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state);
}
