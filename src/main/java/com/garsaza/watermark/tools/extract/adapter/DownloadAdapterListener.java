package com.garsaza.watermark.tools.extract.adapter;

/**
 * Row actions of the download adapters, each with the row's adapter position. Every action has
 * an empty default, so a screen overrides only the ones its rows offer.
 */
public interface DownloadAdapterListener {

    default void onStart(int position) {
    }

    default void onPause(int position) {
    }

    default void onPlay(int position) {
    }

    default void onCopyLink(int position) {
    }

    default void onSelect(int position) {
    }

    default void onShare(int position) {
    }
}
