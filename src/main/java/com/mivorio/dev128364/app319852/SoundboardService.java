/*
 * An AudioService for the soundboard. It names the play, pause, stop, skip and rewind intent
 * actions and sends each start command to the matching method, with an extra URL action that calls
 * playUrl. It reports media and music audio attributes, and its title, progress and playback
 * callbacks do nothing. A play request made while a sound is playing first seeks to zero, so the
 * sound restarts before the base class handles the request.
 */
package com.mivorio.dev128364.app319852;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
	@Override
	protected final void onTitleChanged(String strTitle) 
	{
	}
	
	@Override
	protected final void onTrackProgress(String file, long progress) 
	{
	}
	
	@Override
	final int getAudioUsage()
	{
		return AudioAttributes.USAGE_MEDIA;
	}

	@Override
	final int getAudioContentType()
	{
		return AudioAttributes.CONTENT_TYPE_MUSIC;
	}
	
	@Override
	public final String getPlayAction() 
	{
		return "com.mivorio.dev128364.app319852.soundboard.action.PLAY";
	}
	
	@Override
	public final String getPauseAction() 
	{
		return "com.mivorio.dev128364.app319852.soundboard.action.PAUSE";
	}
	
	@Override
	public final String getStopAction() 
	{
		return "com.mivorio.dev128364.app319852.soundboard.action.STOP";
	}
	
	@Override
	public final String getSkipAction() 
	{
		return "com.mivorio.dev128364.app319852.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction()
	{
		return "com.mivorio.dev128364.app319852.soundboard.action.REWIND";
	}
	
	@Override
	protected final void onPlaybackStarted() {}
	
	@Override
	protected final void onPlaybackPaused() {}

	@Override
	protected final void onPlaybackStopped() {}
	
	@Override
	protected final void onPlaybackCompleted() {}

	@Override
	final void requestFocus()
	{
		// Focus is requested only when it is not held already. The state becomes Focused only if
		// the helper reports that focus was granted.
		if(mAudioFocus != FocusState.Focused)
		{
			if (mAudioFocusHelper != null)
			{
				// Request audio focus for playback
				if (mAudioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
					mAudioFocus = FocusState.Focused;
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent i) 
	{
		// Local clients get a binder that returns this service instance.
		return new LocalBinder<SoundboardService>(this);        
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// The state is set to Playing and the notification updated before the prepared player
		// starts.
		setState(PlayerState.Playing);

		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		
		startPlayer();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// A null intent or an action that matches none of these is ignored, and
			// START_NOT_STICKY is still returned.
			if ("com.mivorio.dev128364.app319852.soundboard.action.PLAY".equals(action))
				onPlayRequested(intent);
			else if ("com.mivorio.dev128364.app319852.soundboard.action.PAUSE".equals(action))
				pause(true);
			else if ("com.mivorio.dev128364.app319852.soundboard.action.SKIP".equals(action))
				skip();
			else if ("com.mivorio.dev128364.app319852.soundboard.action.STOP".equals(action))
				stopPlayback();
			else if ("com.mivorio.dev128364.app319852.soundboard.action.REWIND".equals(action))
				rewind();
			else if ("com.mivorio.dev128364.app319852.soundboard.action.URL".equals(action))
			{
				playUrl(intent);
			}
		}
		
		return START_NOT_STICKY; // Means we started the service, but don't want it to
									// restart in case it's killed.
	}

	@Override
	final void onPlayRequested(Intent intent)
	{
		// Restart the current sound from the beginning if it is already playing
		if (mState == PlayerState.Playing && mPlayer != null)
		{
			// The seek happens only if the player supports seeking; otherwise the request goes to
			// the base class without a rewind.
			if(mPlayer.hasCapability(PlayerCapability.SEEK_TO))
			{
				mPlayer.seekTo(0);
			}
		}
		
		super.onPlayRequested(intent);
	}
}
