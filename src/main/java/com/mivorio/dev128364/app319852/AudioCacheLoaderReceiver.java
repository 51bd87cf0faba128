/*
 * Finishes a cache load that the service started through AudioCacheLoader. A reply counts only if
 * its file name equals the service's loadingFile. On LOADED it swaps in the parcelled map as the
 * service's cache and records which file it came from. In every handled case it clears the
 * service's loading state after sending the matching outward broadcast.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev128364.app319852.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
            // loadCache can replace loadingFile while an earlier load is still running. A late
            // reply for the older file no longer matches and is ignored.
            if (filename != null && filename.equals(service.loadingFile)) {
                service.cacheFile = filename;
                // The loaded map replaces the previous one entirely. Any item changes made to the
                // old map while the load was running are not carried over.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev128364.app319852.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingLoad)) service.pendingLoad = "";
                service.cache.setCallback(new AudioCacheLoaderListener(this));
                service.sendLoadedBroadcast(filename);
                service.loading = false;
                // Resetting loadingFile to empty lets a later loadCache for the same file pass its
                // duplicate check again.
                service.loadingFile = "";
            }
        }
        else if ("com.mivorio.dev128364.app319852.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.sendCancelledBroadcast(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        }
        else if ("com.mivorio.dev128364.app319852.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.sendErrorBroadcast();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
