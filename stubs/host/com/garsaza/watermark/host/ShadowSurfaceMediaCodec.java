package com.garsaza.watermark.host;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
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
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in, under Robolectric, for the device's MediaCodec work (the device's media stack, which the host doesn't
 * have). Robolectric's MediaCodec hands each input through unchanged as the output of the same buffer, and renders
 * nothing into the Surface it was configured with. Here the device's codecs (DeviceCodecs) do the work: a video
 * decoder's pictures, in presentation order, and the AAC decoder and encoder; an output goes out in the buffer of
 * the input that brought it out, or in a free buffer, and an input that brings none out only gives its buffer back
 * (Robolectric's decode-only path). Rendering a decoder's output buffer into a SurfaceTexture's Surface queues its
 * picture in the texture (ShadowFrameSurfaceTexture) and makes the SurfaceTexture tell its listener that a frame is
 * available, as on the device. Other codecs stay Robolectric's pass-through, with room for any sample.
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
    /** Robolectric's codec carries what the device's codec made: output is input, in buffers of any sample's size. */
    private static final ShadowMediaCodec.CodecConfig CARRIER = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
            (in, out) -> out.put(in));

    @RealObject
    private MediaCodec codec;
    private Surface surface;
    private int width;
    private int height;
    private DeviceCodecs.Coder coder;
    private final Deque<DeviceCodecs.Output> pending = new ArrayDeque<>();
    /** The picture each output buffer renders. */
    private final Bitmap[] pictures = new Bitmap[16];

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        ShadowMediaCodec.addEncoder(name, CARRIER);
        ShadowMediaCodec.addDecoder(name, CARRIER);
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation(minSdk = 27)
    @Override
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                    @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        this.surface = surface;
        int w = Arrays.asList(keys).indexOf("width");
        int h = Arrays.asList(keys).indexOf("height");
        width = w < 0 ? 0 : (Integer) values[w];
        height = h < 0 ? 0 : (Integer) values[h];
        Map<String, Object> format = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            format.put(keys[i], values[i]);
        }
        release();
        coder = DeviceCodecs.create(format, (flags & MediaCodec.CONFIGURE_FLAG_ENCODE) != 0);
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    /** The input goes to the device's codec; its outputs go out in this buffer and free ones. */
    @Implementation
    @Override
    protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        if (coder == null) {
            super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
            return;
        }
        byte[] data = new byte[size];
        ByteBuffer input = getBuffer(true, index).duplicate();
        input.limit(offset + size).position(offset);
        input.get(data);
        synchronized (this) {
            pending.addAll(coder.take(data, presentationTimeUs, flags));
            DeviceCodecs.Output output = pending.poll();
            if (output == null) {
                super.native_queueInputBuffer(index, 0, 0, presentationTimeUs, flags | MediaCodec.BUFFER_FLAG_DECODE_ONLY);
            } else {
                hand(index, output);
            }
            handPending();
        }
    }

    private void hand(int index, DeviceCodecs.Output output) {
        ByteBuffer buffer = getBuffer(true, index);
        buffer.clear();
        buffer.put(output.data);
        pictures[index] = output.picture;
        super.native_queueInputBuffer(index, 0, output.data.length, output.timeUs, output.flags);
    }

    /** Outputs the codec has made go out in the free buffers. */
    private void handPending() {
        while (!pending.isEmpty()) {
            int free = super.native_dequeueInputBuffer(0);
            if (free < 0) {
                return;
            }
            hand(free, pending.poll());
        }
    }

    @Implementation
    @Override
    protected void native_flush() {
        synchronized (this) {
            pending.clear();
            if (coder != null) {
                coder.flush();
            }
        }
        super.native_flush();
    }

    @Implementation
    @Override
    protected MediaFormat getOutputFormat() {
        MediaFormat format = super.getOutputFormat();
        if (coder != null) {
            coder.describe(format);
        }
        return format;
    }

    @Implementation
    protected void native_stop() {
        release();
    }

    @Implementation
    protected void native_release() {
        release();
    }

    private synchronized void release() {
        pending.clear();
        if (coder != null) {
            coder.release();
            coder = null;
        }
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        Bitmap picture = pictures[index];
        super.releaseOutputBuffer(index, render);
        SurfaceTexture texture = render && surface != null ? ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture() : null;
        if (texture != null) {
            ShadowFrameSurfaceTexture.queue(texture, picture);
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
        if (coder != null) {
            synchronized (this) {
                handPending();
            }
        }
    }

    /** The device's codec waits for output whether or not the calling thread is interrupted. */
    @Implementation
    @Override
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (coder != null) {
            synchronized (this) {
                pending.addAll(coder.ready());
                handPending();
            }
        }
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
