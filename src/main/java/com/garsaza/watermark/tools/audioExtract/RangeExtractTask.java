/*
 * Carries one time slice of an extraction to a pool thread. run passes the stored arguments to
 * AudioExtractUtil.extractAudioSegment, which adds one BufferInfo per sample to bufferInfos and
 * writes the samples to outputPath.
 */
package com.garsaza.watermark.tools.audioExtract;

import java.util.ArrayList;
import java.util.List;

public final class RangeExtractTask implements Runnable {
    /**
     * This list belongs to this task alone while it runs and is read only after the pool has
     * finished.
     */
    public final List bufferInfos;
    public final int index;
    public final String outputPath;
    public final long rangeUs;
    public final String sourcePath;
    public final long startUs;

    public RangeExtractTask(String sourcePath, ArrayList bufferInfos, String outputPath, long startUs, int index, long rangeUs) {
        this.sourcePath = sourcePath;
        this.bufferInfos = bufferInfos;
        this.outputPath = outputPath;
        this.startUs = startUs;
        this.index = index;
        this.rangeUs = rangeUs;
    }

    @Override
    public final void run() {
        AudioExtractUtil.extractAudioSegment(this.sourcePath, this.bufferInfos, this.outputPath, this.startUs, this.index, this.rangeUs);
    }
}
