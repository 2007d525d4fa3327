/*
 * Provides grid spacing for a GridLayoutManager list. getItemOffsets splits the spacing around
 * each cell so that every cell gives up the same width, and onDraw paints the resulting gaps with
 * colorDrawable when one exists. Both methods treat vertical and horizontal orientation as mirror
 * images, swapping rows for columns and the two spacings. Both cast the layout manager without
 * checking, so they rely on GridItemDecoration creating this class only for a GridLayoutManager.
 */
package com.garsaza.watermark.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridEntrust extends SpacesItemDecorationEntrust {
    private boolean isOverSpan;

    public GridEntrust(int horizontalSpacing, int verticalSpacing, int color,boolean isOverSpan) {
        super(horizontalSpacing,verticalSpacing,color);
        this.isOverSpan=isOverSpan;
    }

    public GridEntrust(int horizontalSpacing, int verticalSpacing, int color){
        super(horizontalSpacing,verticalSpacing,color);
        // The three-argument form keeps side spacing on full-span items.
        isOverSpan=true;
    }

    //列表分界线边框占空间量
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as views being removed, get no offsets, and outRect
        // keeps the values passed in.
        if(position<0)
            return;
        //得到总列数
        int totalSpan = layoutManager.getSpanCount();
        int orientation = layoutManager.getOrientation();
        int spacingRow = verticalSpacing;
        int spacingColumn = horizontalSpacing;
        if (orientation == RecyclerView.VERTICAL) {
            //竖向排布
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position,totalSpan) == 0) {
                //第一行增加上间距
                outRect.top = spacingRow;
            }
            //所有行都增加下间距
            outRect.bottom = spacingRow;

            // For partial spans, the left inset shrinks and the right inset grows with the span
            // index, so each cell's total is spacing*(totalSpan+1)/totalSpan. With 3 spans and
            // spacing 30, indices 0, 1 and 2 get 30/10, 20/20 and 10/30, which leaves 30 px at
            // both edges and between each pair of cells. A multi-span item uses its first span
            // index.
            if (params.getSpanSize() == totalSpan) {
                //占满一行，左、右加满间距
                if (isOverSpan) {
                    // 良好版：有两侧间距
                    outRect.left = spacingColumn;
                    outRect.right = spacingColumn;
                } else {
                    // 紧凑版：无两侧间距
                    outRect.left = 0;
                    outRect.right = 0;
                }

            } else {
                //非占满情况，使用百分比控制左右间距
                //左边距
                outRect.left = (int) ((totalSpan - params.getSpanIndex()) / (float) totalSpan * spacingColumn);

                //右边距取剩余部分
                outRect.right = (int) ((float) spacingColumn * (totalSpan + 1) / totalSpan - outRect.left);
            }
        } else {
            //横向排布
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position,totalSpan) == 0) {
                //第一行增加左间距
                outRect.left = spacingColumn;
            }
            //所有列都增加右间距
            outRect.right = spacingColumn;

            // Applies the same split as the vertical case, but to top and bottom with the row
            // spacing.
            if (params.getSpanSize() == totalSpan) {
                //占满一列
                if (isOverSpan) {
                    // 良好版：有上下间距
                    outRect.top = spacingRow;
                    outRect.bottom = spacingRow;
                } else {
                    // 紧凑版：无上下间距
                    outRect.top = 0;
                    outRect.bottom = 0;
                }
            } else {
                //非占满情况，使用百分比控制上下间距
                //上边距
                outRect.top = (int) ((totalSpan - params.getSpanIndex()) / (float) totalSpan * spacingRow);

                //下边距取剩余部分
                outRect.bottom = (int) ((float) spacingRow * (totalSpan + 1) / totalSpan - outRect.top);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup sizeLookup = layoutManager.getSpanSizeLookup();
        /**
         *  这里面判断了一个 child 是否是整行占用的，如果是在绘制的时候跳过
         */
        if (colorDrawable != null && layoutManager.getChildCount() != 0) {
            //得到总列数
            final int totalSpanCount = layoutManager.getSpanCount();
            final int childCount = parent.getChildCount();
            int spanCount = totalSpanCount;
            int orientation = layoutManager.getOrientation();
            final int spacingBottom = verticalSpacing;
            final int spacingRight = horizontalSpacing;

            if (orientation == RecyclerView.VERTICAL) {
                //竖向排布
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);

                    // Recovers how far the painted gap sits from the child's right edge. With 3
                    // spans and spacing 30, a middle cell has 20+20 of decoration, 40*3/4 = 30, so
                    // the value is (30+1-30)/2 = 0.5 and the line starts at the child's right
                    // edge.
                    final float spacingRightHalf = ((float) (layoutManager.getLeftDecorationWidth(child) + layoutManager.getRightDecorationWidth(child)) * spanCount / (spanCount + 1) + 1 - spacingRight) / 2;

                    // With a bottom decoration equal to spacingBottom this is (30+1-30)/2, which
                    // integer division makes 0, so horizontal lines sit directly against the
                    // children.
                    final float spacingBottomHalf = (layoutManager.getBottomDecorationHeight(child) + 1 - spacingBottom) / 2;
                    final int position = parent.getChildAdapterPosition(child);
                    // A child without an adapter position is skipped, and the children after it
                    // are still drawn in this frame.
                    if(position<0)
                        continue;
                    final int curSpan = sizeLookup.getSpanSize(position);
                    final int curIndex = sizeLookup.getSpanIndex(position,layoutManager.getSpanCount());
                    final boolean isFirstRows = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position,totalSpanCount) == 0;
                    //画边框方式，第一行上边，上一行下边，左右一行左右
                    if (!isFirstRows) {
                        // Only the first cell of each row after the first draws the full-width
                        // line above that row, so each gap between rows is painted once.
                        if(curIndex==0) {
                            //行上方的横线
                            int left = layoutManager.getLeftDecorationWidth(child);
                            int right = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                            // The line ends spacingBottomHalf above the child's top and is
                            // spacingBottom tall, filling the gap left by the previous row's
                            // bottom offset.
                            int top = (int) (child.getTop() - spacingBottomHalf) - spacingBottom;
                            int bottom = top + spacingBottom;
                            colorDrawable.setBounds(left, top, right, bottom);
                            colorDrawable.draw(canvas);
                        }
                    }

                    sizeLookup.getSpanIndex(position, totalSpanCount);
                    // Cells that end their row draw no right line: with 3 spans, a cell at index 2
                    // with span 1 and a full-span item at index 0 with span 3 both sum to 3 and
                    // are skipped.
                    if (curIndex + curSpan != totalSpanCount) {
                        //右侧的竖线
                        int left = (int) (child.getRight() + spacingRightHalf);
                        int right = left + spacingRight;
                        // In the first row the line starts at the child's top, since there is no
                        // gap above it to join.
                        int top = isFirstRows ? child.getTop() : (int) (child.getTop() - spacingBottomHalf);
                        int bottom = (int) (child.getBottom() + spacingBottomHalf);
                        colorDrawable.setBounds(left, top, right, bottom);
                        colorDrawable.draw(canvas);
                    }

                }
            } else {
                //横向排布
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    // Mirrors the vertical values: here the right decoration is the whole gap
                    // between columns, while the top and bottom decorations are shared among the
                    // spans.
                    final float spacingRightHalf = (layoutManager.getRightDecorationWidth(child) + 1 - spacingRight) / 2;

                    final float spacingBottomHalf = ((float) (layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child)) * spanCount / (spanCount + 1) - spacingBottom) / 2;
                    final int position = parent.getChildAdapterPosition(child);
                    if(position<0)
                        continue;
                    final int curSpan = sizeLookup.getSpanSize(position);
                    final int curIndex = sizeLookup.getSpanIndex(position, layoutManager.getSpanCount());
                    // In horizontal mode a span group is a column. The first cell of each column
                    // after the first draws the full-height line to its left, and each cell that
                    // does not end its column draws a line below it.
                    final boolean isFirstRows = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position,totalSpanCount) == 0;

                    //画边框方式，第一列左边，上一列右边，上下一列上下
                    if (!isFirstRows && curIndex == 0) {
                        //左
                        int left = (int) (child.getLeft() - spacingRightHalf) - spacingRight;
                        int right = left + spacingRight;
                        int top = layoutManager.getTopDecorationHeight(child);
                        int bottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);
                        colorDrawable.setBounds(left, top, right, bottom);
                        colorDrawable.draw(canvas);
                    }

                    // The line below spans the column gaps on both sides, except in the first
                    // column, which has no gap to its left.
                    if (curIndex + curSpan != totalSpanCount) {
                        //下方的横线
                        int left = isFirstRows ? child.getLeft() : (int) (child.getLeft() - spacingRightHalf);
                        int right = (int) (child.getRight() + spacingRightHalf);
                        int top = (int) (child.getBottom() + spacingBottomHalf);
                        int bottom = top + spacingBottom;
                        colorDrawable.setBounds(left, top, right, bottom);
                        colorDrawable.draw(canvas);
                    }
                }
            }
        }
    }
}
