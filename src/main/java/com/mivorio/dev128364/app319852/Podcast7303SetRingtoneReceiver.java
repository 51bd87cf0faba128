/*
 * Receives SetRingtoneService's result broadcasts for the podcast screen it holds. onReceive
 * compares the action with RINGTONE_SET and ERROR but changes nothing on the screen for either.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7303SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast7303 activity;

    public Podcast7303SetRingtoneReceiver(Podcast7303 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev128364.app319852.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev128364.app319852.SetRingtoneService.ERROR".equals(action);
        }
    }
}
