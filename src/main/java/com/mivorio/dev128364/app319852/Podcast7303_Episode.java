/*
 * Shows one episode from the current playlist and lets the user play, pause, stream, download,
 * rewind or delete its audio. In onStart the activity takes the playlist from
 * Podcast7303_PlaylistManager and calls loadTrack, which fills the views and matches the status
 * line, seek bar and buttons to the audio and cache services. onStart also binds AudioService and
 * AudioCacheService and registers three broadcast receivers, and onStop undoes all of this.
 * Commands go straight to a bound service, or as intents through startService when it is not
 * bound. Most methods share currentTrack, playlist, audioService and audioCache, and every service
 * reference is null-checked because it is null until a bind completes and again after onStop.
 */
package com.mivorio.dev128364.app319852;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast7303_Episode
  extends SherlockActivity
{
  /**
   * Static switch over the download entries: when false, onCreateContextMenu adds no download
   * items and onPrepareOptionsMenu hides download, cancel and delete.
   */
  private static boolean downloadsEnabled = true;
  private static NavigationHelper navigationHelper = new NavigationHelper();
  /**
   * Bound cache service. It is null before binding completes and after onStop, so every use is
   * guarded or falls back to an intent.
   */
  AudioCacheService audioCache;
  private EpisodeAudioCacheServiceReceiver audioCacheReceiver;
  /**
   * Binding flags: a "Bound" flag is read to skip a new bind, and it is cleared in onStop together
   * with the matching "Binding" flag. The "Binding" flag is set as soon as bindService is called,
   * so onStart does not issue a second bind while the first is still pending.
   */
  boolean cacheFlag;
  boolean cacheServiceBound;
  private boolean cacheServiceBinding;
  private MenuItem cancelDownloadItem;
  /**
   * Index into playlist of the episode being shown. -1 means none has been loaded, and loadTrack,
   * the action bar and onSaveInstanceState all depend on that sentinel.
   */
  int currentTrack;
  TextView currentTimeText;
  private MenuItem deleteItem;
  private MenuItem downloadItem;
  ProgressBar downloadProgress;
  private MenuItem gotoCurrentTrackItem;
  final Handler handler;
  /**
   * How playTrack treats an uncached downloadable item: STREAM plays it over the network, any
   * other mode downloads it first. onStart replaces the default with the preference value.
   */
  PlayMode playMode;
  private TextView totalTimeText;
  Playlist playlist;
  AudioService audioService;
  private EpisodeAudioServiceReceiver audioServiceReceiver;
  SeekBar seekBar;
  boolean serviceBound;
  private boolean serviceBinding;
  private TextView statusText;
  private ImageView backgroundImage;
  private View buttonsView;
  private ImageButton pauseButton;
  private ImageButton playButton;
  private boolean shareEnabled;
  private ServiceConnection audioConnection;
  private ServiceConnection cacheConnection;
  /**
   * Resource id of the app title. -1 means it has not been looked up yet, and onCreate looks it up
   * only in that case. A negative result makes the action bar fall back to app_name.
   */
  int appTitleId;
  private EpisodeFileDownloaderReceiver fileDownloaderReceiver;
  private PauseClickListener pauseClickListener;
  private PlayClickListener playClickListener;
  private ProgressTicker progressTicker;
  /**
   * Posted on the seek bar by updateSeekBar while playback runs, so the position display keeps
   * refreshing at SeekUpdater.INTERVAL_MS.
   */
  Runnable seekUpdater;
  
  /**
   * Each listener, connection and ticker is built once here with a reference to this activity and
   * reused for its lifetime. updatePlayPauseButtons swaps the same two click listeners instead of
   * making new ones.
   */
  public Podcast7303_Episode()
  {
    this.appTitleId = -1;
    this.currentTrack = -1;
    this.shareEnabled = false;
    this.playMode = PlayMode.STREAM;
    this.handler = new Handler();
    this.playClickListener = new PlayClickListener(this);
    this.pauseClickListener = new PauseClickListener(this);
    this.audioConnection = new AudioServiceConnection(this);
    this.cacheConnection = new CacheServiceConnection(this);
    this.progressTicker = new ProgressTicker(new ProgressTick(this));
    this.seekUpdater = new SeekUpdater(this);
  }
  
  /**
   * True only while the cache service is bound and the file is not queued, downloading, downloaded
   * or playing. For example, NONE or PAUSED allows a download, but DOWNLOADED does not. An unbound
   * cache always yields false.
   */
  private boolean canDownload(String file)
  {
    boolean result = false;
    if (this.audioCache != null)
    {
      ItemStatus status = this.audioCache.getStatus(file);
      if ((status != ItemStatus.QUEUED) && (status != ItemStatus.DOWNLOADING) && (status != ItemStatus.DOWNLOADED) && (status != ItemStatus.PLAYING)) {
        result = true;
      }
    }
    return result;
  }
  
  /**
   * Adds an entry only if its id is not in the menu yet. A context menu built from several
   * branches therefore never shows the same command twice.
   */
  private static void addMenuItem(ContextMenu menu, int itemId, int titleRes)
  {
    if (menu.findItem(itemId) == null) {
      menu.add(0, itemId, 0, titleRes);
    }
  }
  
  /**
   * Decides whether the cancel entries appear. Like canDownload, it returns false when the cache
   * service is not bound.
   */
  private boolean isQueuedOrDownloading(String file)
  {
    boolean result = false;
    if (this.audioCache != null)
    {
      ItemStatus status = this.audioCache.getStatus(file);
      if ((status == ItemStatus.QUEUED) || (status == ItemStatus.DOWNLOADING)) {
        result = true;
      }
    }
    return result;
  }
  
  /**
   * True when the file the audio service is on belongs to this playlist, which means stop and
   * rewind act on this list's playback and not on unrelated audio.
   */
  private boolean isServiceOnPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.containsFile(this.audioService.getCurrentFile()));
  }
  
  /**
   * Adds to isServiceOnPlaylist the check that the service's track index equals the one displayed.
   * It does not test the play state, so callers combine it with isPlaying or isPaused.
   */
  private boolean isCurrentTrackPlaying()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.containsFile(this.audioService.getCurrentFile())) && (this.audioService.getCurrentTrack() == this.currentTrack);
  }
  
  /**
   * Switches the screen to the given playlist index and fills every episode view. It then matches
   * status, progress, menu items and buttons to the cache and audio services. An out-of-range
   * index whose getItem returns null leaves currentTrack and the views as they were.
   */
  void loadTrack(int track)
  {
    if (this.playlist != null)
    {
      AudioItem item = this.playlist.getItem(track);
      if (item != null)
      {
        this.currentTrack = track;
        String title = item.getTitle();
        String description = item.getDescription();
        String dateText;
        // A date that DateParser can read is shown relative to now, rounded to whole minutes at
        // the least. An unreadable date is shown as its raw text, and a missing or empty one hides
        // the date view.
        if ((item.getDate() != null) && (item.getDate().length() > 0))
        {
          Date date = DateParser.parse(item.getDate());
          Date now = new Date();
          if (date != null) {
            dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          } else {
            dateText = item.getDate();
          }
        }
        else
        {
          dateText = "";
        }
        TextView titleView = (TextView)findViewById(R.id.title_text);
        if (titleView != null) {
          titleView.setText(title);
        }
        TextView trackView = (TextView)findViewById(R.id.track_text);
        // Shows a one-based position. For example, index 2 in a playlist of 10 items passes 3 and
        // 10 to the x_of_y string.
        if ((this.currentTrack != -1) && (this.playlist != null))
        {
          String trackText = getString(R.string.x_of_y, this.currentTrack + 1, this.playlist.size());
          if (trackView != null)
          {
            trackView.setText(trackText);
            trackView.setVisibility(View.VISIBLE);
          }
        }
        else if (trackView != null) {
          trackView.setVisibility(View.GONE);
        }
        TextView dateView = (TextView)findViewById(R.id.date_text);
        if ((dateText != null) && (dateText.length() > 0))
        {
          if (dateView != null)
          {
            dateView.setText(dateText);
            dateView.setVisibility(View.VISIBLE);
          }
        }
        else if (dateView != null) {
          dateView.setVisibility(View.GONE);
        }
        TextView descriptionView = (TextView)findViewById(R.id.description_text);
        if (descriptionView != null)
        {
          if (description != null) {
            descriptionView.setText(description);
          } else {
            descriptionView.setText(getString(R.string.no_description));
          }
        }
        // The artist heading, divider and text are shown or hidden together, so the section never
        // appears half-filled.
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        if ("".length() > 0)
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText("");
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        // The status comes from the cache first. Once an audio service is bound, the player-state
        // branch below may overwrite it.
        updateStatusFor(item.getSource());
        updateCacheProgress(item.getSource());
        // The item duration is in seconds, while the seek bar counts milliseconds. A 90-second
        // item therefore gets a seek bar maximum of 90000.
        if (item.getDuration() > 0)
        {
          setTotalTime(TimeFormatter.formatDuration(item.getDuration()));
          if (getSeekBar() != null) {
            this.seekBar.setMax(item.getDuration() * 1000);
          }
        }
        updateGotoItem();
        updateDownloadItems();
        if (this.audioService != null)
        {
          updatePlayPauseButtons(this.audioService.isPlaying());
          PlayerState state = this.audioService.getState();
          // The ticker runs only while paused. When playing, the seek updater drives the time
          // display; when stopped, progress is reset to 0:00.
          if (state == PlayerState.Playing)
          {
            updateSeekBar();
            stopTicker();
            // The cache status takes priority, so a file the cache reports as STREAMING shows that
            // text and not the PLAYING fallback.
            setStatus(resolveStatus(getCurrentFile(), ItemStatus.PLAYING));
          }
          else if (state == PlayerState.Paused)
          {
            startTicker();
            setStatus(ItemStatus.PAUSED);
          }
          else if (state == PlayerState.Stopped)
          {
            resetProgress();
            stopTicker();
            setStatus(resolveStatus(getCurrentFile(), ItemStatus.STOPPED));
          }
          else if (state == PlayerState.Preparing)
          {
            stopTicker();
            // "Buffering" is shown only for a downloadable item that is not cached, because only
            // that case has to fetch data before playback can start.
            if (this.playlist != null)
            {
              AudioItem current = this.playlist.getItem(this.currentTrack);
              if ((current != null) && (current.isDownloadable()) && ((this.audioCache == null) || (!this.audioCache.isCached(current.getSource())))) {
                showStatus(getString(R.string.buffering));
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Acts only when the service is on this exact track. The cache entry is marked PAUSED first, so
   * the status is ready before the PAUSE intent reaches the service.
   */
  final void pausePlayback()
  {
    if ((this.audioService != null) && (this.playlist != null) && (this.playlist.containsFile(this.audioService.getCurrentFile())) && (this.audioService.getCurrentTrack() == this.currentTrack))
    {
      if (this.audioCache != null) {
        this.audioCache.setStatus(getCurrentFile(), ItemStatus.PAUSED);
      }
      startService(new Intent("com.mivorio.dev128364.app319852.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    }
  }
  
  /**
   * Starts the displayed track in the given mode. When the service is bound, it first receives
   * this playlist and stops what it was playing, and autoplay is switched on so the PLAY intent or
   * a finished download starts sound. For items that are neither local nor unavailable, only
   * non-external downloadable ones are handled below.
   */
  void playTrack(PlayMode mode)
  {
    if ((this.playlist != null) && (this.playlist.hasTrack(this.currentTrack)))
    {
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.stopPlayback();
        this.audioService.setAutoPlay(true);
      }
      AudioItem item = this.playlist.getItem(this.currentTrack);
      if (item != null)
      {
        if ((!item.isLocal()) && (!item.isUnavailable()))
        {
          if ((!item.isExternal()) && (item.isDownloadable()))
          {
            if (this.audioCache != null)
            {
              // The cached file plays at once. The seek position is both sent in the intent and
              // saved in the cache, so a later loadTrack restores the same spot.
              if (this.audioCache.isCached(item.getSource()))
              {
                Intent intent = new Intent("com.mivorio.dev128364.app319852.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev128364.app319852.extra.TRACK_INDEX", this.currentTrack);
                intent.putExtra("com.mivorio.dev128364.app319852.extra.PLAYER_TYPE", Podcast7303.C_PLAYER_TYPE);
                int position = getSeekPosition();
                intent.putExtra("com.mivorio.dev128364.app319852.extra.SEEK_TO", position);
                this.audioCache.setProgress(item.getSource(), position);
                // Keeps the STREAMING label when the service is already streaming this same file,
                // for example when the user resumes a stream whose download finished in the
                // meantime.
                if ((this.audioService != null) && (isCurrentFile(this.audioService.getCurrentFile())) && (this.audioService.isStreaming())) {
                  setStatus(ItemStatus.STREAMING);
                } else {
                  setStatus(ItemStatus.PLAYING);
                }
                startAudioService(intent);
              }
              else if (mode == PlayMode.STREAM)
              {
                Intent intent = new Intent("com.mivorio.dev128364.app319852.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev128364.app319852.extra.TRACK_INDEX", this.currentTrack);
                intent.putExtra("com.mivorio.dev128364.app319852.extra.PLAYER_TYPE", Podcast7303.C_PLAYER_TYPE);
                int position = getSeekPosition();
                intent.putExtra("com.mivorio.dev128364.app319852.extra.SEEK_TO", position);
                this.audioCache.setProgress(item.getSource(), position);
                // The reverse of the cached case: if the service is already playing this file from
                // local storage, the status stays PLAYING and does not switch to STREAMING.
                if ((this.audioService != null) && (isCurrentFile(this.audioService.getCurrentFile())) && (this.audioService.isPlayingLocally())) {
                  setStatus(ItemStatus.PLAYING);
                } else {
                  setStatus(ItemStatus.STREAMING);
                }
                startAudioService(intent);
              }
              else if (canDownload(item.getSource()))
              {
                String source = item.getSource();
                if ((source != null) && (source.length() > 0))
                {
                  if (StorageUtils.isExternalStorageWritable())
                  {
                    this.audioCache.setProgress(item.getSource(), getSeekPosition());
                    // A false return from download means the request was not accepted, and the
                    // user is told so with a toast.
                    if (!this.audioCache.download(source, false, true)) {
                      Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                  }
                  else
                  {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                  }
                }
              }
            }
            else
            {
              Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
          }
        }
        else
        {
          // Local or unavailable items go straight to the player without any cache checks. The
          // status is set to PLAYING before the service starts.
          Intent intent = new Intent("com.mivorio.dev128364.app319852.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          intent.putExtra("com.mivorio.dev128364.app319852.extra.TRACK_INDEX", this.currentTrack);
          intent.putExtra("com.mivorio.dev128364.app319852.extra.PLAYER_TYPE", Podcast7303.C_PLAYER_TYPE);
          int position = getSeekPosition();
          intent.putExtra("com.mivorio.dev128364.app319852.extra.SEEK_TO", position);
          this.audioCache.setProgress(item.getSource(), position);
          setStatus(ItemStatus.PLAYING);
          startAudioService(intent);
        }
      }
    }
  }
  
  /**
   * startService keeps the audio service running after this activity unbinds. The bind is added
   * only when none exists, so the activity can later query the service directly.
   */
  void startAudioService(Intent intent)
  {
    startService(intent);
    if (!this.serviceBound)
    {
      // Returns before updateSeekBar because audioService is not yet usable while the bind is
      // pending, and updateSeekBar would return early anyway.
      this.serviceBinding = true;
      bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
      return;
    }
    updateSeekBar();
  }
  
  /**
   * The view lookups are cached in fields on first use. The whole buttons area switches its click
   * listener, so a tap on it pauses while playing and plays otherwise, matching the visible icon.
   */
  void updatePlayPauseButtons(boolean playing)
  {
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.buttonsView == null) {
      this.buttonsView = findViewById(R.id.buttons);
    }
    if (this.buttonsView != null) {
      this.buttonsView.setOnClickListener(playing ? this.pauseClickListener : this.playClickListener);
    }
    if (this.playButton != null) {
      this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }
    if (this.pauseButton != null) {
      this.pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
    }
  }
  
  /**
   * Returns the cache's status for the file, unless the cache is unbound or reports NONE. In that
   * case the fallback is used: NONE with fallback STOPPED gives STOPPED, and DOWNLOADING with
   * fallback PLAYING gives DOWNLOADING.
   */
  final ItemStatus resolveStatus(String file, ItemStatus fallback)
  {
    ItemStatus status = ItemStatus.NONE;
    if (this.audioCache != null) {
      status = this.audioCache.getStatus(file);
    }
    if (status == ItemStatus.NONE) {
      return fallback;
    }
    return status;
  }
  
  final SeekBar getSeekBar()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    return this.seekBar;
  }
  
  /**
   * Returns 0 when the layout has no seek bar, so play and download requests then start from the
   * beginning.
   */
  private int getSeekPosition()
  {
    int position = 0;
    if (getSeekBar() != null) {
      position = this.seekBar.getProgress();
    }
    return position;
  }
  
  /**
   * Null or empty input always gives false, even if the displayed item's source is empty too.
   */
  final boolean isCurrentFile(String file)
  {
    if ((file != null) && (file.length() > 0) && (file.equals(getCurrentFile()))) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the source URI of the displayed item, or an empty string when no playlist is set. That
   * URI is also the key used for every cache lookup.
   */
  final String getCurrentFile()
  {
    return this.playlist != null ? this.playlist.getItem(this.currentTrack).getSource() : "";
  }
  
  final void showStatus(String text)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null) {
      this.statusText.setText(text);
    }
  }
  
  final void setCurrentTime(String text)
  {
    if (this.currentTimeText == null) {
      this.currentTimeText = ((TextView)findViewById(R.id.time_current));
    }
    if (this.currentTimeText != null) {
      this.currentTimeText.setText(text);
    }
  }
  
  private void setTotalTime(String text)
  {
    if (this.totalTimeText == null) {
      this.totalTimeText = ((TextView)findViewById(R.id.time_total));
    }
    if (this.totalTimeText != null) {
      this.totalTimeText.setText(text);
    }
  }
  
  final void updateStatusFor(String file)
  {
    if (this.audioCache != null) {
      setStatus(this.audioCache.getStatus(file));
    }
  }
  
  /**
   * A stored progress of 0 or less leaves the seek bar and time text untouched, so an unplayed
   * item keeps whatever values were already shown.
   */
  final void updateCacheProgress(String file)
  {
    if (this.audioCache != null)
    {
      int progress = this.audioCache.getProgress(file);
      if ((progress > 0) && (getSeekBar() != null))
      {
        this.seekBar.setProgress(progress);
        setCurrentTime(TimeFormatter.formatTime(progress));
      }
    }
  }
  
  /**
   * The item is hidden when there is no bound service, no loaded track, playback from another
   * list, or when the playlist's current index is already the one on screen. The menu is
   * invalidated only when visibility actually changes, to avoid needless rebuilds.
   */
  final void updateGotoItem()
  {
    boolean visible = true;
    if (this.gotoCurrentTrackItem != null)
    {
      boolean wasVisible = this.gotoCurrentTrackItem.isVisible();
      if ((this.audioService == null) || (this.currentTrack == -1) || (!isServiceOnPlaylist()) || ((this.playlist != null) && (this.playlist.getCurrentIndex() == this.currentTrack))) {
        visible = false;
      }
      if (wasVisible != visible)
      {
        this.gotoCurrentTrackItem.setVisible(visible);
        invalidateOptionsMenu();
      }
    }
  }
  
  /**
   * Recomputes the download, cancel and delete options. The changed flag collects whether any
   * visibility flipped, so the menu is invalidated at most once per call.
   */
  final void updateDownloadItems()
  {
    boolean showDelete = false;
    boolean changed;
    if ((this.audioCache != null) && (this.playlist != null))
    {
      String file = getCurrentFile();
      AudioItem item = this.playlist.getItem(this.currentTrack);
      // Download and cancel make sense only for a downloadable item that is not cached yet. Delete
      // uses the opposite test on the cache state.
      boolean downloadable = (item != null) && (item.isDownloadable()) && (!this.audioCache.isCached(file));
      if (this.downloadItem != null)
      {
        boolean wasVisible = this.downloadItem.isVisible();
        boolean show = (downloadable) && (canDownload(file));
        if (wasVisible != show)
        {
          this.downloadItem.setVisible(show);
          changed = true;
        }
        else
        {
          changed = false;
        }
      }
      else
      {
        changed = false;
      }
      if (this.cancelDownloadItem != null)
      {
        boolean wasVisible = this.cancelDownloadItem.isVisible();
        // Cancel is shown here only while the file is DOWNLOADING, and the cache-not-null test on
        // this line repeats the outer guard.
        boolean show = (downloadable) && (this.audioCache != null) && (this.audioCache.getStatus(file) == ItemStatus.DOWNLOADING);
        if (wasVisible != show)
        {
          this.cancelDownloadItem.setVisible(show);
          changed = true;
        }
      }
      if (this.deleteItem != null)
      {
        boolean wasVisible = this.deleteItem.isVisible();
        if ((item != null) && (item.isDownloadable()) && (this.audioCache.isCached(getCurrentFile()))) {
          showDelete = true;
        }
        if (wasVisible != showDelete)
        {
          this.deleteItem.setVisible(showDelete);
          changed = true;
        }
      }
    }
    else
    {
      // With no cache or no playlist nothing can be downloaded or deleted, so every visible
      // download entry is hidden.
      if ((this.downloadItem != null) && (this.downloadItem.isVisible()))
      {
        this.downloadItem.setVisible(false);
        changed = true;
      }
      else
      {
        changed = false;
      }
      if ((this.cancelDownloadItem != null) && (this.cancelDownloadItem.isVisible()))
      {
        this.cancelDownloadItem.setVisible(false);
        changed = true;
      }
      if ((this.deleteItem != null) && (this.deleteItem.isVisible()))
      {
        this.deleteItem.setVisible(false);
        changed = true;
      }
    }
    if (changed) {
      invalidateOptionsMenu();
    }
  }
  
  /**
   * Looks the seek bar up again every time, because onStop clears the field. It needs a bound
   * audio service; without one nothing here changes.
   */
  final void updateSeekBar()
  {
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if ((this.seekBar == null) || (this.audioService == null)) {
      return;
    }
    boolean isCurrent = (this.playlist != null) && (this.playlist.containsFile(this.audioService.getCurrentFile())) && (this.audioService.getCurrentTrack() == this.currentTrack);
    // Live service values are used only when the service is prepared and on this exact track.
    // Otherwise the position saved in the cache for the displayed item is shown.
    if ((this.audioService.isPrepared()) && (isCurrent))
    {
      this.seekBar.setMax(this.audioService.getDuration());
      int position = this.audioService.getPosition();
      if (position > 0)
      {
        this.seekBar.setProgress(position);
        setCurrentTime(TimeFormatter.formatTime(position));
      }
      else
      {
        this.seekBar.setProgress(0);
        setCurrentTime("0:00");
      }
      int duration = this.audioService.getDuration();
      if (duration > 0) {
        setTotalTime(TimeFormatter.formatTime(duration));
      } else {
        setTotalTime("0:00");
      }
      // Schedules the next refresh only while playing, so a paused or stopped player leaves no
      // repeating callback behind.
      if (this.audioService.isPlaying()) {
        this.seekBar.postDelayed(this.seekUpdater, SeekUpdater.INTERVAL_MS);
      }
    }
    else
    {
      AudioItem item = null;
      if (this.playlist != null) {
        item = this.playlist.getItem(this.currentTrack);
      }
      if ((this.audioCache != null) && (item != null))
      {
        int progress = this.audioCache.getProgress(item.getSource());
        if (progress > 0)
        {
          this.seekBar.setProgress(progress);
          setCurrentTime(TimeFormatter.formatTime(progress));
        }
        else
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      else
      {
        this.seekBar.setProgress(0);
      }
    }
    // A fresh listener is attached on each call, replacing the previous one, so user drags are
    // always routed back to this activity.
    this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    updatePlayPauseButtons((this.audioService.isPlaying()) && (isCurrent));
  }
  
  final void resetProgress()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }
  
  /**
   * STOPPED and READY clear the status line instead of showing a label. Every other status shows
   * its own text.
   */
  final void setStatus(ItemStatus status)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null)
    {
      if ((status != ItemStatus.STOPPED) && (status != ItemStatus.READY)) {
        this.statusText.setText(status.getText(this));
      } else {
        this.statusText.setText("");
      }
    }
  }
  
  /**
   * The running flag stops a second tick from being posted while one is pending. Each startTicker
   * call therefore adds at most one callback.
   */
  final void startTicker()
  {
    if (this.progressTicker != null)
    {
      ProgressTicker ticker = this.progressTicker;
      // Schedule the tick only if it is not already pending
      if (!ticker.running)
      {
        ticker.handler.postDelayed(ticker.tick, ticker.delayMs);
        ticker.running = true;
      }
    }
  }
  
  /**
   * Skipped when the time view was never looked up, which leaves the running flag untouched. When
   * it does run, it removes the pending tick and leaves the current time visible.
   */
  final void stopTicker()
  {
    if ((this.progressTicker != null) && (this.currentTimeText != null))
    {
      ProgressTicker ticker = this.progressTicker;
      ticker.handler.removeCallbacks(ticker.tick);
      ticker.running = false;
      this.currentTimeText.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // The app-level back handling runs first, and finish then always closes this screen.
    AppLifecycle.handleBackPressed(this);
    finish();
  }
  
  /**
   * Ids 11 to 19 are the ones onCreateContextMenu adds. Download and delete go straight to the
   * bound cache service, or as intents to AudioCacheService when it is not bound.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    // Download and play: the third argument true here pairs with AUTOPLAY true in the intent
    // fallback. Case 12 uses false for both.
    case 11: 
      if (this.audioCache != null)
      {
        this.audioCache.download(getCurrentFile(), false, true);
        break;
      }
      Intent downloadAndPlayIntent = new Intent("com.mivorio.dev128364.app319852.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
      downloadAndPlayIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", getCurrentFile());
      downloadAndPlayIntent.putExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", true);
      startService(downloadAndPlayIntent);
      break;
    case 12: 
      if (this.audioCache != null)
      {
        this.audioCache.download(getCurrentFile(), false, false);
        break;
      }
      Intent downloadIntent = new Intent("com.mivorio.dev128364.app319852.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
      downloadIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", getCurrentFile());
      downloadIntent.putExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", false);
      startService(downloadIntent);
      break;
    case 13: 
      if (this.audioCache != null) {
        this.audioCache.cancelDownload(getCurrentFile());
      }
      break;
    case 14: 
      playTrack(PlayMode.STREAM);
      break;
    case 15: 
      playTrack(this.playMode);
      break;
    // Pause acts only on the displayed track. Stop in the next case needs only the service to be
    // on this playlist.
    case 16: 
      if (isCurrentTrackPlaying()) {
        pausePlayback();
      }
      break;
    case 17: 
      if (isServiceOnPlaylist()) {
        startService(new Intent("com.mivorio.dev128364.app319852.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }
      break;
    // Rewind clears the saved progress of the playlist's current item, which is the track the
    // service is on. The on-screen bar is reset only when that track is also the one displayed.
    case 18: 
      if (isServiceOnPlaylist())
      {
        this.audioService.seekTo(0);
        if ((this.audioCache != null) && (this.playlist != null))
        {
          AudioItem currentItem = this.playlist.getCurrentItem();
          if (currentItem != null) {
            this.audioCache.setProgress(currentItem.getSource(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackPlaying()))
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case 19: 
      if (this.audioCache != null)
      {
        this.audioCache.deleteItem(getCurrentFile());
        break;
      }
      Intent deleteIntent = new Intent("com.mivorio.dev128364.app319852.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
      deleteIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", getCurrentFile());
      startService(deleteIntent);
      break;
    default: 
      handled = super.onContextItemSelected(item);
      break;
    }
    return handled;
  }
  
  /**
   * Builds the layout, wires the controls and styles the action bar. Track loading is left mainly
   * to onStart, which also runs after every restart.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.podcast_episode_podcast7303);
    TextView statusView = (TextView)findViewById(R.id.status_text);
    if (statusView != null)
    {
      try
      {
        // A colour in the short #rgb or #argb form is expanded by doubling each digit, so "#abc"
        // becomes "#aabbcc". Any other length is passed to Color.parseColor as it is, and a value
        // it rejects leaves the default text colour.
        String color;
        if ("#bebebe".charAt(0) == '#')
        {
          switch ("#bebebe".length())
          {
          case 4: 
          case 5: 
            // Expand the short #rgb / #argb form by doubling each digit
            color = "#";
            for (int i = 1; i < "#bebebe".length(); i++)
            {
              char digit = "#bebebe".charAt(i);
              color = color + digit + digit;
            }
            break;
          default: 
            color = "#bebebe";
            break;
          }
        }
        else
        {
          color = "#bebebe";
        }
        statusView.setTextColor(Color.parseColor(color));
      }
      catch (IllegalArgumentException ignored) {}
    }
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      this.playButton.setOnClickListener(this.playClickListener);
      // Registering the buttons for context menus gives a long press the full command list from
      // onCreateContextMenu, while a plain tap only plays or pauses.
      registerForContextMenu(this.playButton);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      registerForContextMenu(this.pauseButton);
    }
    if (this.buttonsView == null) {
      this.buttonsView = findViewById(R.id.buttons);
    }
    if (this.buttonsView != null) {
      registerForContextMenu(this.buttonsView);
    }
    // The title lookup runs only once per instance, because the result is kept in appTitleId.
    if (this.appTitleId == -1) {
      this.appTitleId = ActionBarStyler.findAppTitleId(this, "com.mivorio.dev128364.app319852.Podcast7303");
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarStyler.setHomeIcon(actionBar, true, navigationHelper.loadIcon(this, "list"));
      if (this.appTitleId >= 0) {
        ActionBarStyler.setTitle(actionBar, ActionBarStyler.getAppTitle(this, this.appTitleId));
      } else {
        ActionBarStyler.setTitle(actionBar, getString(R.string.app_name));
      }
    }
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      // 0x7F333333 is an ARGB colour with alpha 0x7F, so the frosting layer is about half
      // transparent over the background.
      frosting.setBackgroundColor(0x7F333333);
    }
    // Restores the index that onSaveInstanceState stored under "Track", so a recreated activity
    // shows the same episode.
    if (bundle != null)
    {
      this.currentTrack = bundle.getInt("Track");
      if ((this.playlist != null) && (this.currentTrack != -1)) {
        loadTrack(this.currentTrack);
      }
    }
    if ((this.playlist != null) && (this.currentTrack == -1))
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        int index = intent.getIntExtra("TRACK_INDEX", -1);
        this.playlist = Podcast7303_PlaylistManager.getCurrentPlaylist();
        loadTrack(index);
      }
    }
    AppLifecycle.addBanner(this, null, BannerPosition.NONE, false);
    // Makes the hardware volume keys adjust the music stream while this screen is in front, even
    // when nothing is playing.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }
  
  /**
   * Builds the long-press menu from the current cache and player state, so only commands that
   * apply right now are offered. Nothing is added until both the cache service and a playlist are
   * available.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    if (menu != null)
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if ((this.audioCache != null) && (this.playlist != null))
      {
        AudioItem item = this.playlist.getItem(this.currentTrack);
        // A downloadable item that is not cached gets download, cancel, stream, pause and stop
        // entries. Cached or non-downloadable items get the simpler play, pause and stop set
        // below.
        if ((item != null) && (item.isDownloadable()) && (!this.audioCache.isCached(getCurrentFile())))
        {
          if ((downloadsEnabled) && (canDownload(getCurrentFile())))
          {
            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, R.string.audio_context_menu_download);
          }
          if (isQueuedOrDownloading(getCurrentFile())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }
          String file = getCurrentFile();
          boolean canStream = false;
          if (this.audioCache != null)
          {
            ItemStatus status = this.audioCache.getStatus(file);
            // Streaming is offered only when the file is not already streaming, downloading,
            // downloaded, playing or paused. For example, QUEUED or NONE allows it.
            if ((status != ItemStatus.STREAMING) && (status != ItemStatus.DOWNLOADING) && (status != ItemStatus.DOWNLOADED) && (status != ItemStatus.PLAYING) && (status != ItemStatus.PAUSED)) {
              canStream = true;
            }
          }
          if (canStream) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }
          if ((isCurrentTrackPlaying()) && (this.audioService.isPlaying())) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if ((isCurrentTrackPlaying()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        }
        else if (this.audioService != null)
        {
          if ((!isCurrentTrackPlaying()) || (!this.audioService.isPlaying())) {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }
          if ((isCurrentTrackPlaying()) && (this.audioService.isPlaying())) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if ((isCurrentTrackPlaying()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        }
        else if ((!isCurrentTrackPlaying()) || (!this.audioService.isPlaying()))
        {
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }
        // Rewind is offered only once the bar has moved past 0, and delete only when the file is
        // in the cache.
        if ((this.seekBar != null) && (this.seekBar.getProgress() > 0)) {
          addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }
        if (this.audioCache.isCached(getCurrentFile())) {
          addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
      }
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    switch (id)
    {
    case 0: 
      return DialogFactory.createDialog(this);
    default: 
      return super.onCreateDialog(id);
    }
  }
  
  /**
   * Keeps references to the menu items so updateGotoItem and updateDownloadItems can toggle them
   * later. When sharing is enabled, the share intent is built from the displayed item.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.deleteItem = menu.findItem(R.id.delete);
    if (this.shareEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        shareProvider.setShareHistoryFileName("share_history.xml");
        String shareText = "";
        String activityTitle = getTitle().toString();
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(this.currentTrack);
          if (item != null)
          {
            String text = item.getTitle();
            String artist = item.getArtist();
            String album = item.getAlbum();
            String date = item.getDate();
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasDate = (date != null) && (date.length() > 0);
            // Adds the details that exist in brackets, separated by commas. For example, title "Ep
            // 5", artist "A", album "B" and a readable date give "Ep 5 (A, B, <formatted date>)",
            // and the source URI is appended after a space.
            if ((hasArtist) || (hasAlbum) || (hasDate))
            {
              String details = text + " (";
              if (hasArtist)
              {
                details = details + artist;
                if (hasAlbum) {
                  details = details + ", " + album;
                }
                if (hasDate)
                {
                  Date parsed = DateParser.parse(date);
                  if (parsed != null) {
                    details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if (hasAlbum)
              {
                details = details + album;
                if (hasDate)
                {
                  Date parsed = DateParser.parse(date);
                  if (parsed != null) {
                    details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if (hasDate)
              {
                Date parsed = DateParser.parse(date);
                if (parsed != null) {
                  details = details + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
              }
              text = details + ")";
            }
            shareText = text + " " + item.getSource();
          }
        }
        else
        {
          // With no playlist, the activity title becomes the shared text.
          shareText = activityTitle;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
        shareProvider.setShareIntent(sendIntent);
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    ActionBarStyler.addMenuItems(inflater, menu, true);
    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * The background image's drawables are dropped after the superclass teardown, so the image view
   * holds no bitmaps once the activity is gone.
   */
  @Override
  protected void onDestroy()
  {
    AppLifecycle.destroy(this);
    super.onDestroy();
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }
  
  /**
   * Runs when the activity is reused for a new request. setIntent matters because onStart reads
   * getIntent for TRACK_INDEX, and without it a later restart would use the old index.
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      setIntent(intent);
      Playlist currentPlaylist = Podcast7303_PlaylistManager.getCurrentPlaylist();
      // The current playlist is taken only if the manager has one. A null from the manager keeps
      // the list already shown.
      if (currentPlaylist != null) {
        this.playlist = currentPlaylist;
      }
      int index = intent.getIntExtra("TRACK_INDEX", -1);
      if (index != -1) {
        loadTrack(index);
      }
    }
  }
  
  /**
   * Download, cancel and delete work like the matching context items. Go-to-current-track loads
   * the playlist's current index and shows a toast when there is no current track or no playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case R.id.stop: 
      if (isServiceOnPlaylist()) {
        startService(new Intent("com.mivorio.dev128364.app319852.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }
      break;
    case R.id.preferences: 
      startActivity(new Intent(this, PodcastPreferences.class));
      break;
    case R.id.download: 
      if (this.audioCache != null)
      {
        this.audioCache.download(getCurrentFile(), false, false);
        break;
      }
      Intent downloadIntent = new Intent("com.mivorio.dev128364.app319852.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
      downloadIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", getCurrentFile());
      downloadIntent.putExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", false);
      startService(downloadIntent);
      break;
    case R.id.cancel_download: 
      if (this.audioCache != null) {
        this.audioCache.cancelDownload(getCurrentFile());
      }
      break;
    case R.id.goto_current_track: 
      if (this.playlist != null)
      {
        int index = this.playlist.getCurrentIndex();
        if (index != -1)
        {
          loadTrack(index);
          break;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      break;
    case R.id.rewind: 
      if (isServiceOnPlaylist())
      {
        this.audioService.seekTo(0);
        if ((this.audioCache != null) && (this.playlist != null))
        {
          AudioItem currentItem = this.playlist.getCurrentItem();
          if (currentItem != null) {
            this.audioCache.setProgress(currentItem.getSource(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackPlaying()))
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case R.id.delete: 
      if (this.audioCache != null)
      {
        this.audioCache.deleteItem(getCurrentFile());
        break;
      }
      Intent deleteIntent = new Intent("com.mivorio.dev128364.app319852.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
      deleteIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", getCurrentFile());
      startService(deleteIntent);
      break;
    default: 
      // Unhandled ids go first to the shared action bar handler and then to the superclass. Either
      // one returning true marks the item as handled.
      handled = (ActionBarStyler.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item));
      break;
    }
    return handled;
  }
  
  /**
   * The app-wide session is paused before this activity's own lifecycle hook and before the
   * superclass call.
   */
  @Override
  protected void onPause()
  {
    AppLifecycle.pauseSession();
    AppLifecycle.pause(this);
    super.onPause();
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
  }
  
  /**
   * Runs each time the menu is about to be shown and recomputes visibility from scratch. It
   * therefore corrects items whose state changed while no update method ran.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (this.gotoCurrentTrackItem != null)
    {
      if ((this.playlist != null) && (this.audioService != null))
      {
        boolean onPlaylist = this.playlist.containsFile(this.audioService.getCurrentFile());
        int index = this.playlist.getCurrentIndex();
        // Go-to-current is visible only when the service plays from this playlist and its current
        // index exists and differs from the one displayed.
        this.gotoCurrentTrackItem.setVisible((onPlaylist) && (index != -1) && (index != this.currentTrack));
      }
      else
      {
        this.gotoCurrentTrackItem.setVisible(false);
      }
    }
    if ((downloadsEnabled) && (this.audioCache != null) && (this.playlist != null))
    {
      String file = getCurrentFile();
      AudioItem item = this.playlist.getItem(this.currentTrack);
      boolean downloadable = (item != null) && (item.isDownloadable()) && (!this.audioCache.isCached(file));
      if (this.downloadItem != null) {
        this.downloadItem.setVisible((downloadable) && (canDownload(file)));
      }
      if (this.cancelDownloadItem != null) {
        // This menu shows cancel for both queued and downloading files, while the context menu's
        // cancel entry uses the same test.
        this.cancelDownloadItem.setVisible((downloadable) && (isQueuedOrDownloading(file)));
      }
      if (this.deleteItem != null) {
        this.deleteItem.setVisible((item != null) && (item.isDownloadable()) && (this.audioCache.isCached(getCurrentFile())));
      }
    }
    else
    {
      if (this.downloadItem != null) {
        this.downloadItem.setVisible(false);
      }
      if (this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(false);
      }
      if (this.deleteItem != null) {
        this.deleteItem.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    AppLifecycle.resume(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    return super.onRetainNonConfigurationInstance();
  }
  
  /**
   * The "Track" key written here is the one onCreate reads back, and -1 is saved when nothing is
   * loaded.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    bundle.putInt("Track", this.currentTrack);
  }
  
  /**
   * Attaches the activity to its data and services each time it becomes visible. The playlist and
   * track are chosen first, then both services are bound and the receivers registered.
   * updateSeekBar runs last, once the track is known.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    AppLifecycle.start(this);
    if (this.playlist == null)
    {
      this.playlist = Podcast7303_PlaylistManager.getCurrentPlaylist();
    }
    if (this.playlist != null)
    {
      // A track index already loaded or restored takes priority over the intent's TRACK_INDEX, so
      // returning to the screen keeps the episode the user was viewing.
      if (this.currentTrack != -1)
      {
        loadTrack(this.currentTrack);
      }
      else
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int index = intent.getIntExtra("TRACK_INDEX", -1);
          if (index != -1) {
            loadTrack(index);
          }
        }
      }
    }
    this.playMode = PodcastPreferences.getDefaultPlayMode(this);
    // Binding with the START action and BIND_AUTO_CREATE creates the audio service if needed. The
    // binding flag blocks a second bind until onStop resets it.
    if ((!this.serviceBound) && (!this.serviceBinding))
    {
      this.serviceBinding = true;
      Intent startIntent = new Intent("com.mivorio.dev128364.app319852.audio.action.START", null, getApplicationContext(), AudioService.class);
      startIntent.putExtra("com.mivorio.dev128364.app319852.extra.PLAYER_TYPE", Podcast7303.C_PLAYER_TYPE);
      bindService(startIntent, this.audioConnection, BIND_AUTO_CREATE);
    }
    if ((!this.cacheServiceBound) && (!this.cacheServiceBinding))
    {
      this.cacheServiceBinding = true;
      bindService(new Intent("com.mivorio.dev128364.app319852.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
    }
    // Each receiver field doubles as a registration marker: it is non-null exactly while
    // registered, which keeps this registration and the unregister in onStop paired.
    if (this.audioServiceReceiver == null)
    {
      IntentFilter audioFilter = new IntentFilter("com.mivorio.dev128364.app319852.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.mivorio.dev128364.app319852.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.mivorio.dev128364.app319852.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.mivorio.dev128364.app319852.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.mivorio.dev128364.app319852.broadcast.ERROR");
      audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new EpisodeAudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, audioFilter);
      }
    }
    if (this.fileDownloaderReceiver == null)
    {
      IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev128364.app319852.FileDownloader.broadcast.DOWNLOADED");
      downloaderFilter.addAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.PROGRESS");
      downloaderFilter.addAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.CANCELLED");
      downloaderFilter.addAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.ERROR");
      downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
      if (this.fileDownloaderReceiver != null) {
        registerReceiver(this.fileDownloaderReceiver, downloaderFilter);
      }
    }
    if (this.audioCacheReceiver == null)
    {
      IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev128364.app319852.AudioCache.broadcast.DOWNLOADED");
      cacheFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.STATUS_CHANGE");
      cacheFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.ALREADY_IN_CACHE");
      cacheFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.DELETED");
      cacheFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.CANCELLED");
      cacheFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.ERROR");
      cacheFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.LOADED");
      cacheFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.DOWNLOADING");
      cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioCacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
      if (this.audioCacheReceiver != null) {
        registerReceiver(this.audioCacheReceiver, cacheFilter);
      }
    }
    updateSeekBar();
  }
  
  /**
   * Mirrors onStart: the cache is saved, the services are unbound, the receivers unregistered, and
   * cached views cleared so they are looked up again on the next start.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    // Saving goes through the bound cache when there is one, or otherwise as a SAVE_CACHE intent
    // with the same file name. Either way it runs before the unbind below.
    if (this.audioCache != null)
    {
      this.audioCache.saveCache(CacheServiceConnection.CACHE_FILE);
    }
    else
    {
      Intent saveIntent = new Intent("com.mivorio.dev128364.app319852.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      saveIntent.putExtra("com.mivorio.dev128364.app319852.extra.FILENAME", CacheServiceConnection.CACHE_FILE);
      startService(saveIntent);
    }
    if (this.serviceBound)
    {
      // The flags and references are cleared together, so onStart binds again and no method keeps
      // using a service this activity has released.
      unbindService(this.audioConnection);
      this.serviceBound = false;
      this.serviceBinding = false;
      this.audioService = null;
    }
    if (this.cacheServiceBound)
    {
      unbindService(this.cacheConnection);
      this.cacheServiceBound = false;
      this.cacheServiceBinding = false;
      this.audioCache = null;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.fileDownloaderReceiver != null)
    {
      unregisterReceiver(this.fileDownloaderReceiver);
      this.fileDownloaderReceiver = null;
    }
    if (this.audioCacheReceiver != null)
    {
      unregisterReceiver(this.audioCacheReceiver);
      this.audioCacheReceiver = null;
    }
    // Both view caches are cleared. getSeekBar, updateSeekBar and setStatus then look the views up
    // again when they are next needed.
    this.statusText = null;
    this.seekBar = null;
    AppLifecycle.stop();
  }
}
