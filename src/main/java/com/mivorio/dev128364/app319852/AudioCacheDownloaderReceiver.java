/*
 * Keeps the shared audio cache in step with the file downloader: each downloader broadcast updates
 * the status of the matching item in the service's cache, and most also go out again under the
 * service's own broadcast actions. The receiver holds the service and reads its cache field each
 * time a broadcast arrives, so after a cache load it works on the newly loaded map.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheDownloaderReceiver extends BroadcastReceiver
{
        final AudioCacheService service;

        public AudioCacheDownloaderReceiver(AudioCacheService service)
        {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();

            if ("com.mivorio.dev128364.app319852.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
                // Only URIs the cache already holds are handled. A broadcast with a missing, empty
                // or unknown URI is dropped, so downloads the cache does not track leave it
                // unchanged.
                if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
                {
                    String toPath = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.TO_PATH");
                    service.cache.setStatus(fromUri, ItemStatus.DOWNLOADING);
                    service.sendDownloadingBroadcast(fromUri, toPath);
                }
            }

            if ("com.mivorio.dev128364.app319852.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
                {
                    String toPath = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.TO_PATH");
                    // The item is marked cached and DOWNLOADED before the outward broadcast is
                    // sent. Listeners that query the cache when they receive it therefore already
                    // see the final state.
                    service.cache.setCached(fromUri, true);
                    service.cache.setStatus(fromUri, ItemStatus.DOWNLOADED);
                    // A missing extra counts as no autoplay. The flag passes through untouched, so
                    // the decision to play belongs to whoever receives the outward broadcast.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", false);
                    service.sendDownloadedBroadcast(fromUri, toPath, autoplay);
                }
            } 
            else if ("com.mivorio.dev128364.app319852.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
                {
                    service.cache.setStatus(fromUri, ItemStatus.CANCELLED);
                }
            }
            else if ("com.mivorio.dev128364.app319852.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
                {
                    service.cache.setStatus(fromUri, ItemStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.ERROR_MESSAGE");
                    // A null or empty message falls back to the generic error broadcast. That
                    // broadcast carries an empty FILE extra, so listeners do not learn which URI
                    // failed.
                    if (errorMessage != null && errorMessage.length() > 0)
                    {
                        service.sendErrorMessageBroadcast(fromUri, errorMessage);
                    }
                    else
                    {
                        service.sendErrorBroadcast();
                    }
                }
            }
        }
}
