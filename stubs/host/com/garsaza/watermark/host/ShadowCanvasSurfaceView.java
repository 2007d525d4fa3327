package com.garsaza.watermark.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in, under Robolectric, for the buffer behind a SurfaceView (the device's display, which the host doesn't
 * have). Robolectric's holder hands out no canvas, and none at all from lockHardwareCanvas. This one, once the
 * surface is up (emitSurfaceChanged, the system's part), hands out a canvas over a bitmap of the surface's size, as
 * the device hands out its buffer; what is posted shows nowhere.
 */
@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView {
    private final CanvasHolder holder = new CanvasHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** A surface holder whose canvas is a bitmap of the surface's size. */
    public static class CanvasHolder extends FakeSurfaceHolder {
        private Bitmap buffer;

        @Override
        public void emitSurfaceChanged(int format, int width, int height) {
            buffer = width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
            super.emitSurfaceChanged(format, width, height);
        }

        @Override
        public Canvas lockCanvas() {
            return buffer == null ? null : new Canvas(buffer);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return lockCanvas();
        }

        @Override
        public Rect getSurfaceFrame() {
            return buffer == null ? new Rect() : new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
    }
}
