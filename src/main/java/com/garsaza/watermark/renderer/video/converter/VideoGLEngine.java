package com.garsaza.watermark.renderer.video.converter;

import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonGLEngine;

/**
 * Draws the decoder's OES texture over the whole encoder surface, without matting: the
 * CommonGLEngine program on the full-screen quad.
 */
public class VideoGLEngine extends CommonGLEngine {

    public VideoGLEngine(int oesTextureId) {
        super(oesTextureId, null);
    }
}
