/*
 * Callbacks a provider raises on failure, on finishing, when its output format is known, and for
 * each output buffer with its BufferInfo.
 */
package com.garsaza.watermark.renderer.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface IProviderListener {
    void onFail();

    void onFinish();

    void onOutputFormat(MediaFormat mMediaFormat);

    void onOutputBuffer(ByteBuffer bb, MediaCodec.BufferInfo bufferInfo) throws InterruptedException;
}
