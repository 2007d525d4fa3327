package com.garsaza.watermark.utils.audio;

import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Changes the speed and the pitch of 16-bit interleaved PCM and converts its sample rate, as a
 * stream: queue input, read what output is ready, and queue the end of the stream to get the
 * rest.
 * <p>
 * Two stages. The time stretch keeps the pitch (WSOLA): windowed segments of 40 ms are overlapped
 * every 20 ms of output, and each segment is taken from near its ideal input position where it
 * best continues the previous one, so the waveform stays smooth. The resampler then reads that
 * result at pitch * inputRate / outputRate frames per output frame, by linear interpolation, which
 * shifts the pitch and converts the rate. To play at speed s with pitch p, the stretch runs at s /
 * p and the resampler at p. A stage with a ratio of 1 copies its input.
 */
public class Sonic {

    private final int mChannels;
    /**
     * Input frames of the stretch stage per output frame.
     */
    private final double mStretchRate;
    /**
     * Input frames of the resampler per output frame.
     */
    private final double mResampleStep;

    // stretch stage
    private final int mHop;
    private final int mFrame;
    private final int mTolerance;
    private final float[] mWindow;
    private float[] mIn = new float[0];
    private int mInFrames;
    private long mInBase;
    private double mAnaPos;
    private long mPrevPos;
    private float[] mOverlap;
    private long mTotalIn;
    private long mStretchedOut;
    private boolean mEnding;

    // resample stage
    private float[] mMid = new float[0];
    private int mMidFrames;
    private double mResamplePos;
    private long mMidTotal;
    private long mResampledOut;

    private short[] mOut = new short[0];
    private int mOutFrames;

