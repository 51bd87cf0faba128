/*
 * Runs on the IntentService worker thread. The map arrives parcelled in the intent and is written
 * with AudioCacheMap.writeTo, the binary form that AudioCacheMap.readFrom reads back. One
 * broadcast then reports the outcome.
 */
package com.mivorio.dev128364.app319852;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap given as AUDIO_CACHE to the file FILENAME in internal storage, and
 * answers SAVED, CANCELLED (the service was destroyed before the write) or ERROR under that
 * FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    /**
     * Set by onDestroy and read on the worker thread. It is checked only before the write, so a
     * save already under way still finishes.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev128364.app319852.extra.AUDIO_CACHE");
        // ERROR is the default; a missing filename or map, or an IOException, leaves it in place.
        String action = "com.mivorio.dev128364.app319852.AudioCacheSaver.broadcast.ERROR";
        if (cancelled) {
            action = "com.mivorio.dev128364.app319852.AudioCacheSaver.broadcast.CANCELLED";
        } else if (filename != null && filename.length() > 0 && cache != null) {
            try {
                // MODE_PRIVATE replaces any earlier contents of the file rather than appending to
                // them.
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
                try {
                    cache.writeTo(out);
                } finally {
                    out.close();
                }
                action = "com.mivorio.dev128364.app319852.AudioCacheSaver.broadcast.SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The filename is echoed so a receiver can tell which save answered.
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }
}
