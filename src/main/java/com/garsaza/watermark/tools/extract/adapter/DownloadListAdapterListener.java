package com.garsaza.watermark.tools.extract.adapter;

/**
 * Row actions of the download list, each with the row's position in the adapter's current list.
 */
public interface DownloadListAdapterListener {

    void onStart(int position);

    void onPause(int position);

    void onDelete(int position);
}
