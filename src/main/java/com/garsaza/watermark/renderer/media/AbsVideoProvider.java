/*
 * Video counterpart of the audio provider base. getFrame() takes the oldest byte array from
 * mRawQueue without blocking and returns null when the queue is empty, and putRawFrame adds to
 * that queue.
 */
package com.garsaza.watermark.renderer.media;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/************
 * 视频编解码基础提供者
 ************/
public abstract class AbsVideoProvider extends AbsMediaProvider {
    private static final String TAG = "AbsVideoProvider";
    private Queue<Object> mBufferQueue = new LinkedBlockingQueue<>();
    private Queue<byte[]> mRawQueue = new LinkedBlockingQueue<>();

    public AbsVideoProvider(IProviderListener listener) {
        super(listener);
    }

    @Override
    public byte[] getFrame() {
        if (mRawQueue.size() > 0) {
            synchronized (mRawQueue) {
                return mRawQueue.poll();
            }
        }
        return null;
    }

    /**
     * Waits in 10 ms sleeps while more than 30 frames are queued. An interrupt is printed and the
     * wait goes on, so only a consumer draining the queue ends it. Null buffers are skipped.
     */
    private void putRawFrame(byte[] buffer) {
        if (buffer != null) {
            int size = mRawQueue.size();
            while (size > 30) {//最多缓存30帧
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                size = mRawQueue.size();

            }

            synchronized (mRawQueue) {
                mRawQueue.offer(buffer);
            }
        }
    }
}
