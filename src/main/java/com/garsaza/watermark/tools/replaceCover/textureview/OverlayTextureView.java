package com.garsaza.watermark.tools.replaceCover.textureview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garsaza.watermark.tools.cropVideo.player.OverlaySurfaceView;
import com.garsaza.watermark.tools.utils.callback.OverlayViewChangeListener;
import com.garsaza.watermark.tools.utils.callback.OverlayViewChangeListener2;

/**
 * The crop overlay above GestureCropTextureView: the same frame as OverlaySurfaceView, reporting
 * through the two-call OverlayViewChangeListener. Its scale step is not passed on; the texture
 * view grows its content itself when the recentred rectangle arrives.
 */
public class OverlayTextureView extends OverlaySurfaceView {

    public OverlayTextureView(Context context) {
        super(context);
    }

    public OverlayTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        setOverlayViewChangeListener(new OverlayViewChangeListener2() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                listener.onCropRectUpdated(cropRect);
            }

            @Override
            public void postTranslate(float deltaX, float deltaY) {
                listener.postTranslate(deltaX, deltaY);
            }

            @Override
            public void postScale(float deltaScale, float px, float py) {
            }
        });
    }
}
