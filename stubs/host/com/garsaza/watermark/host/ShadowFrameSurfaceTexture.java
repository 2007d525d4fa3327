package com.garsaza.watermark.host;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * Stand-in, under Robolectric, for the pictures that a video decoder renders into a SurfaceTexture and that the GPU
 * then holds (the device's decoder and GPU, which the host doesn't have). When a decoder's output is rendered into a
 * SurfaceTexture (ShadowSurfaceMediaCodec), its picture is queued in the texture; updateTexImage latches it for the
 * GL context of the calling thread, and the GPU read-back (ShadowOpenGLES) copies the latched picture. A picture
 * drawn with a canvas on a Surface of the texture (ShadowCanvasSurface) is queued the same way.
 */
@Implements(SurfaceTexture.class)
public class ShadowFrameSurfaceTexture extends ShadowSurfaceTexture {
    private static final ThreadLocal<Bitmap> LATCHED = new ThreadLocal<>();

    private volatile Bitmap queued;
    private int width;
    private int height;

    /** The picture that the calling thread's GL context last latched, or null. */
    public static Bitmap latched() {
        return LATCHED.get();
    }

    /** The texture's buffer size (setDefaultBufferSize), or null when none was set. */
    public static android.util.Size bufferSize(SurfaceTexture texture) {
        ShadowFrameSurfaceTexture shadow = Shadow.extract(texture);
        return shadow.width > 0 && shadow.height > 0 ? new android.util.Size(shadow.width, shadow.height) : null;
    }

    /** A picture rendered or drawn into a Surface of the texture: updateTexImage latches it. */
    public static void queue(SurfaceTexture texture, Bitmap picture) {
        ((ShadowFrameSurfaceTexture) Shadow.extract(texture)).queued = picture;
    }

    @Implementation
    protected void setDefaultBufferSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void updateTexImage() {
        LATCHED.set(queued);
    }
}
