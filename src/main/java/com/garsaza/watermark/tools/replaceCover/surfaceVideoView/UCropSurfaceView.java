/*
 * Stacks a gesture-driven crop surface under a crop-frame overlay and wires the two together. The
 * constructor inflates both children and gives both the same styled attributes. The surface then
 * reports its aspect ratio to the overlay, and the overlay sends crop-rectangle changes,
 * translations and scales back to the surface. One touch listener switches the overlay between a
 * lighter dim with grid while touched and a darker dim at rest.
 */
package com.garsaza.watermark.tools.replaceCover.surfaceVideoView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.utils.callback.CropBoundsChangeListener;
import com.garsaza.watermark.tools.utils.callback.CropViewTouchListener;
import com.garsaza.watermark.tools.utils.callback.OverlayViewChangeListener2;

/**
 * A view with the scalable GestureCropSurfaceView and an OverlaySurfaceView.
 */

public class UCropSurfaceView extends FrameLayout {

    /**
     * Shared by both children, so the view argument tells which one is touched; only a touch on
     * the surface pauses and resumes the overlay's smooth centring.
     */
    private CropViewTouchListener mCropViewTouchListener = new CropViewTouchListener() {
        @Override
        public void onTouchEnd(View view) {
            // The darker dim comes back 500 ms after the touch ends; onTouchStart removes this
            // pending callback, so a new touch within that time keeps the lighter dim.
            getHandler(UCropSurfaceView.this).postDelayed(() -> {
                getViewOverlay(UCropSurfaceView.this).setDimmedColor(ContextCompat.getColor(getContext(),
                        R.color.color_60_000000)
                );
                getViewOverlay(UCropSurfaceView.this).invalidate();
            }, 500);//delay

            if (view instanceof GestureCropSurfaceView) {
                getViewOverlay(UCropSurfaceView.this).resumeSmoothCenter();
            }
            getViewOverlay(UCropSurfaceView.this).setShowCropGrid(false);
            // Only a touch on the surface redraws the overlay at once; the delayed dim restore
            // redraws it in either case.
            if(view == getGestureCropSurface(UCropSurfaceView.this))
            getViewOverlay(UCropSurfaceView.this).invalidate();
        }

        @Override
        public void onTouchStart(View view) {
            // The handler belongs to this view alone, so clearing all its messages only drops a
            // pending dim restore.
            getHandler(UCropSurfaceView.this).removeCallbacksAndMessages(null);

            getViewOverlay(UCropSurfaceView.this).setDimmedColor(ContextCompat.getColor(getContext(), R.color.color_30_000000));

            if (view instanceof GestureCropSurfaceView) {
                getViewOverlay(UCropSurfaceView.this).stopSmoothCenter();
            }
            getViewOverlay(UCropSurfaceView.this).setShowCropGrid(true);

            // Leaving the initial state and dropping the initial matrix sends later crop-rectangle
            // updates through setCropRect instead of setInitCropRect.
            getViewOverlay(UCropSurfaceView.this).setInitStatus(false);
            setInitMatrix(null);

            getViewOverlay(UCropSurfaceView.this).invalidate();

        }

        @Override
        public void onAutoSmoothStart() {
        }

        @Override
        public void onAutoSmoothEnd() {

        }
    };
    @NonNull
    public GestureCropSurfaceView getCropVideoView() {
        return mGestureCropSurfaceView;
    }

    @NonNull
    public OverlaySurfaceView getOverlayView() {
        return mViewOverlay;
    }

    private GestureCropSurfaceView mGestureCropSurfaceView;
    private Matrix mInitMatrix;
    private OverlaySurfaceView mViewOverlay;

    private Handler mHandler;

    public UCropSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching the layout to this view lets findViewById resolve both child ids right after.
        LayoutInflater.from(context).inflate(R.layout.cover_ucrop_surface_view, this, true);
        mGestureCropSurfaceView = findViewById(R.id.image_view_crop);
        mViewOverlay = findViewById(R.id.view_overlay);

