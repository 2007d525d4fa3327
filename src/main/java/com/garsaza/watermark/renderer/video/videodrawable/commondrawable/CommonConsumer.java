/*
 * Takes video frames that a producer writes into a Surface backed by an external OES texture, and
 * redraws them with OpenGL ES into a framebuffer, optionally keying out a colour. configure turns
 * the video size and rotation into a quad, and the MSG_ENV_INIT step hands that quad to
 * CommonGLEngine once EGL is up. Every GL step runs from the handler callback. getSurface must
 * come after initGLImp because it wraps the texture that step creates. A new frame triggers
 * drawFrame; the MSG_DRAW step latches the frame and records it, then calls imageUpdate.
 */
package com.garsaza.watermark.renderer.video.videodrawable.commondrawable;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.garsaza.watermark.renderer.video.module.Consumer;
import com.garsaza.watermark.renderer.video.utils.GLUtils;
import com.yalantis.ucrop.util.RectUtils;

public class CommonConsumer extends Consumer {
    private static final String TAG = "CommonConsumer";

    public CommonConsumer(Context context) {
        super(context);

        initHandler(mHandlerCallback);
    }

    // **************************************** preview gl ****************************************
    private SurfaceTexture mBufferSurfaceTexture;// SurfaceTexture from virtual texture id
    /**
     * Built on the first getSurface call as a one-element array. It stays null until then, and
     * drawFrameImp and destroyEGLImp both check for that.
     */
    private Surface[] mBufferSurface;// Surface from SurfaceTexture[application texture id]
    /**
     * Holds -1 until initGLImp creates the texture. getSurface wraps whatever id is here.
     */
    protected int mOESTextureId = -1;
    /**
     * Placeholder until initGLImp replaces it with the array from GLUtils.createFBO.
     * recordFrameImp binds index 1 as the framebuffer, and FilterGLEngine receives index 0.
     */
    private int[] mFBOId = new int[]{-1};
    private CommonGLEngine mGLEngine;
    private FilterGLEngine mFilterGLEngine;
    /**
     * Refilled from the SurfaceTexture for each latched frame. It is all zeros before the first
     * one.
     */
    protected float[] transformMatrix = new float[16];// SurfaceTexture transform matrix
    protected float[] extraMatrix = new float[16];
    /**
     * Set by configure. If configure never ran it is null, and CommonGLEngine falls back to its
     * default full-screen quad.
     */
    private float[] selfVertexData;

