package com.garsaza.watermark.host;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in, under Robolectric, for the device's MediaExtractor (the device's media stack, which the host doesn't
 * have). Robolectric's own shadow hands a track out in buffer-sized chunks with no sample time, flags or seeking
 * (getSampleTime stays 0, so the app's "read until the time is -1" loops never end). This one hands out the tracks
 * of the file the app opens (read by DeviceMediaFiles the first time: the file's real formats and encoded samples)
 * one sample at a time, with its time and flags, and seeks to sync samples as the device does. A file path that
 * ffprobe can't read is refused with an IOException, as the device refuses a file no extractor takes; any other
 * source that is no media file ffprobe reads is served as Robolectric serves it.
 */
@Implements(MediaExtractor.class)
public class ShadowSampleMediaExtractor extends ShadowMediaExtractor {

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

    /** A track of a file: its format and its samples in decode order. */
    public static final class Track {
        final MediaFormat format;
        final List<Sample> samples;

        public Track(MediaFormat format, List<Sample> samples) {
            this.format = format;
            this.samples = samples;
        }
    }

    private static final Map<DataSource, List<Track>> SOURCES = new ConcurrentHashMap<>();

    /** null while Robolectric's shadow serves the file. */
    private List<Track> tracks;
    private boolean[] selected;
    private int[] next;

    /** The tracks of the file at source. */
    static void setTracks(DataSource source, List<Track> tracks) {
        SOURCES.put(source, tracks);
    }

    @Resetter
    public static void reset() {
        SOURCES.clear();
        DeviceMediaFiles.reset();
        ShadowMediaExtractor.reset();
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        DeviceMediaFiles.open(path);
        if (!open(DataSource.toDataSource(path))) {
            if (path != null && new File(path).isFile()) {
                throwUnchecked(new IOException("Failed to instantiate extractor."));
            }
            super.setDataSource(path);
        }
    }

    /** Throws the device's IOException, which MediaExtractor declares and Robolectric's shadow method can't. */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> void throwUnchecked(Exception e) throws E {
        throw (E) e;
    }

    @Implementation
    @Override
    protected void setDataSource(String path, Map<String, String> headers) {
        DeviceMediaFiles.open(path);
        if (!open(DataSource.toDataSource(path))) {
            super.setDataSource(path, headers);
        }
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd) {
        DeviceMediaFiles.open(fd, 0, 0);
        if (!open(DataSource.toDataSource(fd))) {
            super.setDataSource(fd);
        }
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        DeviceMediaFiles.open(fd, offset, length);
        if (!open(DataSource.toDataSource(fd, offset, length))) {
            super.setDataSource(fd, offset, length);
        }
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        DeviceMediaFiles.open(context, uri);
        if (!open(DataSource.toDataSource(context, uri))) {
            super.setDataSource(context, uri, headers);
        }
    }

    private boolean open(DataSource source) {
        tracks = SOURCES.get(source);
        if (tracks != null) {
            selected = new boolean[tracks.size()];
            next = new int[tracks.size()];
        }
        return tracks != null;
    }

    @Implementation
    @Override
    protected int getTrackCount() {
        return tracks == null ? super.getTrackCount() : tracks.size();
    }

    @Implementation
    @Override
    protected MediaFormat getTrackFormat(int index) {
        return tracks == null ? super.getTrackFormat(index) : new MediaFormat(tracks.get(index).format);
    }

    @Implementation
    @Override
    protected void selectTrack(int index) {
        if (tracks == null) {
            super.selectTrack(index);
        } else {
            selected[index] = true;
        }
    }

    @Implementation
    @Override
    protected void unselectTrack(int index) {
        if (tracks == null) {
            super.unselectTrack(index);
        } else {
            selected[index] = false;
        }
    }

    /** The selected track whose next sample comes first, or -1 at the end of all of them. */
    @Implementation
    @Override
    protected int getSampleTrackIndex() {
        if (tracks == null) {
            return super.getSampleTrackIndex();
        }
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

    // Robolectric's shadow has no sample time, flags, size or seeking: 0 and nothing, as before.
    @Implementation
    protected long getSampleTime() {
        if (tracks == null) {
            return 0;
        }
        int track = getSampleTrackIndex();
        return track < 0 ? -1 : sample(track).timeUs;
    }

    @Implementation
    protected int getSampleFlags() {
        if (tracks == null) {
            return 0;
        }
        int track = getSampleTrackIndex();
        return track < 0 ? -1 : sample(track).flags;
    }

    @Implementation
    protected long getSampleSize() {
        if (tracks == null) {
            return 0;
        }
        int track = getSampleTrackIndex();
        return track < 0 ? -1 : sample(track).data.length;
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (tracks == null) {
            return super.readSampleData(buffer, offset);
        }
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
    @Override
    protected boolean advance() {
        if (tracks == null) {
            return super.advance();
        }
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
        for (int t = 0; tracks != null && t < tracks.size(); t++) {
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
