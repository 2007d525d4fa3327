/*
 * Creates and deletes the GL objects for an external video texture and for an off-screen render
 * target. Each create method binds its new object only while setting it up, then binds 0 on that
 * target, so nothing stays bound for the caller. The destroy methods take the ids the matching
 * create methods return.
 */
package com.garsaza.watermark.renderer.video.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Texture and framebuffer helpers. Every method needs a current GL context.
 */
public class GLUtils {

    /**
     * A GL_TEXTURE_EXTERNAL_OES texture for a SurfaceTexture, with linear filtering and edge
     * clamping.
     */
    public static int createOESTextureObject() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        // External textures must be bound to GL_TEXTURE_EXTERNAL_OES rather than GL_TEXTURE_2D.
        // They have no mipmaps, so the min filter must be a non-mipmap one such as GL_LINEAR.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return tex[0];
    }

    public static void destroyOESTextureObject(int textureId) {
        // Ids of 0 or below are skipped, such as an unset -1.
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /**
     * A framebuffer drawing into a new RGBA texture of width x height. Returns {texture id,
     * framebuffer id}; the default framebuffer stays bound.
     */
    public static int[] createFBO(int width, int height) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        // Null data allocates storage whose contents are undefined until drawn into. For example,
        // 1280 x 720 RGBA takes 1280*720*4 = 3,686,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        // Only a colour attachment is made, with no depth or stencil buffer.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, tex[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Callers must bind the returned framebuffer id, element 1, themselves before drawing into
        // the texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[]{tex[0], fbo[0]};
    }

    /**
     * Takes what createFBO returned; ids below 1 are skipped.
     */
    public static void destroyFBO(int[] ids) {
        // A one-element array deletes only the texture, and an empty one deletes nothing.
        if (ids.length > 1 && ids[1] > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{ids[1]}, 0);
        }
        if (ids.length > 0 && ids[0] > 0) {
            GLES20.glDeleteTextures(1, new int[]{ids[0]}, 0);
        }
    }
}
