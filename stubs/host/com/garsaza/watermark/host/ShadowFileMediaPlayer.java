package com.garsaza.watermark.host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * Stand-in, under Robolectric, for the device's MediaPlayer (the device's media stack, which the host doesn't have):
 * the file the app opens is read the first time (DeviceMediaFiles), so Robolectric's player knows its duration and
 * plays it through its states. A source that is no media file stays as Robolectric has it.
 */
@Implements(MediaPlayer.class)
public class ShadowFileMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        DeviceMediaFiles.open(path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(String uri, Map<String, String> headers) throws IOException {
        DeviceMediaFiles.open(uri);
        super.setDataSource(uri, headers);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
            throws IOException {
        DeviceMediaFiles.open(context, uri);
        super.setDataSource(context, uri, headers, cookies);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        DeviceMediaFiles.open(fd, offset, length);
        super.setDataSource(fd, offset, length);
    }
}
