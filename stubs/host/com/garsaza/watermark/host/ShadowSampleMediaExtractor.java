package com.garsaza.watermark.host;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in, under Robolectric, for the device's MediaExtractor (the device's media stack, which the host doesn't
 * have). Robolectric's own shadow hands a track out in buffer-sized chunks with no sample time, flags or seeking
 * (getSampleTime stays 0, so the app's "read until the time is -1" loops never end). This one hands out what a
 * test gave it for a file (addTrack: the file's real formats and encoded samples, e.g. read with ffprobe) one
 * sample at a time, with its time and flags, and seeks to sync samples as the device does. A file it wasn't given
 * can't be opened (IOException, as the device says for a file it can't read).
 */
@Implements(MediaExtractor.class)
public class ShadowSampleMediaExtractor {

    /** One encoded sample as the device hands it out: presentation time, MediaExtractor.SAMPLE_FLAG_* flags, bytes. */
    public static final class Sample {
        public final long timeUs;
        public final int flags;
        public final byte[] data;

        public Sample(long timeUs, int flags, byte[] data) {
            this.timeUs = timeUs;
            this.flags = flags;
            this.data = data;
        }
    }

    private static final class Track {
        final MediaFormat format;
        final List<Sample> samples;

        Track(MediaFormat format, List<Sample> samples) {
            this.format = format;
            this.samples = samples;
        }
    }

    private static final Map<DataSource, List<Track>> SOURCES = new ConcurrentHashMap<>();

    private List<Track> tracks = new ArrayList<>();
    private boolean[] selected = new boolean[0];
    private int[] next = new int[0];

    /** Gives the host a track of the file at source: its format and its samples in decode order. */
    public static void addTrack(DataSource source, MediaFormat format, List<Sample> samples) {
        SOURCES.computeIfAbsent(source, s -> new ArrayList<>()).add(new Track(format, samples));
    }

    @Resetter
    public static void reset() {
        SOURCES.clear();
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        open(DataSource.toDataSource(path));
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) throws IOException {
        open(DataSource.toDataSource(path));
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd) throws IOException {
        open(DataSource.toDataSource(fd));
    }

    private void open(DataSource source) throws IOException {
        List<Track> given = SOURCES.get(source);
        if (given == null) {
            throw new IOException("Failed to instantiate extractor.");
        }
        tracks = given;
        selected = new boolean[given.size()];
        next = new int[given.size()];
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(tracks.get(index).format);
    }

    @Implementation
    protected void selectTrack(int index) {
        selected[index] = true;
    }

    @Implementation
    protected void unselectTrack(int index) {
        selected[index] = false;
    }

    /** The selected track whose next sample comes first, or -1 at the end of all of them. */
    @Implementation
    protected int getSampleTrackIndex() {
        int best = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (selected[i] && next[i] < tracks.get(i).samples.size()
                    && (best < 0 || sample(i).timeUs < sample(best).timeUs)) {
                best = i;
            }
        }
        return best;
    }

    private Sample sample(int track) {
        return tracks.get(track).samples.get(next[track]);
    }

    @Implementation
    protected long getSampleTime() {
        int track = getSampleTrackIndex();
        return track < 0 ? -1 : sample(track).timeUs;
    }

    @Implementation
    protected int getSampleFlags() {
        int track = getSampleTrackIndex();
        return track < 0 ? -1 : sample(track).flags;
    }

    @Implementation
    protected long getSampleSize() {
        int track = getSampleTrackIndex();
        return track < 0 ? -1 : sample(track).data.length;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int track = getSampleTrackIndex();
        if (track < 0) {
            return -1;
        }
        byte[] data = sample(track).data;
        if (buffer.capacity() - offset < data.length) {
            throw new IllegalArgumentException("buffer too small for a sample of " + data.length + " bytes");
        }
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.limit(offset + data.length);
        buffer.position(offset);
        return data.length;
    }

    @Implementation
    protected boolean advance() {
        int track = getSampleTrackIndex();
        if (track < 0) {
            return false;
        }
        next[track]++;
        return getSampleTrackIndex() >= 0;
    }

    /** Each selected track goes to the sync sample the mode asks for (previous, next or closest to timeUs). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (int t = 0; t < tracks.size(); t++) {
            if (!selected[t]) {
                continue;
            }
            List<Sample> samples = tracks.get(t).samples;
            int found = -1;
            for (int i = 0; i < samples.size(); i++) {
                Sample s = samples.get(i);
                if ((s.flags & MediaExtractor.SAMPLE_FLAG_SYNC) == 0) {
                    continue;
                }
                boolean take;
                if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC) {
                    take = s.timeUs >= timeUs && found < 0;
                } else if (mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
                    take = s.timeUs <= timeUs || found < 0;
                } else {
                    take = found < 0 || Math.abs(s.timeUs - timeUs) < Math.abs(samples.get(found).timeUs - timeUs);
                }
                if (take) {
                    found = i;
                }
            }
            next[t] = found < 0 ? samples.size() : found;
        }
    }
}
