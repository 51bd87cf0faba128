/*
 * An Android service that owns the audio cache map and implements AudioCache by forwarding each
 * call to it. Downloads, saves and loads are handed to the FileDownloader, AudioCacheSaver and
 * AudioCacheLoader services by intent. Their results return as broadcasts to three receivers
 * registered in onCreate, which update this service's package-private fields and send
 * AudioCache.broadcast actions back out. Opening a different cache file runs openCache, then
 * saveCache, then the saver receiver, then loadCache, then the loader receiver swapping in the new
 * map. cacheFile, pendingLoad and the saving and loading fields are shared between the service and
 * those receivers.
 */
package com.mivorio.dev128364.app319852;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {

    private final Handler handler = new Handler();
    /**
     * The loader receiver replaces this map and onDestroy sets it to null. That is why every
     * method below checks it for null before use.
     */
    AudioCache cache = new AudioCacheMap();

    /**
     * Only stored by setCallback. The map gets its own listener in onCreate and in the loader
     * receiver, not this one.
     */
    AudioCacheListener callback;
    /**
     * The file the current map was loaded from, empty until a load completes. openCache uses this
     * to decide whether to load directly or save first, and onDestroy saves back to it.
     */
    String cacheFile = "";
    /**
     * A cache file to load once the current save ends. It is cleared when that load is started or
     * arrives.
     */
    String pendingLoad = "";
    boolean saving;
    boolean loading;
    /**
     * Holds the name being saved and serves as the duplicate check in saveCache. It stays null
     * until onCreate sets it to empty; equals(null) returns false, so a save is not blocked before
     * then.
     */
    String savingFile;
    String loadingFile;

    private AudioCacheDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    public AudioCacheService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is built on each bind.
        return new LocalBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the platform to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onCreate() {

        // The field already starts with a fresh map, so this only applies if cache was left null
        // or set to the EMPTY instance. It ensures there is a map to attach the listener to.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setCallback(new AudioCacheServiceListener(this));

        // Each receiver is registered only when its field is null, which prevents registering the
        // same receiver twice.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app319852.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheDownloaderReceiver(this);
            if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, intentFilter);
        }
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app319852.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                // Saving and loading state start cleared, so no reply arriving later can match an
                // earlier name.
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app319852.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // On Android 13 (TIRAMISU) and later, the receiver is registered as not exported, so
        // broadcasts sent by other apps are not delivered to it. Earlier versions lack the flag
        // and use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered before the final save, so the reply from that save is not
        // handled by this instance.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // savingFile was just reset to empty, so any non-empty cacheFile passes saveCache's
        // duplicate check. If no cache was ever loaded, cacheFile is empty and nothing is saved.
        saveCache(cacheFile);
        if (cache != null) {
            cache.setCallback(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START has no branch of its own; starting the service is enough to run onCreate and
        // register the receivers.
        if (!action.equals("com.mivorio.dev128364.app319852.AudioCache.action.START")) {
            if (action.equals("com.mivorio.dev128364.app319852.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
                if (filename == null || filename.length() == 0) {
                    // When the name is missing or empty, saving and loading both fall back to the
                    // same default file, so a SAVE followed by a LOAD without names round-trips
                    // through it.
                    filename = "com.mivorio.dev128364.app319852_cache.dat";
                }
                saveCache(filename);
            } else if (action.equals("com.mivorio.dev128364.app319852.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
                if (filename == null || filename.length() == 0) {
                    filename = "com.mivorio.dev128364.app319852_cache.dat";
                }
                loadCache(filename);
            } else if (action.equals("com.mivorio.dev128364.app319852.AudioCache.action.SET_ITEM")) {
                // setting a single item is not handled here
            } else if (action.equals("com.mivorio.dev128364.app319852.AudioCache.action.DOWNLOAD")) {
                String uriString = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("com.mivorio.dev128364.app319852.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", false);
                download(uriString, overwrite, autoplay);
            } else if (action.equals("com.mivorio.dev128364.app319852.AudioCache.action.DELETE")) {
                String uriString = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
                deleteItem(uriString);
            }
        }
        // If the process is killed, the platform does not recreate the service unless new start
        // intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Each send method re-announces an event under an AudioCache.broadcast action. FROM_URI and
     * TO_PATH match the extra names the downloader uses.
     */
    final void sendDownloadingBroadcast(String fromUri, String toPath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.TO_PATH", toPath);
        sendBroadcast(broadcastIntent);
    }

    final void sendDownloadedBroadcast(String fromUri, String toPath, boolean autoplay) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.TO_PATH", toPath);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", autoplay);
        sendBroadcast(broadcastIntent);
    }

    final void sendErrorBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // All three error broadcasts share one action and differ in their extras. The generic
        // error puts an empty FILE, the file error puts a file name, and the message form puts the
        // URI and ERROR_MESSAGE.
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILE", "");
        sendBroadcast(broadcastIntent);
    }

    final void sendFileErrorBroadcast(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILE", filename);
        sendBroadcast(broadcastIntent);
    }

    final void sendErrorMessageBroadcast(String fromUri, String errorMessage) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.ERROR_MESSAGE", errorMessage);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILE", fromUri);
        sendBroadcast(broadcastIntent);
    }

    final void sendStatusBroadcast(String fromUri, ItemStatus status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.STATUS_CHANGE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum name, so a receiver can turn it back with
        // ItemStatus.valueOf.
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILE", fromUri);
        sendBroadcast(broadcastIntent);
    }

    final void sendSavedBroadcast(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    final void sendCancelledBroadcast(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    final void sendLoadedBroadcast(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    final void sendDeletedBroadcast(String fromUri, String toPath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.TO_PATH", toPath);
        sendBroadcast(broadcastIntent);
    }

    public final boolean deleteItem(String uri) {
        // Returns true once the item is cached and storage is writable, even if its path is empty
        // or the deletion has only been queued. Returns false for a null cache, an empty URI,
        // unwritable storage or an uncached item.
        boolean ret = false;
        if (cache != null && uri != null && uri.length() > 0) {
            if (StorageUtils.isExternalStorageWritable() && cache.isCached(uri)) {
                String filePath = cache.getFilePath(uri);
                if (filePath != null && filePath.length() > 0) {
                    File audioFile = new File(filePath);
                    if (audioFile.exists()) {
                        // An existing file is deleted in the background, and
                        // CacheFileDeleteListener receives the outcome for this URI and path.
                        new DeleteFileTask(new CacheFileDeleteListener(this, uri, filePath)).execute(filePath);
                    } else {
                        // The file is already gone, so the entry is reset right away to not cached
                        // and READY.
                        cache.setCached(uri, false);
                        cache.setStatus(uri, ItemStatus.READY);
                    }
                }
                ret = true;
            }
        }
        return ret;
    }

    public final void cancelDownload(String uri) {
        // Only a DOWNLOADING item gets a CANCEL request to FileDownloader, and the QUEUED branch
        // does nothing. The CANCELLED status is set later by the downloader receiver when
        // FileDownloader reports it.
        if (cache != null && uri != null && uri.length() > 0) {
            ItemStatus status = cache.getStatus(uri);
            if (status == ItemStatus.QUEUED) {

            } else if (status == ItemStatus.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev128364.app319852.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", uri);
                startService(intent);
            }
        }
    }

    public final boolean download(String uri, boolean overwrite, boolean autoplay) {
        boolean ret = false;
        if (cache != null && uri != null && uri.length() > 0) {
            boolean needsDownload = true;
            // Example: overwrite false, the URI cached, and its file present on disk. The item
            // becomes READY, ALREADY_IN_CACHE is sent with its path and the autoplay flag, the
            // method returns true, and nothing is downloaded. A cached URI whose file is missing
            // falls through to a new download.
            if (!overwrite && cache.isCached(uri)) {
                String filePath = cache.getFilePath(uri);
                File audioFile = new File(filePath);
                if (audioFile.exists()) {
                    needsDownload = false;
                    cache.setStatus(uri, ItemStatus.READY);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.ALREADY_IN_CACHE");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", uri);
                    broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.TO_PATH", filePath);
                    broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", autoplay);
                    sendBroadcast(broadcastIntent);
                    ret = true;
                }
            }
            if (needsDownload) {
                // With unwritable storage nothing is queued and the method returns false, unless
                // the cache hit above already set true.
                if (StorageUtils.isExternalStorageWritable()) {
                    // QUEUED is set before FileDownloader starts. The downloader receiver later
                    // moves the item to DOWNLOADING and then DOWNLOADED, CANCELLED or ERROR.
                    cache.setStatus(uri, ItemStatus.QUEUED);
                    File cacheDir = new File(cache.getAudioCacheDir());
                    // The result of mkdirs is not checked; it creates the directory only if
                    // absent.
                    cacheDir.mkdirs();
                    String partialPath = cache.getPartialPath(uri);
                    // The path is stored first because TO_PATH is read back through getFilePath
                    // after setPath.
                    cache.setPath(uri, partialPath);
                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", uri);
                    intent.putExtra("com.mivorio.dev128364.app319852.extra.TO_PATH", cache.getFilePath(uri));
                    intent.putExtra("com.mivorio.dev128364.app319852.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", autoplay);
                    // The downloader always receives false here. The overwrite argument only
                    // decides whether the cache check above is skipped.
                    intent.putExtra("com.mivorio.dev128364.app319852.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                    unacceptableMimeTypes.add("text/html");
                    intent.putStringArrayListExtra("com.mivorio.dev128364.app319852.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                    startService(intent);
                    ret = true;
                }
            }
        }
        return ret;
    }

    public final void openCache(String cacheFile) {
        // There are three cases for a non-empty name. With no cache open, it loads directly. With
        // a different file open, it saves that file first and leaves the new name in pendingLoad
        // for the saver receiver. With the same file open, it only clears pendingLoad.
        if (cacheFile != null && cacheFile.length() > 0) {
            if (this.cacheFile == null || this.cacheFile.length() == 0) {
                loadCache(cacheFile);
            } else {
                if (!cacheFile.equals(this.cacheFile)) {
                    pendingLoad = cacheFile;
                    saveCache(this.cacheFile);
                } else {
                    pendingLoad = "";
                }
            }
        }
    }

    final void loadCache(String fromCacheFile) {

        // A request for the file already in loadingFile is skipped. A different name replaces
        // loadingFile, so the loader receiver then ignores replies for the earlier file.
        if (fromCacheFile != null && fromCacheFile.length() > 0 && cache != null && !fromCacheFile.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev128364.app319852.extra.FILENAME", fromCacheFile);
            loading = true;
            loadingFile = fromCacheFile;
            startService(intent);
            // Clearing pendingLoad once its load has started stops the saver receiver from
            // starting it a second time.
            if (fromCacheFile.equals(pendingLoad)) {
                pendingLoad = "";
            }
        }
    }

    final void saveCache(String toCacheFile) {
        // A name already in savingFile is skipped, so repeated requests to save the same file do
        // not start overlapping saves.
        if (toCacheFile != null && toCacheFile.length() > 0 && cache != null && !toCacheFile.equals(savingFile)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The whole map goes to the saver as a Parcelable extra, which requires cache to be an
            // AudioCacheMap at this point.
            intent.putExtra("com.mivorio.dev128364.app319852.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.mivorio.dev128364.app319852.extra.FILENAME", toCacheFile);
            saving = true;
            savingFile = toCacheFile;
            startService(intent);
        }
    }

    // =========================================================================
    // -- AudioCache interface implementations
    // =========================================================================

    @Override
    public final boolean containsItem(String uri) {
        // Each AudioCache method forwards to the map when it exists. Without a map, setters do
        // nothing and getters return a fallback: false, -1 for progress, NONE, an empty string or
        // CacheItem.empty().
        if (cache != null) return cache.containsItem(uri);
        return false;
    }

    @Override
    public final void setPath(String uri, String path) {
        if (cache != null) cache.setPath(uri, path);
    }

    @Override
    public final void setStatus(String uri, ItemStatus status) {
        if (cache != null) cache.setStatus(uri, status);
    }

    @Override
    public final void setItemStatus(String uri, int progress, ItemStatus status) {
        if (cache != null) cache.setItemStatus(uri, progress, status);
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (cache != null) cache.setProgress(uri, progress);
    }

    @Override
    public final void setCached(String uri, boolean cached) {
        if (cache != null) cache.setCached(uri, cached);
    }

    @Override
    public final CacheItem getItem(String uri) {
        CacheItem ret;
        if (cache != null) ret = cache.getItem(uri);
        else ret = CacheItem.empty();
        return ret;
    }

    @Override
    public final String getAudioCacheDir() {
        String ret = "";
        if (cache != null) ret = cache.getAudioCacheDir();
        return ret;
    }

    @Override
    public final int getProgress(String uri) {
        int ret = -1;
        if (cache != null) ret = cache.getProgress(uri);
        return ret;
    }

    @Override
    public final boolean isCached(String uri) {
        boolean ret = false;
        if (cache != null) ret = cache.isCached(uri);
        return ret;
    }

    @Override
    public final ItemStatus getStatus(String uri) {
        ItemStatus ret = ItemStatus.NONE;
        if (cache != null) ret = cache.getStatus(uri);
        return ret;
    }

    @Override
    public final String getFilePath(String uri) {
        String ret = "";
        if (cache != null) ret = cache.getFilePath(uri);
        return ret;
    }

    @Override
    public final String getLabel(String uri) {
        String ret = "";
        if (cache != null) ret = cache.getLabel(uri);
        return ret;
    }

    @Override
    public final String getPartialPath(String uri) {
        String ret = "";
        if (cache != null) ret = cache.getPartialPath(uri);
        return ret;
    }

    @Override
    public final void setCallback(AudioCacheListener callback) {
        // The listener is only kept in this field and is not passed on to the map.
        this.callback = callback;
    }
}
