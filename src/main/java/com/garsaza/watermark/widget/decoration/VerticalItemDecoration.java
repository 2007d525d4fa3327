/*
 * Vertical list spacing with colored gaps: getItemOffsets puts spacing above the first adapter
 * item and below every item, and onDrawOver fills those strips with color after the children are
 * drawn. The bottom flag decides whether the last attached child also gets its lower strip
 * painted.
 */
package com.garsaza.watermark.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int color;
    private boolean bottom;

    public VerticalItemDecoration(Context context, int spacing, int color, boolean bottom) {
        this.spacing = spacing;
        this.color = color;
        this.bottom = bottom;
    }

    public VerticalItemDecoration(Context context, int spacing, int color) {
        this(context, spacing, color, true);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        // Add top margin only for the first item
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, spacing, 0, spacing);
        } else {
            outRect.set(0, 0, 0, spacing);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Reads the bottom field here; inside the loop, a local variable of the same name holds
        // each child's bottom edge. With the field false, the last attached child is skipped, and
        // that child is the list's last item only when the list's end is on screen.
        int childCount = parent.getChildCount() - (bottom?0:1);
        for (int childLoop = 0; childLoop < childCount; childLoop ++) {
            View view = parent.getChildAt(childLoop);

            int left = view.getLeft();
            int top = view.getTop();
            int right = view.getRight();
            int bottom = view.getBottom();
            // childLoop counts attached children, not adapter positions, so after scrolling the
            // upper strip is drawn for whichever child is first on screen.
            if(childLoop==0) {
                c.drawRect(left, top - spacing, right, top, paint);//top
                c.drawRect(left, bottom, right, bottom + spacing, paint);
            }else{
                c.drawRect(left, bottom, right, bottom + spacing, paint);
            }
        }

    }
}
