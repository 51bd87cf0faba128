package com.mivorio.dev128364.app319852;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a Playlist. The screens bind it (START) to read its state and hand it their
 * playlist, then start it with the PLAY, PAUSE, STOP, next and previous actions; PLAY takes the
 * extras TRACK_INDEX and SEEK_TO, and any intent PLAYER_TYPE, which the broadcasts carry back.
 * It broadcasts STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED and
 * ERROR, and shows an ongoing notification while a track is loading or playing. A track the
 * audio cache has downloaded is played from its file, any other one is streamed.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private static final String P = "com.mivorio.dev128364.app319852.";
	static final String EXTRA_TRACK_INDEX = P + "extra.TRACK_INDEX";
	static final String EXTRA_SEEK_TO = P + "extra.SEEK_TO";
	static final String EXTRA_PLAYER_TYPE = P + "extra.PLAYER_TYPE";

	private static final int NOTIFICATION_ID = 1;
	private static final String NOTIFICATION_CHANNEL = "playback";
	/** Volume while another app may be heard over this one. */
	private static final float DUCK_VOLUME = 0.1f;
	private static final long PROGRESS_INTERVAL = 1000;

	PlayerState mState = PlayerState.Idle;
	/** Null while nothing is loaded. */
	AudioPlayer mPlayer;
	FocusState mAudioFocus = FocusState.NoFocusNoDuck;
	AudioFocusHelper mAudioFocusHelper;

	private Playlist mPlaylist;
	/** The track in the player, or the last one played. */
	private AudioItem mCurrentItem;
	private boolean mPlayingLocally;
	/** Where to start the track being prepared, or -1. */
	private int mSeekTo = -1;
	private int mPlayerType;
	/**
	 * Whether the last pause was the user's (or the screens marked their next request as the
	 * user's), so that regaining the audio focus does not resume it.
	 */
	private boolean mUserAction;
	/** Whether the end of a track goes on to the next one. */
	private boolean mAutoPlay = true;
	private AudioCacheService mAudioCache;
	private boolean mCacheBound;
	private final Handler mHandler = new Handler();

	private final Runnable mProgressTicker = new Runnable()
	{
		@Override
		public void run()
		{
			if (mState == PlayerState.Playing)
			{
				onTrackProgress(getCurrentFile(), getPosition());
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	private final ServiceConnection mCacheConnection = new ServiceConnection()
	{
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			if (service instanceof LocalBinder)
				mAudioCache = ((LocalBinder<AudioCacheService>) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mAudioCache = null;
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		// The cache tells which tracks have been downloaded.
		mCacheBound = bindService(new Intent(P + "AudioCache.action.START", null, this,
				AudioCacheService.class), mCacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy()
	{
		mHandler.removeCallbacks(mProgressTicker);
		releasePlayer();
		cancelNotification();
		if (mAudioFocusHelper != null)
			mAudioFocusHelper.abandonFocus();
		if (mCacheBound)
		{
			unbindService(mCacheConnection);
			mCacheBound = false;
		}
		mAudioCache = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent i)
	{
		readPlayerType(i);
		return new LocalBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			readPlayerType(intent);
			final String action = intent.getAction();
			if (getPlayAction().equals(action))
				onPlayRequested(intent);
			else if (getPauseAction().equals(action))
				pause(true);
			else if (getStopAction().equals(action))
				stopPlayback();
			else if (getSkipAction().equals(action))
				skip();
			else if (getPreviousAction().equals(action))
				previous();
			else if (getRewindAction().equals(action))
				rewind();
			// START only brings the service up.
		}
		return START_NOT_STICKY;
	}

	private void readPlayerType(Intent intent)
	{
		if (intent != null && intent.hasExtra(EXTRA_PLAYER_TYPE))
			mPlayerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
	}

	public String getPlayAction()
	{
		return P + "audio.action.PLAY";
	}

	public String getPauseAction()
	{
		return P + "audio.action.PAUSE";
	}

	public String getStopAction()
	{
		return P + "audio.action.STOP";
	}

	/** Goes on to the next track. */
	public String getSkipAction()
	{
		return P + "audio.action.SKIP";
	}

	/** Goes back to the start of the track. */
	public String getRewindAction()
	{
		return P + "audio.action.REWIND";
	}

	/** The same as getSkipAction. */
	public String getNextAction()
	{
		return getSkipAction();
	}

	/** Goes back to the previous track. */
	public String getPreviousAction()
	{
		return P + "audio.action.PREVIOUS";
	}

	/** The AudioAttributes usage of the sound: media. */
	int getAudioUsage()
	{
		return AudioAttributes.USAGE_MEDIA;
	}

	/** The AudioAttributes content type of the sound: podcasts are speech. */
	int getAudioContentType()
	{
		return AudioAttributes.CONTENT_TYPE_SPEECH;
	}

	// =========================================================================
	// -- Requests
	// =========================================================================

	/**
	 * Plays the playlist's track at TRACK_INDEX (or its current track) from SEEK_TO. The track
	 * already in the player is resumed where it was, or moved to SEEK_TO when that is given.
	 */
	void onPlayRequested(Intent intent)
	{
		requestFocus();
		if (mPlaylist == null)
			return;
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		if (!mPlaylist.isValidIndex(index))
			index = mPlaylist.isValidIndex(mPlaylist.getCurrentIndex()) ? mPlaylist.getCurrentIndex() : 0;
		final AudioItem item = mPlaylist.getItem(index);
		if (item == null)
			return;
		final int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
		if (isActive() && item.isSameAs(mCurrentItem))
		{
			mPlaylist.setCurrentIndex(index);
			if (seekTo >= 0)
				seekTo(seekTo);
			if (mState == PlayerState.Paused)
			{
				setState(PlayerState.Playing);
				updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
				startPlayer();
			}
		}
		else
		{
			playTrack(index, seekTo);
		}
	}

	/** Pauses what is playing; a pause that was not the user's ends when the focus comes back. */
	void pause(boolean userAction)
	{
		mUserAction = userAction;
		if (mState == PlayerState.Playing)
		{
			if (mPlayer != null && mPlayer.isPlaying())
				mPlayer.pause();
			mHandler.removeCallbacks(mProgressTicker);
			setState(PlayerState.Paused);
			cancelNotification();
			onPlaybackPaused();
		}
	}

	/** Stops what is loaded and lets go of the player and the focus. */
	void stopPlayback()
	{
		if (isActive())
		{
			mHandler.removeCallbacks(mProgressTicker);
			setState(PlayerState.Stopped);
			// The player still holds the position here.
			onPlaybackStopped();
			releasePlayer();
			cancelNotification();
			giveUpFocus();
			stopSelf();
		}
	}

	/** Plays the next track of the playlist. */
	void skip()
	{
		if (mPlaylist != null && mPlaylist.moveToNext(TrackChangeReason.MANUAL))
		{
			requestFocus();
			playTrack(mPlaylist.getCurrentIndex(), 0);
		}
	}

	/** Plays the previous track of the playlist. */
	void previous()
	{
		if (mPlaylist != null && mPlaylist.moveToPrevious())
		{
			requestFocus();
			playTrack(mPlaylist.getCurrentIndex(), 0);
		}
	}

	/** Goes back to the start of the track that is playing or paused. */
	void rewind()
	{
		if (mState == PlayerState.Playing || mState == PlayerState.Paused)
			seekTo(0);
	}

	/** Plays the URL in the intent's data, outside the playlist. */
	void playUrl(Intent intent)
	{
		final Uri uri = intent.getData();
		if (uri != null)
		{
			requestFocus();
			startItem(new AudioItem(uri.toString(), uri.getLastPathSegment(), null, null), 0);
		}
	}

	/** Asks for the audio focus; without it the player waits (see startPlayer). */
	void requestFocus()
	{
		if (mAudioFocusHelper != null)
		{
			mAudioFocus = mAudioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)
					? FocusState.Focused : FocusState.NoFocusNoDuck;
		}
	}

	private void giveUpFocus()
	{
		if (mAudioFocus == FocusState.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.abandonFocus())
			mAudioFocus = FocusState.NoFocusNoDuck;
	}

	final void onGainedAudioFocus()
	{
		mAudioFocus = FocusState.Focused;
		if (mState == PlayerState.Playing)
		{
			// Back to full volume, or the start of a track that waited for the focus.
			startPlayer();
		}
		else if (mState == PlayerState.Paused && !mUserAction)
		{
			setState(PlayerState.Playing);
			updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
			startPlayer();
		}
	}

	final void onLostAudioFocus(boolean canDuck)
	{
		mAudioFocus = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
		if (mState == PlayerState.Playing)
		{
			if (canDuck)
				startPlayer();
			else
				pause(false);
		}
	}

	// =========================================================================
	// -- Playing
	// =========================================================================

	/** Makes the playlist's track at index its current one and plays it from seekTo. */
	private void playTrack(int index, int seekTo)
	{
		mPlaylist.setCurrentIndex(index);
		final AudioItem item = mPlaylist.getItem(index);
		if (!item.isSameAs(mCurrentItem))
		{
			saveStatus(mCurrentItem, PlayerState.Stopped);
			mCurrentItem = item;
			Intent broadcast = newBroadcast("TRACK_CHANGED");
			broadcast.putExtra(EXTRA_TRACK_INDEX, index);
			sendBroadcast(broadcast);
		}
		startItem(item, seekTo);
	}

	/**
	 * Loads the item into the player and prepares it; onPrepared starts it. An item the audio
	 * cache holds is played from its file, an asset from the playlist's folder.
	 */
	private void startItem(AudioItem item, int seekTo)
	{
		mHandler.removeCallbacks(mProgressTicker);
		mCurrentItem = item;
		mSeekTo = seekTo;
		if (mPlayer == null)
			mPlayer = new AudioPlayer(this, this, getAudioUsage(), getAudioContentType());
		else
			mPlayer.reset();
		try
		{
			final String uri = item.getUri();
			final String cachedPath = getCachedPath(item);
			mPlayingLocally = true;
			if (cachedPath != null)
				mPlayer.setDataSource(cachedPath);
			else if (item.isAsset())
			{
				final String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
				mPlayer.setDataSource(getAssets().openFd(
						folder != null && folder.length() > 0 ? folder + "/" + uri : uri));
			}
			else if (item.isLocalFile())
				mPlayer.setDataSource(Uri.parse(uri).getPath());
			else
			{
				mPlayingLocally = false;
				mPlayer.setDataSource(uri);
			}
			setState(PlayerState.Preparing);
			onTitleChanged(getNowPlayingText());
			updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_loading) + ")");
			mPlayer.prepareAsync();
		}
		catch (IOException | RuntimeException e)
		{
			onPlayerError();
		}
	}

	/** @return the downloaded file of the item, or null if the audio cache holds none */
	private String getCachedPath(AudioItem item)
	{
		if (mAudioCache != null && item.isDownloadable() && mAudioCache.isCached(item.getUri()))
		{
			final String path = mAudioCache.getFilePath(item.getUri());
			if (path != null && path.length() > 0 && new File(path).exists())
				return path;
		}
		return null;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (mSeekTo > 0 && mPlayer.hasCapability(PlayerCapability.SEEK_TO))
			mPlayer.seekTo(mSeekTo);
		mSeekTo = -1;
		setState(PlayerState.Playing);
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	/**
	 * Starts the prepared player, at full volume with the focus and quietly when it may duck.
	 * Without the focus it stays paused, in the Playing state, until onGainedAudioFocus.
	 */
	void startPlayer()
	{
		if (mPlayer == null)
			return;
		if (mAudioFocus == FocusState.NoFocusNoDuck)
		{
			if (mPlayer.isPlaying())
				mPlayer.pause();
			return;
		}
		mPlayer.setVolume(mAudioFocus == FocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f);
		if (!mPlayer.isPlaying())
		{
			mPlayer.start();
			onPlaybackStarted();
		}
		mHandler.removeCallbacks(mProgressTicker);
		mHandler.postDelayed(mProgressTicker, PROGRESS_INTERVAL);
	}

	/** At the end of a track, goes on as the playlist's repeat mode and play order say. */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		mHandler.removeCallbacks(mProgressTicker);
		final boolean next = mAutoPlay && mPlaylist != null
				&& AudioItem.isSame(mPlaylist.getCurrentItem(), mCurrentItem)
				&& mPlaylist.moveToNext(TrackChangeReason.COMPLETED);
		if (!next)
			stopPlayback();
		onPlaybackCompleted();
		if (next)
			playTrack(mPlaylist.getCurrentIndex(), 0);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		onPlayerError();
		return true;
	}

	/** Drops the track that cannot be played, and broadcasts ERROR after the Stopped state. */
	private void onPlayerError()
	{
		mHandler.removeCallbacks(mProgressTicker);
		releasePlayer();
		cancelNotification();
		setState(PlayerState.Stopped);
		Intent broadcast = newBroadcast("ERROR");
		broadcast.putExtra(P + "extra.ERROR_MESSAGE", getString(R.string.audio_error_playing, getTrackTitle()));
		sendBroadcast(broadcast);
	}

	private void releasePlayer()
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}

	// =========================================================================
	// -- State and broadcasts
	// =========================================================================

	/**
	 * Sets the state, on the playlist too, and broadcasts STATE_CHANGED. A change of state shows in
	 * the current item's audio cache status.
	 */
	void setState(PlayerState state)
	{
		if (state != mState)
			saveStatus(mCurrentItem, state);
		mState = state;
		if (mPlaylist != null)
			mPlaylist.setState(state);
		Intent broadcast = newBroadcast("STATE_CHANGED");
		broadcast.putExtra(P + "extra.STATE", state.name());
		broadcast.putExtra(EXTRA_PLAYER_TYPE, mPlayerType);
		broadcast.putExtra(P + "extra.CURRENT_ITEM", mCurrentItem);
		sendBroadcast(broadcast);
	}

	/** Puts the service's state on its (new) playlist and broadcasts it again. */
	void updateState()
	{
		setState(mState);
	}

	private Intent newBroadcast(String name)
	{
		Intent broadcast = new Intent(P + "broadcast." + name);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		return broadcast;
	}

	/** Broadcasts NOW_PLAYING_TEXT_CHANGED; getNowPlayingText has the text. */
	protected void onTitleChanged(String strTitle)
	{
		sendBroadcast(newBroadcast("NOW_PLAYING_TEXT_CHANGED"));
	}

	/** Called each second while playing: broadcasts POSITION_CHANGED for the file. */
	protected void onTrackProgress(String file, long progress)
	{
		Intent broadcast = newBroadcast("POSITION_CHANGED");
		broadcast.putExtra(P + "extra.SEEK_POSITION", (int) progress);
		broadcast.putExtra(P + "extra.FILE", file);
		sendBroadcast(broadcast);
	}

	protected void onPlaybackStarted()
	{
	}

	/** Keeps the position in the audio cache, for the next play of the episode. */
	protected void onPlaybackPaused()
	{
		saveProgress(getPosition());
	}

	protected void onPlaybackStopped()
	{
		saveProgress(getPosition());
	}

	/** A track played to its end starts from the beginning next time. */
	protected void onPlaybackCompleted()
	{
		saveProgress(0);
	}

	/**
	 * Shows the state in the item's audio cache status: PLAYING from a downloaded copy, STREAMING
	 * otherwise, PAUSED; once stopped, DOWNLOADED when its file is cached, else READY.
	 */
	private void saveStatus(AudioItem item, PlayerState state)
	{
		if (mAudioCache == null || item == null || !item.isDownloadable())
			return;
		final String uri = item.getUri();
		if (state == PlayerState.Playing)
			mAudioCache.setStatus(uri, mPlayingLocally ? ItemStatus.PLAYING : ItemStatus.STREAMING);
		else if (state == PlayerState.Paused)
			mAudioCache.setStatus(uri, ItemStatus.PAUSED);
		else if (state == PlayerState.Stopped)
			mAudioCache.setStatus(uri, mAudioCache.isCached(uri) ? ItemStatus.DOWNLOADED : ItemStatus.READY);
	}

	private void saveProgress(int position)
	{
		if (mAudioCache != null && mCurrentItem != null && mCurrentItem.isDownloadable() && position >= 0)
			mAudioCache.setProgress(mCurrentItem.getUri(), position);
	}

	/** Shows the ongoing notification with the text, which opens the app. */
	void updateNotification(String text)
	{
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		}
		else
		{
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true);
		final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null)
		{
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
		}
		manager.notify(NOTIFICATION_ID, builder.getNotification());
	}

	private void cancelNotification()
	{
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	// =========================================================================
	// -- What the screens read and set
	// =========================================================================

	Playlist getPlaylist()
	{
		return mPlaylist;
	}

	void setPlaylist(Playlist playlist)
	{
		mPlaylist = playlist;
	}

	/** Marks that the screens' next request is the user's (see onGainedAudioFocus). */
	void setUserAction(boolean userAction)
	{
		mUserAction = userAction;
	}

	void setAutoPlay(boolean autoPlay)
	{
		mAutoPlay = autoPlay;
	}

	void setRepeatMode(RepeatMode mode)
	{
		if (mPlaylist != null)
			mPlaylist.setRepeatMode(mode);
	}

	PlayOrder getPlayOrder()
	{
		return mPlaylist != null ? mPlaylist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	PlayerState getState()
	{
		return mState;
	}

	boolean isIdle()
	{
		return mState == PlayerState.Idle;
	}

	boolean isPlaying()
	{
		return mState == PlayerState.Playing;
	}

	boolean isPaused()
	{
		return mState == PlayerState.Paused;
	}

	/** True while a track is loading, playing or paused. */
	boolean isActive()
	{
		return mState == PlayerState.Preparing || mState == PlayerState.Playing
				|| mState == PlayerState.Paused;
	}

	boolean isPrepared()
	{
		return mPlayer != null && mPlayer.isPrepared();
	}

	/** True while the active track comes from the network. */
	boolean isStreaming()
	{
		return isActive() && !mPlayingLocally;
	}

	/** True while the active track comes from a file on the device. */
	boolean isPlayingLocally()
	{
		return isActive() && mPlayingLocally;
	}

	AudioItem getCurrentItem()
	{
		return mCurrentItem;
	}

	/** @return the uri of the current item, or null */
	String getCurrentFile()
	{
		return mCurrentItem != null ? mCurrentItem.getUri() : null;
	}

	/** @return the playlist's current index, or -1 */
	int getCurrentTrack()
	{
		return mPlaylist != null ? mPlaylist.getCurrentIndex() : -1;
	}

	/** @return the position in milliseconds, or -1 when nothing is prepared */
	int getPosition()
	{
		return isPrepared() ? mPlayer.getCurrentPosition() : -1;
	}

	/** @return the length in milliseconds, or -1 when nothing is prepared */
	int getDuration()
	{
		return isPrepared() ? mPlayer.getDuration() : -1;
	}

	/** Moves the prepared track to the position; a track still loading starts there. */
	void seekTo(int position)
	{
		if (mState == PlayerState.Preparing)
			mSeekTo = position;
		else if (isPrepared() && mPlayer.hasCapability(PlayerCapability.SEEK_TO))
			mPlayer.seekTo(position);
	}

	String getTrackTitle()
	{
		if (mCurrentItem == null)
			return "";
		final String title = mCurrentItem.getTitle();
		return title != null && title.length() > 0 ? title : mCurrentItem.getUri();
	}

	String getNowPlayingText()
	{
		return isActive() && mCurrentItem != null ? getTrackTitle() : getString(R.string.no_track);
	}
}
