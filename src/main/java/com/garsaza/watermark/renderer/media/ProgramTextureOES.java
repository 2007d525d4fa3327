package com.garsaza.watermark.renderer.media;

import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonGLEngine;

/**
 * Draws an OES texture over the whole current surface with the CommonGLEngine program. The program
 * is built on the first drawFrame, for the texture it is given; needs the GL context current.
 */
public class ProgramTextureOES {

    private CommonGLEngine mEngine;
    private int mTextureId = -1;

    public void drawFrame(int textureId, float[] texMatrix) {
        if (mEngine == null || mTextureId != textureId) {
            release();
            mEngine = new CommonGLEngine(textureId, null);
            mTextureId = textureId;
        }
        mEngine.drawTexture(texMatrix);
    }

    public void release() {
        if (mEngine != null) {
            mEngine.release();
            mEngine = null;
        }
    }
}
