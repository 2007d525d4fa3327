/*
 * Holds two byte-array queues shared by an audio provider's worker threads. mBufferQueue carries
 * frames from putBufferFrame to pollBufferFrame, and mRawQueue is filled by putRawFrame and read
 * through getFrame. Adding blocks while a queue holds more than 50 entries, so a fast producer
 * waits for its consumer; taking never blocks and returns null when the queue is empty.
 */
package com.garsaza.watermark.renderer.media;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/************
 * 音频编解码基础提供者
 ************/
public abstract class AbsAudioProvider extends AbsMediaProvider {
    private static final String TAG = "AbsAudioProvider";
    private Queue<byte[]> mBufferQueue = new LinkedBlockingQueue<>();
    private Queue<byte[]> mRawQueue = new LinkedBlockingQueue<>();

    public AbsAudioProvider(IProviderListener listener) {
        super(listener);
    }

    public final byte[] pollBufferFrame() {
        if (mBufferQueue.size() > 0) {
            synchronized (mBufferQueue) {
                return mBufferQueue.poll();
            }
        }
        return null;
    }

    public final void putBufferFrame(byte[] buffer) {
        try {
            putFrame(mBufferQueue, buffer);
        } catch (InterruptedException e) {
            // The InterruptedException leaves here unchecked, so the method needs no throws
            // clause, yet callers still receive the interrupt.
            throw sneakyThrow(e);
        }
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

    public final void putRawFrame(byte[] buffer) {
        try {
            putFrame(mRawQueue, buffer);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * Waits in 10 ms sleeps while more than 50 entries are queued; with a single producer the
     * queue peaks at 51, because the offer is still made at 50. Null buffers are ignored. An
     * interrupt during the wait is rethrown and the buffer is not added.
     */
    private void putFrame(Queue<byte[]> queue, byte[] buffer) throws InterruptedException {
        if (buffer != null) {
            int size = queue.size();
            while (size > 50) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw e;
                }
                size = queue.size();

            }

            synchronized (queue) {
                queue.offer(buffer);
            }
        }
    }

    // 不声明受检异常，原样重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
