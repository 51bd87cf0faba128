/*
 * Reacts to the playlist manager's broadcasts for the podcast list screen it holds. A loaded or
 * expanded playlist replaces the screen's playlist with repeat off and the screen's play order,
 * then refreshes the list and menu. It is also handed to AudioService when the service may follow
 * it. A playlist that is not loaded is expanded, and an expand error ends the refresh progress.
 * Loading also saves the playlist state, while expanding hides the refresh progress whatever the
 * outcome.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7303PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast7303 activity;

    public Podcast7303PlaylistManagerReceiver(Podcast7303 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        if("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before the screen's playlist is replaced, and && binds before ||.
            // The service is left alone when there is none, or when its playlist does not match
            // the screen's current one. A service with no playlist, or with the screen's own,
            // moves to the new playlist.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }
            // Each new playlist starts with repeat off, and only the play order carries over from
            // the screen.
            RepeatMode repeatMode = Podcast7303.OFF_MODE;
            PlayOrder playOrder = activity.getPlayOrder();
            Playlist newPlaylist = Podcast7303_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, the screen keeps its old one.
            if(newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.synchronizeWithPlaylistService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.savePlaylistState();
                if(updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateState();
                }
                activity.invalidateOptionsMenu();
            }
        } else if("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A playlist that was not loaded is asked to expand instead.
            activity.expandPlaylist();
        } else if("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if(activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = Podcast7303.OFF_MODE;
            PlayOrder playOrder = activity.getPlayOrder();
            Playlist newPlaylist = Podcast7303_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.synchronizeWithPlaylistService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                if(updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateState();
                }
                activity.invalidateOptionsMenu();
            }
            // This runs even when no playlist came back, so the refresh progress is ended either
            // way.
            activity.hideRefreshProgress();
        } else if("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.STATUS");
            if(status != null) {
                // The status extra must hold a PlaylistStatus constant's name, since valueOf
                // accepts only those. Only ERROR_EXPANDING ends the refresh progress, and other
                // statuses change nothing.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