        // Both children read the same ucrop_UCropView attributes, so the array is recycled only
        // after both have read it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ucrop_UCropView);
        mViewOverlay.processStyledAttributes(a);
        mGestureCropSurfaceView.processStyledAttributes(a);
        a.recycle();

        // Bound to the looper of the thread that builds the view, which is where the delayed dim
        // restore runs.
        mHandler = new Handler();
        setListenersToViews();
    }

    /**
     * The new surface keeps only the old padding. It goes back in at index 0, below the overlay,
     * and needs the listeners again because they were set on the old instance.
     */
    public void resetCropImageView() {
        removeView(mGestureCropSurfaceView);
        View oldChild = mGestureCropSurfaceView;
        mGestureCropSurfaceView = new GestureCropSurfaceView(getContext());
        mGestureCropSurfaceView.setPadding(oldChild.getPaddingLeft(), oldChild.getPaddingTop(),
                oldChild.getPaddingRight(), oldChild.getPaddingBottom());
        setListenersToViews();
        addView(mGestureCropSurfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setListenersToViews() {
        mGestureCropSurfaceView.setCropBoundsChangeListener(new CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float cropRatio) {
                getViewOverlay(UCropSurfaceView.this).setTargetAspectRatio(cropRatio);
            }
        });

        mViewOverlay.setOverlayViewChangeListener(new OverlayViewChangeListener2() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                Log.i("onCropRectUpdated", " cropRect = " + cropRect.toString() );
                // With an initial matrix the surface is placed from a copy, so whatever the
                // surface does to the matrix it receives leaves the stored one unchanged.
                if(getInitMatrix(UCropSurfaceView.this) != null)
                {
                    Log.i("onCropRectUpdated", "no" );


                    Matrix mMatrix = new Matrix();
                    mMatrix.set(getInitMatrix(UCropSurfaceView.this));

                    getGestureCropSurface(UCropSurfaceView.this).setInitCropRect(cropRect, mMatrix);
                }else{
                    // With no matrix, rectangles reported while the overlay is still in its
                    // initial state are ignored.
                    if(!getViewOverlay(UCropSurfaceView.this).getInitStatus())
                    {
                        Log.i("onCropRectUpdated", "yes" );


                        getGestureCropSurface(UCropSurfaceView.this).setCropRect(cropRect );
                    }
                }


            }

            // Translations and scales reported by the overlay are applied to the surface's
            // content.
            @Override
            public void postTranslate(float deltaX, float deltaY) {
                getGestureCropSurface(UCropSurfaceView.this).postTranslate(deltaX, deltaY);
            }

            @Override
            public void postScale(float deltaScale, float px, float py) {
                getGestureCropSurface(UCropSurfaceView.this).postScale(deltaScale, px, py);
            }
        });

        mGestureCropSurfaceView.setTouchListener(mCropViewTouchListener);
        mViewOverlay.setTouchListener(mCropViewTouchListener);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * These accessors read the fields at call time, so after resetCropImageView the listeners
     * reach the new surface.
     */
    public static GestureCropSurfaceView getGestureCropSurface(UCropSurfaceView mCropView) {
        return mCropView.mGestureCropSurfaceView;
    }

    public static Handler getHandler(UCropSurfaceView mCropView) {
        return mCropView.mHandler;
    }

    public static Matrix getInitMatrix(UCropSurfaceView mCropView) {
        return mCropView.mInitMatrix;
    }

    public static OverlaySurfaceView getViewOverlay(UCropSurfaceView mCropView) {
        return mCropView.mViewOverlay;
    }

    /**
     * Null clears the matrix, as onTouchStart does at each touch.
     */
    public void setInitMatrix(Matrix mMatrix)
    {
        this.mInitMatrix = mMatrix;
    }
}
