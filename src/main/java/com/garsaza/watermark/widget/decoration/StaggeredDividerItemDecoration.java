/*
 * Spacing for a staggered list: every item gets the same left and right inset and a bottom gap,
 * converted from dp to pixels once in the constructor, and no top inset. Neighbouring columns are
 * therefore 2×leftRight apart, while the outer edges get leftRight; 4 dp gives 8 dp between
 * columns.
 */
package com.garsaza.watermark.widget.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.utils.UIUtil;

public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private int leftRight;
    private int bottom;

    public StaggeredDividerItemDecoration(Context mContext, float mLrDividerWidth, int mTbDividerWidth){
        context = mContext;
        leftRight = UIUtil.dip2px(mContext,mLrDividerWidth);
        bottom = UIUtil.dip2px(mContext,mTbDividerWidth);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = leftRight;
        outRect.right = leftRight;
        outRect.bottom = bottom;
    }
}
