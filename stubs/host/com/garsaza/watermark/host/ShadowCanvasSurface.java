package com.garsaza.watermark.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

/**
 * Stand-in, under Robolectric, for the device's canvas on a Surface made from a SurfaceTexture (the device's
 * graphics buffers, which the host doesn't have). Robolectric's canvas there has no size and keeps no pixels. Where
 * the texture has a buffer size, the canvas draws into a bitmap of that size; posting it queues the picture in the
 * texture (ShadowFrameSurfaceTexture) and tells the texture's listener that a frame is available, as the device
 * does. Other surfaces are Robolectric's.
 */
@Implements(Surface.class)
public class ShadowCanvasSurface extends ShadowSurface {
    private Bitmap picture;

    @Implementation
    @Override
    protected Canvas lockCanvas(Rect dirty) {
        Canvas canvas = pictureCanvas();
        return canvas != null ? canvas : super.lockCanvas(dirty);
    }

    @Implementation
    @Override
    protected Canvas lockHardwareCanvas() {
        Canvas canvas = pictureCanvas();
        return canvas != null ? canvas : super.lockHardwareCanvas();
    }

    private Canvas pictureCanvas() {
        SurfaceTexture texture = getSurfaceTexture();
        Size size = texture == null ? null : ShadowFrameSurfaceTexture.bufferSize(texture);
        if (size == null) {
            return null;
        }
        if (picture != null) {
            throw new IllegalArgumentException("Surface was already locked");
        }
        picture = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        return new Canvas(picture);
    }

    @Implementation
    @Override
    protected void unlockCanvasAndPost(Canvas canvas) {
        if (picture == null) {
            super.unlockCanvasAndPost(canvas);
            return;
        }
        SurfaceTexture texture = getSurfaceTexture();
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        ShadowFrameSurfaceTexture.queue(texture, picture);
        picture = null;
    }
}
