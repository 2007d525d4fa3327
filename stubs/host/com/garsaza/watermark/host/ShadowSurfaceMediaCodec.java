package com.garsaza.watermark.host;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in, under Robolectric, for the device's path from a decoder to its output Surface. Robolectric's MediaCodec
 * (its pass-through codec, otherwise unchanged) renders nothing into the Surface it was configured with. On the
 * device, rendering an output buffer into a SurfaceTexture's Surface makes the SurfaceTexture tell its listener that
 * a frame is available; this makes that call (through SurfaceTexture's own entry for the native side), so code
 * waiting for decoded frames runs on. No pixels reach the texture: the host has no GPU.
 * An encoder's input surface (createInputSurface) takes the frames that GL swaps into it (ShadowEncoderEGL14): each
 * picture, of the configured size, is encoded by Debian's ffmpeg (libx264, a key frame in Annex B with its SPS/PPS)
 * and goes through the codec as its output, at the frame's presentation time; signalEndOfInputStream ends the
 * output stream as the device's encoder does. Robolectric's codec stops handing out output on an interrupted thread
 * (the device's native wait doesn't see Java's interrupt): here it waits as on the device.
 */
@Implements(MediaCodec.class)
public class ShadowSurfaceMediaCodec extends ShadowMediaCodec {
    private static final Map<Surface, ShadowSurfaceMediaCodec> INPUT_SURFACES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final long INPUT_TIMEOUT_US = 60_000_000L;

    @RealObject
    private MediaCodec codec;
    private Surface surface;
    private int width;
    private int height;

    @Implementation(minSdk = 27)
    @Override
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                    @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        this.surface = surface;
        int w = Arrays.asList(keys).indexOf("width");
        int h = Arrays.asList(keys).indexOf("height");
        width = w < 0 ? 0 : (Integer) values[w];
        height = h < 0 ? 0 : (Integer) values[h];
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        SurfaceTexture texture = render && surface != null ? ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture() : null;
        if (texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
    }

    /** The device's codec waits for output whether or not the calling thread is interrupted. */
    @Implementation
    @Override
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        boolean interrupted = Thread.interrupted();
        try {
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface input = new Surface();
        INPUT_SURFACES.put(input, this);
        return input;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /** Whether the surface is an encoder's input surface. */
    public static boolean isInputSurface(Object surface) {
        return surface instanceof Surface && INPUT_SURFACES.containsKey(surface);
    }

    /** The encoder of this input surface takes a frame: the picture (none: mid grey) at the time, in µs. */
    public static void encodeFrame(Surface input, Bitmap picture, long timeUs) {
        ShadowSurfaceMediaCodec encoder = INPUT_SURFACES.get(input);
        if (encoder == null || encoder.width <= 0 || encoder.height <= 0) {
            return;
        }
        byte[] frame = encoder.encode(picture);
        int index = encoder.codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
        if (index < 0) {
            throw new IllegalStateException("the encoder took no frame");
        }
        encoder.codec.getInputBuffer(index).put(frame);
        encoder.codec.queueInputBuffer(index, 0, frame.length, timeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
    }

    private byte[] encode(Bitmap picture) {
        int[] pixels = new int[width * height];
        if (picture == null) {
            Arrays.fill(pixels, 0xff808080);
        } else {
            Bitmap.createScaledBitmap(picture, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        }
        ByteBuffer bgra = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        bgra.asIntBuffer().put(pixels);
        try {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-f", "rawvideo", "-pix_fmt", "bgra",
                    "-s", width + "x" + height, "-i", "pipe:0", "-frames:v", "1", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                    "-f", "h264", "pipe:1").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try (OutputStream in = p.getOutputStream()) {
                in.write(bgra.array());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            p.getInputStream().transferTo(out);
            if (p.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg could not encode a " + width + "x" + height + " frame");
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
