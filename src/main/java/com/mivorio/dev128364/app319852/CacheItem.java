package com.mivorio.dev128364.app319852;

/**
 * One episode in an AudioCacheMap. The label is the file name taken from the episode's URI.
 */
public final class CacheItem {
    String path = "";
    String label = "";
    int progress;
    ItemStatus status = ItemStatus.NONE;
    boolean cached;

    CacheItem(String label) {
        this.label = label;
    }

    /**
     * A new item for a URI the cache does not hold, so changing it changes no cache.
     */
    static CacheItem empty() {
        CacheItem item = new CacheItem("");
        item.progress = -1;
        return item;
    }
}