    // a new frame from the producer triggers a redraw
    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener = surfaceTexture -> {
        drawFrame();
    };
    /**
     * EGL is set up before the GL objects and torn down after them, because GL calls need a
     * current context. Returning false lets the Handler's own handleMessage run too.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_ENV_INIT:
                    initEGLImp(mWidth, mHeight);
                    initGLImp(selfVertexData);
                    envInitialized();
                    break;
                case MSG_ENV_DESTROY:
                    destroyGLImp();
                    destroyEGLImp();
                    break;
                case 4099: // resize
                    resizeImp(msg.arg1, msg.arg2);
                    break;
                case MSG_DRAW:
                    long  start= System.currentTimeMillis();
                    drawFrameImp();
                    break;
                case MSG_RECORD:
                    recordFrameImp();
                    break;
                case MSG_RECORD_ORIGINAL:
                    recordOriginalFrameImp();
                    break;
            }
            return false;
        }
    };

    /**
     * Rotates by angle degrees about the texture centre (0.5, 0.5). Because each call
     * post-multiplies, points are first moved to the origin, then rotated about -z, then moved
     * back.
     */
    private void initExtraMatrix(float angle, float scaleX, float scaleY) {
        Matrix.setIdentityM(extraMatrix, 0);
        Matrix.translateM(extraMatrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(extraMatrix, 0, angle, 0, 0, -1);
        Matrix.translateM(extraMatrix, 0, -0.5f, -0.5f, 0);
    }

    public void initGLImp(float[] vertexData) {
        float scale = (float) (Math.sqrt(Math.pow(mHeight, 2) + Math.pow(mWidth, 2)) / Math.sqrt(Math.pow(mVideoHeight, 2) + Math.pow(mVideoWidth, 2)));
        initExtraMatrix(mAngle, scale, scale);
        mOESTextureId = GLUtils.createOESTextureObject();
        // The framebuffer has the same mWidth x mHeight size that getSurface later gives the
        // producer's buffers.
        mFBOId = GLUtils.createFBO(mWidth, mHeight);
        mGLEngine = new CommonGLEngine(mOESTextureId, vertexData);
        mFilterGLEngine = new FilterGLEngine(mFBOId[0], mWidth, mHeight);
    }

    @Override
    public void configure(int videoWidth, int videoHeight, int intrinsicWidth, int intrinsicHeight, int angle) {
        super.configure(videoWidth, videoHeight, intrinsicWidth, intrinsicHeight, angle);
        // The corners come as (left,top), (right,top), (right,bottom), (left,bottom), flattened to
        // eight floats. They are then rotated about the origin.
        float[] outArr = RectUtils.getCornersFromRect(new RectF(0, 0, videoWidth, videoHeight));
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setRotate(angle);
        matrix.mapPoints(outArr);
        float minX = Math.min(Math.min(Math.min(outArr[0], outArr[2]), outArr[4]), outArr[6]);
        float minY = Math.min(Math.min(Math.min(outArr[1], outArr[3]), outArr[5]), outArr[7]);
        // Shifting by the minimum moves the rotated bounding box to the origin, dividing by the
        // maximum scales it to 0..1, and the loop maps that to -1..1. Example, 1920x1080 at 90
        // degrees: the corners go to (0,0), (0,1920), (-1080,1920), (-1080,0), then shift to
        // (1080,0), (1080,1920), (0,1920), (0,0), then scale to (1,0), (1,1), (0,1), (0,0), and
        // end as (1,-1), (1,1), (-1,1), (-1,-1).
        outArr[0] = outArr[0] - minX;
        outArr[2] = outArr[2] - minX;
        outArr[4] = outArr[4] - minX;
        outArr[6] = outArr[6] - minX;
        outArr[1] = outArr[1] - minY;
        outArr[3] = outArr[3] - minY;
        outArr[5] = outArr[5] - minY;
        outArr[7] = outArr[7] - minY;
        float maxX = Math.max(Math.max(Math.max(outArr[0], outArr[2]), outArr[4]), outArr[6]);
        float maxY = Math.max(Math.max(Math.max(outArr[1], outArr[3]), outArr[5]), outArr[7]);
        outArr[0] /= maxX;
        outArr[2] /= maxX;
        outArr[4] /= maxX;
        outArr[6] /= maxX;
        outArr[1] /= maxY;
        outArr[3] /= maxY;
        outArr[5] /= maxY;
        outArr[7] /= maxY;
        for (int i = 0; i < outArr.length; i++) {
            outArr[i] = outArr[i] * 2 - 1;
        }
        // Two triangles, corners 1-0-3 and 1-3-2, split the quad along its 1-3 diagonal. The
        // result is 12 floats, the minimum CommonGLEngine accepts.
        selfVertexData = new float[]{
                outArr[2], outArr[3], outArr[0], outArr[1], outArr[6], outArr[7],
                outArr[2], outArr[3], outArr[6], outArr[7], outArr[4], outArr[5]
        };
    }

    @Override
    public void destroyEGLImp() {
        // Surfaces are released before their SurfaceTexture, and both before super tears down EGL.
        // Nulling the fields makes a later getSurface build new ones.
        if (mBufferSurface != null) {
            for (Surface surface : mBufferSurface) {
                surface.release();
            }
        }
        mBufferSurface = null;
        if (mBufferSurfaceTexture != null) {
            mBufferSurfaceTexture.release();
            mBufferSurfaceTexture = null;
        }
        super.destroyEGLImp();
    }

    public void destroyGLImp() {
        // CommonGLEngine.release leaves the OES texture alone, so the texture is freed here.
        GLUtils.destroyOESTextureObject(mOESTextureId);
        GLUtils.destroyFBO(mFBOId);

        mGLEngine.release();
        mFilterGLEngine.release();
    }

    public void drawFrameImp() {
        {
            // Before getSurface there is no SurfaceTexture to latch from, so the previous matrix
            // is reused.
            if (mBufferSurface != null) {
                mBufferSurfaceTexture.updateTexImage();
                mBufferSurfaceTexture.getTransformMatrix(transformMatrix);
            }
        }
        recordFrameImp();
    }

    @Override
    public Surface[] getSurface() {
        if (mBufferSurface != null) {
            return mBufferSurface;
        }

        Log.e(TAG, "mOESTextureId = " + mOESTextureId);
        // The first call wires the texture to a Surface of the output size. Later calls return the
        // same array.
        mBufferSurfaceTexture = new SurfaceTexture(mOESTextureId);
        mBufferSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        mBufferSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);
        Surface surface = new Surface(mBufferSurfaceTexture);
        mBufferSurface = new Surface[]{surface};
        return mBufferSurface;
    }

    // **************************************** record gl ****************************************
    private void recordFrameImp() {
        // mFilterV is read as R, G, B, threshold. With it set, the keyed frame goes into
        // framebuffer index 1, FilterGLEngine then draws to the default framebuffer, and
        // imageUpdate follows. Without it, imageUpdate runs while index 1 is still bound.
        long start = SystemClock.uptimeMillis();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBOId[1]);
        if (mFilterV != null) {
            mGLEngine.drawTexture(transformMatrix, true, mFilterV);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            mFilterGLEngine.drawTexture(mFilterV);
            imageUpdate();
        } else {
            mGLEngine.drawTexture(transformMatrix);
            imageUpdate();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        Log.i(TAG, "recordFrameImp use time = " + (SystemClock.uptimeMillis() -start));
    }

    private void recordOriginalFrameImp() {
        // Like the unfiltered branch of recordFrameImp, but it ignores mFilterV and reports
        // through originalImageUpdate.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBOId[1]);
        mGLEngine.drawTexture(transformMatrix);
        originalImageUpdate();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    }
}
