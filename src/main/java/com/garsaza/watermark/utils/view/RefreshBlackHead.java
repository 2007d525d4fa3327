/*
 * Refresh header for SmartRefreshLayout that only displays the inflated view_refresh_black_head
 * layout. It slides with the content (Translate style) and ignores drag progress, colours, state
 * changes and horizontal drag, so what the user sees comes entirely from the layout file. Its only
 * behaviour is a fixed half-second wait before the header closes after a refresh finishes.
 */
package com.garsaza.watermark.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garsaza.watermark.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import org.jetbrains.annotations.NotNull;

public class RefreshBlackHead extends LinearLayout implements RefreshHeader {

    public RefreshBlackHead(Context context) {
        // The constructors chain into the three-argument one, so initView runs exactly once
        // whichever constructor is used.
        this(context, null);
    }

    public RefreshBlackHead(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshBlackHead(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot true adds the layout's views as children of this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_black_head, this, true);
    }

    @NonNull
    @NotNull
    @Override
    public View getView() {
        // The header itself is the view that SmartRefreshLayout places and moves.
        return this;
    }

    @NonNull
    @NotNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate: the header slides in together with the content instead of staying fixed
        // behind it.
        return SpinnerStyle.Translate;
    }


    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull @NotNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull @NotNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull @NotNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull @NotNull RefreshLayout layout, boolean success) {
        // Milliseconds SmartRefreshLayout waits before retracting the header. The success flag is
        // not read, so failed refreshes also wait 500.
        return 500;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Declares no horizontal-drag support; onHorizontalDrag below is empty as well.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }


    @Override
    public void onStateChanged(@NonNull @NotNull RefreshLayout refreshLayout, @NonNull @NotNull RefreshState oldState, @NonNull @NotNull RefreshState newState) {
    }
}
