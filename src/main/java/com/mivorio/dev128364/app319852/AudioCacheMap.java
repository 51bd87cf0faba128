/*
 * Keeps one CacheItem per URI in a HashMap. The setters create the item on first use through
 * addItem, and the getters fall back to CacheItem.empty() without adding anything. Only setStatus
 * notifies the listener. writeTo and readFrom, like writeToParcel and CREATOR, use the same field
 * order: key, path, label, progress, status name, cached. Each reader must stay in step with its
 * writer.
 */
package com.mivorio.dev128364.app319852;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The AudioCache itself: a map from episode URI to CacheItem. It is Parcelable so the saver and
 * the loader can pass it in intents, and it writes itself to and reads itself from the cache
 * file. The listener is neither parcelled nor saved.
 */
public final class AudioCacheMap implements AudioCache, Parcelable {

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * The downloaded episodes go to this app's folder on external storage.
     */
    private static final String CACHE_DIR = "Android/data/com.mivorio.dev128364.app319852/cache/audio";

    /**
     * HashMap accepts a null key; addItem gives a null URI an empty label.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private AudioCacheListener callback;

    public AudioCacheMap() {
    }

    private CacheItem addItem(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem(uri != null ? URLUtil.guessFileName(uri, null, null) : "");
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public final boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public final void setPath(String uri, String path) {
        addItem(uri).path = path;
    }

    /**
     * Tells the listener only when the status really changes.
     */
    @Override
    public final void setStatus(String uri, ItemStatus status) {
        CacheItem item = addItem(uri);
        if (item.status != status) {
            item.status = status;
            if (callback != null) callback.onStatusChanged(uri, status);
        }
    }

    @Override
    public final void setItemStatus(String uri, int progress, ItemStatus status) {
        // Progress is stored before setStatus, so a listener told of the change already sees the
        // new progress.
        addItem(uri).progress = progress;
        setStatus(uri, status);
    }

    @Override
    public final void setProgress(String uri, int progress) {
        addItem(uri).progress = progress;
    }

    @Override
    public final void setCached(String uri, boolean cached) {
        addItem(uri).cached = cached;
    }

    @Override
    public final CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URI is answered with CacheItem.empty() and is not added, so reads do not grow
        // the map.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final String getAudioCacheDir() {
        // Recomputed on each call from the current external storage root.
        return new File(Environment.getExternalStorageDirectory(), CACHE_DIR).getAbsolutePath();
    }

    @Override
    public final int getProgress(String uri) {
        return getItem(uri).progress;
    }

    @Override
    public final boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    @Override
    public final ItemStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public final String getFilePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public final String getLabel(String uri) {
        return getItem(uri).label;
    }

    /**
     * The file an episode downloads to, in the cache folder. The hash of the URI keeps episodes
     * of the same file name from different places apart.
     */
    @Override
    public final String getPartialPath(String uri) {
        // The name has the form hex hash, underscore, guessed name, for example <hash>_ep1.mp3. A
        // null uri throws NullPointerException here, unlike in the setters.
        String name = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        return new File(getAudioCacheDir(), name).getAbsolutePath();
    }

    @Override
    public final void setCallback(AudioCacheListener callback) {
        this.callback = callback;
    }

    final void writeTo(DataOutputStream out) throws IOException {
        // The count comes first; readFrom loops that many times.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            // writeUTF takes no null, so path and label must be non-null strings when saving.
            out.writeUTF(item.path);
            out.writeUTF(item.label);
            out.writeInt(item.progress);
            // Status is stored by name, so reordering ItemStatus constants keeps saved files
            // readable, but renaming one makes readFrom throw.
            out.writeUTF(item.status.name());
            out.writeBoolean(item.cached);
        }
    }

    /**
     * Throws IllegalArgumentException for a status name ItemStatus does not hold.
     */
    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of zero or less yields an empty map.
        for (int count = in.readInt(); count > 0; count--) {
            String uri = in.readUTF();
            // The empty label passed here is replaced by the one read next.
            CacheItem item = new CacheItem("");
            item.path = in.readUTF();
            item.label = in.readUTF();
            item.progress = in.readInt();
            item.status = ItemStatus.valueOf(in.readUTF());
            item.cached = in.readBoolean();
            map.items.put(uri, item);
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.path);
            dest.writeString(item.label);
            dest.writeInt(item.progress);
            dest.writeString(item.status.name());
            // cached travels as 1 or 0, and createFromParcel reads any non-zero value as true.
            dest.writeInt(item.cached ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            // Reads the fields in the order writeToParcel wrote them; a change to one must be made
            // to the other.
            for (int count = source.readInt(); count > 0; count--) {
                String uri = source.readString();
                CacheItem item = new CacheItem("");
                item.path = source.readString();
                item.label = source.readString();
                item.progress = source.readInt();
                item.status = ItemStatus.valueOf(source.readString());
                item.cached = source.readInt() != 0;
                map.items.put(uri, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
