/*
 * Finishes a cache save that the service started through AudioCacheSaver, and then carries out any
 * load that was waiting for it. For example, openCache("b.dat") while "a.dat" is open sets
 * pendingLoad to "b.dat" and saves "a.dat". When any SAVED, CANCELLED or ERROR reply for "a.dat"
 * arrives, this receiver clears the saving state and calls loadCache("b.dat"). The pending load
 * therefore runs whether the save succeeded or not.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev128364.app319852.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
            // Only the reply for the file in savingFile counts. Clearing savingFile afterwards
            // lets saveCache accept that same name again.
            if (filename != null && filename.equals(service.savingFile)) {
                service.sendSavedBroadcast(filename);
                service.saving = false;
                service.savingFile = "";
                // savingFile is cleared before loadCache runs, so the service is no longer marked
                // as saving when the load request starts.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
        else if ("com.mivorio.dev128364.app319852.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.sendCancelledBroadcast(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
        else if ("com.mivorio.dev128364.app319852.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.sendErrorBroadcast();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
    }
}
