/*
 * Runs on the IntentService worker thread. It parses the file through AudioCacheMap.readFrom and
 * ends each handled intent with one broadcast. AudioCacheLoaderReceiver matches that broadcast to
 * its current load by the echoed filename.
 */
package com.mivorio.dev128364.app319852;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap from the file FILENAME in internal storage and answers LOADED with it as
 * AUDIO_CACHE, CANCELLED (the service was destroyed during the read) or ERROR under that
 * FILENAME. A file not written yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    /**
     * Set by onDestroy on the main thread and read on the worker thread, hence volatile; once set,
     * the outcome is CANCELLED even if the read succeeded.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
        // Stays null after a read failure or for a missing or empty filename, which selects ERROR
        // below.
        AudioCacheMap cache = null;
        if (filename != null && filename.length() > 0) {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                try {
                    cache = AudioCacheMap.readFrom(in);
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                // A missing file counts as an empty cache, so the first run loads without error.
                cache = new AudioCacheMap();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        Intent broadcastIntent = new Intent();
        if (cancelled) {
            broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCacheLoader.broadcast.CANCELLED");
        } else if (cache != null) {
            broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCacheLoader.broadcast.LOADED");
            broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.AUDIO_CACHE", cache);
        } else {
            broadcastIntent.setAction("com.mivorio.dev128364.app319852.AudioCacheLoader.broadcast.ERROR");
        }
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The filename is echoed, even when null, so the receiver can compare it with the load it
        // is waiting for.
        broadcastIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }
}
