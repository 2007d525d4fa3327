/*
 * Base for providers. It keeps the IProviderListener that receives the output format, buffers,
 * finish and failure, and substitutes the no-op InnerIProviderListener for null so subclasses can
 * call it directly.
 */
package com.garsaza.watermark.renderer.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/************
 * 编解码流程基础提供者
 ***************/
public abstract class AbsMediaProvider implements IMediaProvider {

    private static final String TAG = "AbsMediaProvider";
    public final IProviderListener listener;

    public AbsMediaProvider(IProviderListener listener) {
        this.listener = (listener != null ? listener : new InnerIProviderListener());
    }


    /**
     * Ignores every event.
     */
    public class InnerIProviderListener implements IProviderListener {
        @Override
        public void onFinish() {

        }

        @Override
        public void onFail() {

        }

        @Override
        public void onOutputFormat(MediaFormat outputFormat) {

        }

        @Override
        public void onOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo info) {

        }
    }
}
