package com.garsaza.watermark.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in, under Robolectric, for the pictures that a video decoder renders into a SurfaceTexture and that the GPU
 * then holds (the device's decoder and GPU, which the host doesn't have). A test gives the pictures the device's
 * decoder makes of a stream's samples (addPicture: a sample's bytes and its frame, decoded by ffmpeg); DECODER, as a
 * MediaCodec decoder's work, passes each sample through and remembers its picture; when a decoder's output is
 * rendered into a SurfaceTexture (the frame-available event), that picture is queued in the texture;
 * updateTexImage latches it for the GL context of the calling thread, and the GPU read-back (ShadowOpenGLES)
 * copies the latched picture. A picture drawn with a canvas on a Surface of the texture (ShadowCanvasSurface) is
 * queued the same way.
 */
@Implements(SurfaceTexture.class)
public class ShadowFrameSurfaceTexture extends ShadowSurfaceTexture {
    private static final Map<ByteBuffer, Bitmap> PICTURES = new ConcurrentHashMap<>();
    private static final ThreadLocal<Bitmap> DECODED = new ThreadLocal<>();
    private static final ThreadLocal<Bitmap> LATCHED = new ThreadLocal<>();

    /** A decoder (ShadowMediaCodec.addDecoder) whose output renders the pictures given with addPicture. */
    public static final ShadowMediaCodec.CodecConfig DECODER = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
            (in, out) -> {
                DECODED.set(PICTURES.get(in.duplicate()));
                out.put(in);
            });

    private volatile Bitmap queued;
    private int width;
    private int height;

    /** The picture the device's decoder makes of this encoded sample. */
    public static void addPicture(byte[] sample, Bitmap picture) {
        PICTURES.put(ByteBuffer.wrap(sample.clone()), picture);
    }

    /** The picture that the calling thread's GL context last latched, or null. */
    public static Bitmap latched() {
        return LATCHED.get();
    }

    /** The texture's buffer size (setDefaultBufferSize), or null when none was set. */
    public static android.util.Size bufferSize(SurfaceTexture texture) {
        ShadowFrameSurfaceTexture shadow = Shadow.extract(texture);
        return shadow.width > 0 && shadow.height > 0 ? new android.util.Size(shadow.width, shadow.height) : null;
    }

    /** A picture drawn into a Surface of the texture: updateTexImage latches it. */
    public static void queue(SurfaceTexture texture, Bitmap picture) {
        ((ShadowFrameSurfaceTexture) Shadow.extract(texture)).queued = picture;
    }

    @Implementation
    protected void setDefaultBufferSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected static void postEventFromNative(WeakReference<SurfaceTexture> texture) {
        SurfaceTexture target = texture.get();
        if (target != null) {
            ((ShadowFrameSurfaceTexture) Shadow.extract(target)).queued = DECODED.get();
        }
        reflector(TextureReflector.class).postEventFromNative(texture);
    }

    @Implementation
    protected void updateTexImage() {
        LATCHED.set(queued);
    }

    @ForType(SurfaceTexture.class)
    interface TextureReflector {
        @Static
        @Direct
        void postEventFromNative(WeakReference<SurfaceTexture> texture);
    }
}
