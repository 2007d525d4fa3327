package com.garsaza.watermark.host;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * Stand-in, under Robolectric, for the device's MediaMetadataRetriever (the device's media stack, which the host
 * doesn't have): the file the app opens is read the first time (DeviceMediaFiles), so Robolectric's retriever holds
 * its metadata and frames.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowFileMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        DeviceMediaFiles.open(path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(String uri, Map<String, String> headers) {
        DeviceMediaFiles.open(uri);
        super.setDataSource(uri, headers);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        DeviceMediaFiles.open(context, uri);
        super.setDataSource(context, uri);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        DeviceMediaFiles.open(fd, offset, length);
        super.setDataSource(fd, offset, length);
    }
}
