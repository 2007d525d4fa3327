/*
 * Overlay that centers a square crop rectangle in the padded view area, shorter than the smaller
 * side by a fixed margin, and reports its transformed rectangle.
 */
package com.garsaza.watermark.tools.removeWatermark.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garsaza.watermark.utils.UIUtil;

public class MarkOverlayView extends OverlayView {
    public MarkOverlayView(Context context) {
        super(context);
    }

    public MarkOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setupCropBounds() {
        int width = mThisRect.width() - getPadding() * 2;
        int height = mThisRect.height() - getPadding() * 2;

        // Example: padded area 1000x600 and an 80dp margin of 240px give length 360, left 320, top
        // 120.
        int length = Math.min(width, height) - UIUtil.dip2px(getContext(), 80);

        int left = (width - length) / 2;
        int top = (height - length) / 2;
        mCropViewRect.set(getPadding() + mThisRect.left + left, getPadding() + mThisRect.top + top, getPadding() + mThisRect.left + length + left, getPadding() + mThisRect.top + top + length);

        if (null != mCallback) {
            // The callback receives the rectangle mapped through the transform matrix, not view
            // coordinates.
            mTransformMatrix.mapRect(mMapRectF, mCropViewRect);
            mCallback.onCropRectUpdated(mMapRectF);
        }

        updateCropState();
        invalidate();
    }
}
