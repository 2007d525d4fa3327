package com.garsaza.watermark.renderer.video.utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Frame table of a video track, cached as JSON by VideoInfoManager. nodes keep the decode order
 * the samples were added in; timesUs holds the same times, in presentation order once
 * sortTimeUsNodes has run. Times are in microseconds.
 */
public class VideoInfo {

    private ArrayList<VideoNodeInfo> nodes = new ArrayList<>();
    private ArrayList<Long> timesUs = new ArrayList<>();
    private long videoDuration;

    public VideoInfo() {
    }

    public void add(VideoNodeInfo node) {
        nodes.add(node);
        timesUs.add(node.presentationTimeUs);
    }

    public void setVideoDuration(long videoDurationUs) {
        videoDuration = videoDurationUs;
    }

    public void sortTimeUsNodes() {
        Collections.sort(timesUs);
    }

    /**
     * The first presentation time, 0 for an empty table.
     */
    public long getStartTime() {
        return timesUs.isEmpty() ? 0 : timesUs.get(0);
    }

    /**
     * The track duration, or the last frame time when none was set.
     */
    public long getDuration() {
        if (videoDuration > 0) {
            return videoDuration;
        }
        return timesUs.isEmpty() ? 0 : timesUs.get(timesUs.size() - 1);
    }

    /**
     * Decode-order index of the sample shown at timeUs, -1 when no sample has that time.
     */
    public int getPositionByTimeUs(long timeUs) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).presentationTimeUs == timeUs) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The last key frame among decode-order indices start..end, both included, or null.
     */
    public VideoNodeInfo findSyncFrame(int start, int end) {
        VideoNodeInfo result = null;
        for (int i = Math.max(start, 0); i <= end && i < nodes.size(); i++) {
            if (nodes.get(i).keyFrame) {
                result = nodes.get(i);
            }
        }
        return result;
    }

    /**
     * Index in timesUs of the frame shown at timeUs: the last one starting at or before it, the
     * first one when timeUs precedes all, -1 for an empty table.
     */
    private int indexOfValidTime(long timeUs) {
        if (timesUs.isEmpty()) {
            return -1;
        }
        int index = Collections.binarySearch(timesUs, timeUs);
        if (index < 0) {
            // insertion point - 1 is the frame before timeUs
            index = -index - 2;
        }
        return Math.max(index, 0);
    }

    /**
     * For example, with frames at 0, 40000 and 80000, 50000 gives 40000 and 90000 gives 80000.
     */
    public long getValidTimeByTime(long timeUs) {
        int index = indexOfValidTime(timeUs);
        return index < 0 ? 0 : timesUs.get(index);
    }

    /**
     * The frame after the one shown at timeUs, or the last frame.
     */
    public long getNextValidTimeByTime(long timeUs) {
        int index = indexOfValidTime(timeUs);
        if (index < 0) {
            return 0;
        }
        return timesUs.get(Math.min(index + 1, timesUs.size() - 1));
    }

    /**
     * The latest key frame at or before timeUs, or the earliest key frame when none precedes it.
     */
    public long getSyncFrameTimeByTime(long timeUs) {
        long best = -1;
        long first = -1;
        for (VideoNodeInfo node : nodes) {
            if (!node.keyFrame) {
                continue;
            }
            if (node.presentationTimeUs <= timeUs && node.presentationTimeUs > best) {
                best = node.presentationTimeUs;
            }
            if (first < 0 || node.presentationTimeUs < first) {
                first = node.presentationTimeUs;
            }
        }
        if (best >= 0) {
            return best;
        }
        return first >= 0 ? first : getValidTimeByTime(timeUs);
    }

    /**
     * The native decoder's time of the frame shown at timeUs.
     */
    public long getSoftTimeUs(long timeUs) {
        long validTime = getValidTimeByTime(timeUs);
        for (VideoNodeInfo node : nodes) {
            if (node.presentationTimeUs == validTime) {
                return node.softPresentationTimeUs;
            }
        }
        return timeUs;
    }
}
