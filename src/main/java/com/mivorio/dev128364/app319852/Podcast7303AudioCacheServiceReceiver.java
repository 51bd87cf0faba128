/*
 * Turns the audio cache's broadcasts into updates of the Podcast7303 screen it was made for.
 * Status changes and a loaded cache file redraw the episode list, the latter after starting the
 * check of downloads on disk. A finished or already cached download starts playback when its
 * AUTOPLAY extra asks for it. Deletions and errors are shown as toasts. Each branch matches the
 * action string exactly, so any other action does nothing.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7303AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast7303 activity;

    public Podcast7303AudioCacheServiceReceiver(Podcast7303 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Redraws the list so its rows show the cache's new status for each episode.
        if("com.mivorio.dev128364.app319852.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if("com.mivorio.dev128364.app319852.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev128364.app319852.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
            if(uri != null && uri.length() > 0) {
                // Stays -1 when there is no playlist or the uri is not one of its episodes, so a
                // download from another playlist never starts playback here.
                int itemIndex = -1;
                if(activity.playlist != null) {
                    itemIndex = activity.playlist.indexOfUri(uri);
                }
                if(itemIndex != -1 &&
                        intent.getBooleanExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", false)) {
                    // When the service is bound, it is given this playlist and told the play comes
                    // from the user, so the TRACK_INDEX below names a track in the playlist it now
                    // holds.
                    if(activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updateState();
                        activity.audioService.setUserAction(true);
                    }
                    Intent playIntent = new Intent(
                            "com.mivorio.dev128364.app319852.audio.action.PLAY", null,
                            activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev128364.app319852.extra.TRACK_INDEX", itemIndex);
                    playIntent.putExtra("com.mivorio.dev128364.app319852.extra.PLAYER_TYPE", Podcast7303.C_PLAYER_TYPE);
                    // startService delivers the PLAY intent whether or not the service is already
                    // bound; binding afterwards lets the screen reach it.
                    activity.startService(playIntent);
                    activity.bindAudioService();
                }
            }
        } else if("com.mivorio.dev128364.app319852.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
            // Only deletions of this playlist's episodes are reported; other uris, empty or
            // missing ones show nothing.
            if(uri != null && uri.length() > 0 && activity.playlist != null
                    && activity.playlist.indexOfUri(uri) != -1) {
                Toast.makeText(activity, R.string.downloaded_file_deleted,
                        Toast.LENGTH_LONG).show();
            }
        } else if("com.mivorio.dev128364.app319852.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
            // Only the load of CacheServiceConnection.CACHE_FILE starts the check that listed
            // downloads are still on disk and redraws the list; loads of other files are ignored.
            if(filename != null && filename.equals(CacheServiceConnection.CACHE_FILE)) {
                activity.startPlaylistLoadTask();
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        } else if("com.mivorio.dev128364.app319852.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if("com.mivorio.dev128364.app319852.AudioCache.broadcast.ERROR".equals(action)) {
            // A missing or empty message shows no toast.
            String errorMsg = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.ERROR_MESSAGE");
            if(errorMsg != null && errorMsg.length() > 0) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
