package com.mivorio.dev128364.app319852;

/**
 * Told by an AudioCache when an item's status changes.
 */
interface AudioCacheListener {
    void onStatusChanged(String uri, ItemStatus status);
}