    public Sonic(int inputSampleRate, int channelCount, float speed, float pitch, int outputSampleRate) {
        mChannels = channelCount;
        mStretchRate = (double) speed / pitch;
        mResampleStep = (double) pitch * inputSampleRate / outputSampleRate;
        mHop = Math.max(32, inputSampleRate / 50);
        mFrame = mHop * 2;
        mTolerance = Math.max(8, inputSampleRate / 100);
        mWindow = new float[mFrame];
        for (int n = 0; n < mFrame; n++) {
            // periodic Hann: windows half a frame apart add up to 1
            mWindow[n] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * n / mFrame));
        }
        flush();
    }

    /**
     * Takes all whole frames left in the buffer and advances its position.
     */
    public void queueInput(ShortBuffer buffer) {
        int frames = buffer.remaining() / mChannels;
        short[] samples = new short[frames * mChannels];
        buffer.get(samples);
        float[] data = new float[samples.length];
        for (int i = 0; i < samples.length; i++) {
            data[i] = samples[i];
        }
        mTotalIn += frames;
        if (isStretching()) {
            mIn = append(mIn, mInFrames, data, frames);
            mInFrames += frames;
            stretch();
        } else {
            toMid(data, 0, frames);
        }
    }

    /**
     * Bytes of output ready for getOutput.
     */
    public int getOutputSize() {
        return mOutFrames * mChannels * 2;
    }

    /**
     * Writes as many ready frames as fit into the buffer and advances its position.
     */
    public void getOutput(ShortBuffer buffer) {
        int frames = Math.min(buffer.remaining() / mChannels, mOutFrames);
        buffer.put(mOut, 0, frames * mChannels);
        mOutFrames -= frames;
        System.arraycopy(mOut, frames * mChannels, mOut, 0, mOutFrames * mChannels);
    }

    /**
     * No more input follows: the held back samples become output, so that the whole output lasts
     * the input's duration divided by the speed.
     */
    public void queueEndOfStream() {
        long midExpected = mMidTotal;
        if (isStretching()) {
            mEnding = true;
            long expected = Math.round(mTotalIn / mStretchRate);
            while (mStretchedOut < expected) {
                int zeros = mFrame + 2 * mTolerance + (int) Math.ceil(mHop * mStretchRate);
                mIn = append(mIn, mInFrames, new float[zeros * mChannels], zeros);
                mInFrames += zeros;
                stretch();
            }
            // the padding yields up to one hop more than expected; that tail is dropped
            long excess = mStretchedOut - expected;
            if (!isResampling()) {
                mOutFrames -= (int) Math.min(excess, mOutFrames);
            }
            mStretchedOut = expected;
            midExpected = expected;
        }
        if (isResampling()) {
            if (mMidFrames > 0) {
                // holding the last frame lets the final position interpolate
                float[] last = new float[mChannels];
                System.arraycopy(mMid, (mMidFrames - 1) * mChannels, last, 0, mChannels);
                mMid = append(mMid, mMidFrames, last, 1);
                mMidFrames++;
                resample();
            }
            long excess = mResampledOut - Math.round(midExpected / mResampleStep);
            if (excess > 0) {
                mOutFrames -= (int) Math.min(excess, mOutFrames);
                mResampledOut -= excess;
            }
        }
    }

    /**
     * Drops all held samples and starts over.
     */
    public void flush() {
        mInFrames = 0;
        mInBase = 0;
        mAnaPos = 0;
        mPrevPos = -1;
        mOverlap = new float[mFrame * mChannels];
        mTotalIn = 0;
        mStretchedOut = 0;
        mEnding = false;
        mMidFrames = 0;
        mResamplePos = 0;
        mMidTotal = 0;
        mResampledOut = 0;
        mOutFrames = 0;
    }

    private boolean isStretching() {
        return Math.abs(mStretchRate - 1) > 1e-6;
    }

    private boolean isResampling() {
        return Math.abs(mResampleStep - 1) > 1e-6;
    }

    private void stretch() {
        while (true) {
            // until the end, output never runs ahead of the input's duration divided by the rate
            if (!mEnding && mStretchedOut + mHop > mTotalIn / mStretchRate) {
                break;
            }
            long ideal = Math.round(mAnaPos);
            long pos;
            if (mPrevPos < 0) {
                if (ideal + mFrame > mInBase + mInFrames) {
                    break;
                }
                pos = ideal;
            } else {
                long target = mPrevPos + mHop;
                long end = Math.max(ideal + mTolerance, target) + mFrame;
                if (end > mInBase + mInFrames) {
                    break;
                }
                pos = bestPosition(target, Math.max(ideal - mTolerance, mInBase), ideal + mTolerance);
            }
            int at = (int) (pos - mInBase) * mChannels;
            for (int n = 0; n < mFrame; n++) {
                // the first segment is not faded in, so the output starts at full level
                float w = (mPrevPos < 0 && n < mHop) ? 1f : mWindow[n];
                for (int c = 0; c < mChannels; c++) {
                    mOverlap[n * mChannels + c] += mIn[at + n * mChannels + c] * w;
                }
            }
            toMid(mOverlap, 0, mHop);
            mStretchedOut += mHop;
            System.arraycopy(mOverlap, mHop * mChannels, mOverlap, 0, (mFrame - mHop) * mChannels);
            Arrays.fill(mOverlap, (mFrame - mHop) * mChannels, mFrame * mChannels, 0f);
            mPrevPos = pos;
            mAnaPos += mHop * mStretchRate;

            long keepFrom = Math.min(Math.round(mAnaPos) - mTolerance, mPrevPos + mHop);
            int drop = (int) Math.max(0, Math.min(keepFrom - mInBase, mInFrames));
            if (drop > mFrame) {
                System.arraycopy(mIn, drop * mChannels, mIn, 0, (mInFrames - drop) * mChannels);
                mInFrames -= drop;
                mInBase += drop;
            }
        }
    }

    /**
     * The start in from..to where a segment best matches the one starting at target: a coarse
     * search every 4 frames, refined around the best.
     */
    private long bestPosition(long target, long from, long to) {
        long best = from;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (long c = from; c <= to; c += 4) {
            double score = correlation(c, target, 4);
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        long center = best;
        bestScore = correlation(center, target, 2);
        for (long c = Math.max(from, center - 3); c <= Math.min(to, center + 3); c++) {
            double score = correlation(c, target, 2);
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        return best;
    }

    private double correlation(long candidate, long target, int step) {
        int a = (int) (candidate - mInBase) * mChannels;
        int b = (int) (target - mInBase) * mChannels;
        double sum = 0;
        for (int n = 0; n < mFrame; n += step) {
            float x = 0;
            float y = 0;
            for (int c = 0; c < mChannels; c++) {
                x += mIn[a + n * mChannels + c];
                y += mIn[b + n * mChannels + c];
            }
            sum += x * y;
        }
        return sum;
    }

    private void toMid(float[] data, int offset, int frames) {
        if (isResampling()) {
            float[] chunk = new float[frames * mChannels];
            System.arraycopy(data, offset * mChannels, chunk, 0, chunk.length);
            mMid = append(mMid, mMidFrames, chunk, frames);
            mMidFrames += frames;
            mMidTotal += frames;
            resample();
        } else {
            toOut(data, offset, frames);
        }
    }

    private void resample() {
        float[] frame = new float[mChannels];
        while (true) {
            int i = (int) mResamplePos;
            if (i + 1 >= mMidFrames) {
                break;
            }
            float frac = (float) (mResamplePos - i);
            for (int c = 0; c < mChannels; c++) {
                frame[c] = mMid[i * mChannels + c] * (1 - frac) + mMid[(i + 1) * mChannels + c] * frac;
            }
            toOut(frame, 0, 1);
            mResampledOut++;
            mResamplePos += mResampleStep;
        }
        int drop = Math.min((int) mResamplePos, mMidFrames);
        System.arraycopy(mMid, drop * mChannels, mMid, 0, (mMidFrames - drop) * mChannels);
        mMidFrames -= drop;
        mResamplePos -= drop;
    }

    private void toOut(float[] data, int offset, int frames) {
        int needed = (mOutFrames + frames) * mChannels;
        if (mOut.length < needed) {
            short[] grown = new short[Math.max(needed, mOut.length * 2)];
            System.arraycopy(mOut, 0, grown, 0, mOutFrames * mChannels);
            mOut = grown;
        }
        for (int i = 0; i < frames * mChannels; i++) {
            float v = data[offset * mChannels + i];
            mOut[mOutFrames * mChannels + i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
        }
        mOutFrames += frames;
    }

    private float[] append(float[] array, int frames, float[] data, int dataFrames) {
        int needed = (frames + dataFrames) * mChannels;
        if (array.length < needed) {
            float[] grown = new float[Math.max(needed, array.length * 2)];
            System.arraycopy(array, 0, grown, 0, frames * mChannels);
            array = grown;
        }
        System.arraycopy(data, 0, array, frames * mChannels, dataFrames * mChannels);
        return array;
    }
}
