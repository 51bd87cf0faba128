package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;

import java.io.IOException;

/**
 * The player AudioService plays through: an android.media.MediaPlayer that knows whether it has
 * been prepared, and so what it can do. Its prepared, completion and error callbacks go to the
 * service.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener
{
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private final AudioService mService;
	private boolean mPrepared;

	/**
	 * @param usage the AudioAttributes usage the sound is played for
	 * @param contentType the AudioAttributes content type of the sound
	 */
	AudioPlayer(Context context, AudioService service, int usage, int contentType)
	{
		mService = service;
		// Keeps the CPU running while playing with the screen off.
		mMediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(usage).setContentType(contentType).build());
		}
		else
		{
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(service);
		mMediaPlayer.setOnErrorListener(service);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mPrepared = true;
		mService.onPrepared(mp);
	}

	/** Forgets what was loaded, so that a new source can be set. */
	void reset()
	{
		mPrepared = false;
		mMediaPlayer.reset();
	}

	void release()
	{
		mPrepared = false;
		mMediaPlayer.release();
	}

	/** Sets a file path or a URL to play. */
	void setDataSource(String path) throws IOException
	{
		mMediaPlayer.setDataSource(path);
	}

	void setDataSource(AssetFileDescriptor fd) throws IOException
	{
		try
		{
			mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		}
		finally
		{
			fd.close();
		}
	}

	void prepareAsync()
	{
		mMediaPlayer.prepareAsync();
	}

	boolean isPrepared()
	{
		return mPrepared;
	}

	boolean hasCapability(PlayerCapability capability)
	{
		switch (capability)
		{
			case SEEK_TO:
				return mPrepared && mMediaPlayer.getDuration() > 0;
		}
		return false;
	}

	void start()
	{
		mMediaPlayer.start();
	}

	void pause()
	{
		mMediaPlayer.pause();
	}

	boolean isPlaying()
	{
		return mMediaPlayer.isPlaying();
	}

	void seekTo(int position)
	{
		mMediaPlayer.seekTo(position);
	}

	void setVolume(float volume)
	{
		mMediaPlayer.setVolume(volume, volume);
	}

	/** @return the position in milliseconds */
	int getCurrentPosition()
	{
		return mMediaPlayer.getCurrentPosition();
	}

	/** @return the length in milliseconds, or -1 for a live stream */
	int getDuration()
	{
		return mMediaPlayer.getDuration();
	}
}
