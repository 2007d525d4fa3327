/*
 * Keeps no state: every click posts a new DownloadListDeleteEvent on the default EventBus, leaving
 * the deletion itself to whichever subscribers receive it.
 */
package com.garsaza.watermark.tools.extract;

import android.view.View;

import com.garsaza.watermark.event.DownloadListDeleteEvent;

import org.greenrobot.eventbus.EventBus;

public final class LinkDownloadStaticClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(View view) {
        EventBus.getDefault().post(new DownloadListDeleteEvent());
    }
}
