package com.garsaza.watermark.host;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in, under Robolectric, for the device's EGL on an encoder's input surface (the GPU, which the host doesn't
 * have). Robolectric's EGL gives every surface one handle and drops what is swapped. A window surface on an encoder's
 * input surface (ShadowSurfaceMediaCodec) gets a handle of its own; eglSwapBuffers hands the encoder the picture that
 * this thread's GL context last latched from a SurfaceTexture (ShadowFrameSurfaceTexture; GL draws nothing here) at
 * the time eglPresentationTimeANDROID set (Presentation).
 */
@Implements(EGL14.class)
public class ShadowEncoderEGL14 extends ShadowEGL14 {
    private static final AtomicLong HANDLES = new AtomicLong(1 << 20);
    private static final Map<Long, Surface> WINDOWS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> TIMES_NS = new ConcurrentHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object win, int[] attribs,
                                                      int offset) {
        if (!ShadowSurfaceMediaCodec.isInputSurface(win)) {
            return ShadowEGL14.eglCreateWindowSurface(display, config, win, attribs, offset);
        }
        long handle = HANDLES.incrementAndGet();
        WINDOWS.put(handle, (Surface) win);
        return ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, handle));
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Surface window = WINDOWS.get(surface.getNativeHandle());
        if (window != null) {
            ShadowSurfaceMediaCodec.encodeFrame(window, ShadowFrameSurfaceTexture.latched(),
                    TIMES_NS.getOrDefault(surface.getNativeHandle(), 0L) / 1000);
        }
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        WINDOWS.remove(surface.getNativeHandle());
        TIMES_NS.remove(surface.getNativeHandle());
        return true;
    }

    /** EGLExt's presentation time of the next frame swapped into a surface. */
    @Implements(EGLExt.class)
    public static class Presentation {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            TIMES_NS.put(surface.getNativeHandle(), timeNs);
            return true;
        }
    }
}
