/*
 * Keeps the Podcast7303 screen in step with AudioService's broadcasts, but only while
 * activity.isServiceOnPlaylist() holds, so broadcasts about other playback change nothing. State
 * changes redraw the episode list, position changes move the seek bar and the time text, and
 * now-playing text and error messages replace the track title.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast7303AudioServiceReceiver extends BroadcastReceiver {
    final Podcast7303 activity;

    public Podcast7303AudioServiceReceiver(Podcast7303 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(activity.isServiceOnPlaylist()) {
            if("com.mivorio.dev128364.app319852.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev128364.app319852.broadcast.POSITION_CHANGED".equals(action)) {
                if(activity.seekBar != null) {
                    int position =
                            intent.getIntExtra("com.mivorio.dev128364.app319852.extra.SEEK_POSITION", 0);
                    // The maximum is read from the service's duration on each update, so the bar
                    // follows a change of track; for example position 30 of duration 120 puts the
                    // thumb a quarter along, and TimeFormatter shows the same position as text.
                    activity.seekBar.setMax(activity.audioService.getDuration());
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
            } else if("com.mivorio.dev128364.app319852.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
            } else if("com.mivorio.dev128364.app319852.broadcast.TRACK_CHANGED".equals(action)) {
            } else if("com.mivorio.dev128364.app319852.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                        "com.mivorio.dev128364.app319852.extra.ERROR_MESSAGE");
                // A missing message leaves the current title in place.
                if(errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
