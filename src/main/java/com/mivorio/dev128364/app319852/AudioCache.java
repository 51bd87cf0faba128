package com.mivorio.dev128364.app319852;

/**
 * The episodes known to the cache, keyed by their URI: each one's status, the path of its file,
 * whether that file is complete (cached), and its play position (progress, in milliseconds).
 * The setters add an item for a URI not yet known; the getters return neutral values for one.
 */
public interface AudioCache {

    boolean containsItem(String uri);

    void setPath(String uri, String path);

    void setStatus(String uri, ItemStatus status);

    void setItemStatus(String uri, int progress, ItemStatus status);

    void setProgress(String uri, int progress);

    void setCached(String uri, boolean cached);

    CacheItem getItem(String uri);

    // Not getCacheDir: AudioCacheService is a Context, whose getCacheDir returns a File.
    String getAudioCacheDir();

    int getProgress(String uri);

    boolean isCached(String uri);

    ItemStatus getStatus(String uri);

    String getFilePath(String uri);

    String getLabel(String uri);

    String getPartialPath(String uri);

    void setCallback(AudioCacheListener callback);
}
