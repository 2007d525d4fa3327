/*
 * Combines a gesture-driven crop texture view and an overlay view, both inflated from a layout,
 * and links them so that crop-rect changes and drags made on the overlay reach the crop view,
 * while aspect ratio changes reported by the crop view reach the overlay. Both children read the
 * same styled attributes when this view is built. On each layout change it resizes itself to fit
 * the target aspect ratio inside its padded area. resetCropImageView swaps in a fresh crop view
 * and wires the listeners again.
 */
package com.garsaza.watermark.tools.replaceCover.textureview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.utils.callback.CropBoundsChangeListener;
import com.garsaza.watermark.tools.utils.callback.OverlayViewChangeListener;

public class UCropTextureView extends FrameLayout {

    private int mThisWidth;
    private int mThisHeight;
    private float mTargetAspectRatio;
    private GestureCropTextureView mGestureCropTextureView;
    private final OverlayTextureView mViewOverlay;

    public UCropTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the children are added to this layout and the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.texture_ucrop_view, this, true);

        mGestureCropTextureView = findViewById(R.id.image_view_crop);
        mViewOverlay = findViewById(R.id.view_overlay);

        // The array is read by both children and recycled only after the second one has used it.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ucrop_UCropView);
        mViewOverlay.processStyledAttributes(array);
        mGestureCropTextureView.processStyledAttributes(array);
        array.recycle();

        setListenersToViews();
    }

    /**
     * The callbacks read the mGestureCropTextureView field when they run, so they always reach the
     * crop view that is current at that moment, even after resetCropImageView.
     */
    private void setListenersToViews() {
        mGestureCropTextureView.setCropBoundsChangeListener(new CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float cropRatio) {
                mViewOverlay.setTargetAspectRatio(cropRatio);
            }
        });
        mViewOverlay.setOverlayViewChangeListener(new OverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                mGestureCropTextureView.setCropRect(cropRect);
            }

            @Override
            public void postTranslate(float deltaX, float deltaY) {
                mGestureCropTextureView.postTranslate(deltaX, deltaY);
            }
        });
    }

    @NonNull
    public GestureCropTextureView getCropTextureView() {
        return mGestureCropTextureView;
    }

    @NonNull
    public OverlayTextureView getOverlayView() {
        return mViewOverlay;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The padded size is recomputed only when the bounds changed, and it drives the aspect
        // ratio fit below.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int paddingLeft = getPaddingLeft(), paddingTop = getPaddingTop();
            int width = getWidth() - getPaddingRight(), height = getHeight() - getPaddingBottom();
            this.mThisWidth = width - paddingLeft;
            this.mThisHeight = height - paddingTop;

            // The parent must be a RelativeLayout, otherwise this cast throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();

            // Zero means no ratio has been set, so no resize happens; this return also keeps the
            // division below from using zero.
            if (mTargetAspectRatio == 0.0f) {
                return;
            }

            // A gap of up to 0.001 counts as a match, for example 1080x1920 against 0.5625 gives a
            // gap of 0 and nothing changes.
            float diff = Math.abs((float) mThisWidth / mThisHeight - mTargetAspectRatio);
            boolean isInTargetAspectRatio = !(diff > 0.001);
            if (!isInTargetAspectRatio) {
                Log.i("UCropView", "onLayout diff = " + Math.abs((float) mThisWidth / mThisHeight - mTargetAspectRatio));

                // Example: a 1000x1000 area with ratio 16/9 gives a height of 562, which fits, so
                // the size becomes 1000x562; with ratio 0.5 the height would be 2000, so it
                // becomes 500x1000 instead.
                int calculatedHeight = (int) ((float) this.mThisWidth / mTargetAspectRatio);
                if (calculatedHeight > this.mThisHeight) {
                    layoutParams.width = (int) ((float) this.mThisHeight * mTargetAspectRatio);
                    layoutParams.height = this.mThisHeight;
                } else {
                    layoutParams.width = this.mThisWidth;
                    layoutParams.height = calculatedHeight;
                }
                // Posting the change defers the new layout params until after the current layout
                // pass.
                this.post(() -> this.setLayoutParams(layoutParams));
            } else {
                Log.i("UCropView", "mThisWidth = " + mThisWidth + " mThisHeight = " + mThisHeight);
            }
        }

    }


    /**
     * This method sets aspect ratio for crop bounds.
     * It's used to set a different crop width/height ratio.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        // The value is only stored here and takes effect at the next layout pass whose bounds
        // changed.
        mTargetAspectRatio = targetAspectRatio;
    }

    /**
     * Replaces the crop view with a new one that keeps the old view's padding.
     */
    public void resetCropImageView() {
        removeView(mGestureCropTextureView);
        View oldView = mGestureCropTextureView;
        // The new view is built without the styled attributes, so only the padding is carried over
        // from the old one.
        mGestureCropTextureView = new GestureCropTextureView(getContext());

        mGestureCropTextureView.setPadding(oldView.getPaddingLeft(), oldView.getPaddingTop(), oldView.getPaddingRight(), oldView.getPaddingBottom());

        setListenersToViews();
        // Index 0 puts the crop view beneath the overlay in drawing order.
        addView(mGestureCropTextureView, 0);
    }
}
