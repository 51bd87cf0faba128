package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the AudioManager for the audio focus on AudioService's behalf and tells the service when it
 * loses or regains it.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	private final AudioManager mAudioManager;
	private final AudioService mService;

	AudioFocusHelper(Context context, AudioService service)
	{
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mService = service;
	}

	/** @return true if the focus was granted for the given stream */
	boolean requestFocus(int streamType)
	{
		return mAudioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/** @return true if the focus was given up */
	boolean abandonFocus()
	{
		return mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		switch (focusChange)
		{
			case AudioManager.AUDIOFOCUS_GAIN:
				mService.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mService.onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mService.onLostAudioFocus(true);
				break;
		}
	}
}
