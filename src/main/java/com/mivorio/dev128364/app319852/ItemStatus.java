package com.mivorio.dev128364.app319852;

import android.content.Context;

/**
 * An episode's state in the cache: its download and its playback. STATUS_CHANGE broadcasts and
 * the saved cache file carry it by name.
 */
public enum ItemStatus {
    NONE(R.string.item_status_none),
    READY(R.string.item_status_ready),
    QUEUED(R.string.item_status_queued),
    DOWNLOADING(R.string.item_status_downloading),
    DOWNLOADED(R.string.item_status_downloaded),
    CANCELLED(R.string.item_status_cancelled),
    ERROR(R.string.item_status_error),
    STREAMING(R.string.item_status_streaming),
    PLAYING(R.string.item_status_playing),
    PAUSED(R.string.item_status_paused),
    STOPPED(R.string.item_status_stopped);

    private final int textId;

    ItemStatus(int textId) {
        this.textId = textId;
    }

    /**
     * The text of the episode screen's status line.
     */
    public String getText(Context context) {
        return context.getString(textId);
    }
}
