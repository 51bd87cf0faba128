/*
 * Shows a podcast's episodes in a list and drives playback, downloads and sharing for them. It
 * talks to a bound audio service and a bound audio cache service, and sends load, save and expand
 * requests to the playlist manager service. Replies come back through four broadcast receivers
 * that are registered in onStart and unregistered in onStop. The playlist is built directly in
 * onCreate when it cannot be expanded; otherwise it is requested from the manager. The playlist,
 * audioService and audioCache fields are shared by almost every method and may be null at any
 * time, so each use checks them first. Context menu entries carry the adapter position as their
 * item id and an action constant as their group id, and onContextItemSelected adds listOffset to
 * map that position back to a playlist index.
 */
package com.mivorio.dev128364.app319852;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast7303
		extends SherlockListActivity
		implements View.OnClickListener {

    /**
     * File name sent to the playlist manager with every load, save and expand request, so all
     * three requests work on the same stored playlist.
     */
    static final String C_PLAYLIST_FILE = "Podcast7303_playlist.json";
    /**
     * Preference key under which saveListPosition stores the name of the playlist's player state.
     */
    static final String C_PREFS_PLAYLIST_STATE_KEY = "playerState";
    /**
     * Preference key under which saveListPosition stores the playlist's current index; that index
     * may be C_NO_CURRENT_TRACK_INDEX.
     */
    static final String C_PREFS_CURRENT_TRACK_KEY = "currentTrack";

    /**
     * Repeat mode used by the repeat toggle in onClick when there is no playlist to read the
     * current mode from, so the first tap then moves to ONE_TRACK.
     */
    static final RepeatMode OFF_MODE = RepeatMode.OFF;

    /**
     * Task created by startPlaylistLoadTask; onStop cancels it with interruption allowed and
     * clears the reference.
     */
    PlaylistLoadTask playlistLoader;
    /**
     * -1 means the title resource has not been looked up yet; onCreate fills it once through
     * ActionBarStyler.findAppTitleId, and the share text and action bar title are built from it.
     */
    int appTitleId = -1;
    /**
     * Static, so every instance of this activity sees the same value; the download entries in the
     * context menu are only offered while it is true.
     */
    private static boolean cacheEnabled = true;
    /**
     * Reloaded from PodcastPreferences on every onStart, so a change made on the preferences
     * screen applies when the user returns.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; any
     * other id falls through to the superclass.
     */
    private static final int DIALOG_DATA_MODE = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * True while the track info dialog is open; onCreate restores it from the saved state and then
     * requests a playlist load with a maximum age of zero.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the track info dialog, captured in onSaveInstanceState and put
     * back by the scroll restorer posted from onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Track whose metadata is being fetched; it must be set before
     * showDialog(DIALOG_GETTING_TRACK_INFO), because onPrepareDialog reads it to choose and start
     * a loader.
     */
    AudioItem trackInfoItem;
    /**
     * Metadata shown in the track info dialog; each value is saved and restored across recreation,
     * and a null or empty value hides its whole section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Inflated once in onCreateDialog; onPrepareDialog fills the dialog's fields through it and
     * onSaveInstanceState reads the scroll offset from it.
     */
    private View trackInfoView;
    Playlist playlist;
    private Toast toast = null;
    /**
     * List scroll state, written by onSaveInstanceState and onRestoreInstanceState, applied once
     * in onResume and then cleared so it is not applied again.
     */
    private Parcelable listState;

    /**
     * The two flags keep bindService from being called twice: binding is set before the call and
     * bound marks a live connection, and onStop clears both after unbinding.
     */
    AudioService audioService;
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;

    /**
     * Same bound/binding pair as the audio service, for the cache service bound in onStart.
     */
    AudioCacheService audioCache;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    /**
     * Static and shared by all instances; onCreate asks it for the action bar navigation list,
     * tagged "list".
     */
    private static NavigationHelper navigationHelper = new NavigationHelper();

    /**
     * The ringtone, notification and alarm context actions only run while their flag is true, and
     * all three start out false.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * When true, onCreateContextMenu adds a share entry for every valid row and the share group in
     * onContextItemSelected acts.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action provider item from the options
     * menu.
     */
    private boolean shareMenuEnabled = false;
    /**
     * Taken from Playlist.isExpandable and carried across recreation; it decides whether onStop
     * saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;

    PlaylistObserver playlistObserver;

    private ImageView backgroundImage;

    /**
     * Found in onStart and cleared in onStop, so it is only non-null between those two calls.
     */
    SeekBar seekBar;
    /**
     * Records a request to show refresh progress that arrived before the options menu existed;
     * onCreateOptionsMenu replays it once refreshItem is set.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Refresh menu item, kept only when needRefreshAction is true; the progress spinner is
     * attached to its action view.
     */
    private MenuItem refreshItem;
    /**
     * When false, onCreateOptionsMenu removes the refresh item, so no progress can be shown in the
     * action bar.
     */
    private boolean needRefreshAction;
    /**
     * When true, the next refreshListAdapter that has both a playlist and the service may start
     * track 0; onCreate resets it to false.
     */
    boolean pendingSync;
    boolean playPending = false;
    /**
     * Display rotation read in onCreate; it keeps -1 if no display is returned.
     */
    private int rotation = -1;

    /**
     * Added to adapter positions to turn them into playlist indices, in list clicks, in context
     * menu creation and in context item handling.
     */
    private int listOffset;
    /**
     * Creates the EpisodeListAdapter on first use and afterwards only swaps in the current
     * playlist and, when bound, the cache. It then restores the scroll position saved by
     * saveListPosition (0, 0 if none was saved) and, if a sync is pending, may start playback.
     */
    final void refreshListAdapter(ListView listView) {
        if(listView != null) {
            if(getListAdapter() == null) {
                setListAdapter(new EpisodeListAdapter(this, playlist, audioCache));
            } else {
                // The only adapter this class ever sets is an EpisodeListAdapter, so the cast
                // holds.
                EpisodeListAdapter adapter = (EpisodeListAdapter)getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                    if(audioCache != null) {
                        adapter.setAudioCache(audioCache);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if(prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Example: saved values 7 and -30 put row 7 first, with its top 30 pixels above
                // the list's top edge.
                getListView().setSelectionFromTop(index, top);
            }
            // Starts track 0 only if the service is idle, or if it is paused on some other
            // playlist; a service that is playing, or paused on this playlist, is left alone. The
            // flag stays set until a playlist and the service are both present.
            if(pendingSync) {
                if(playlist != null && audioService != null) {
                    boolean onThisPlaylist = playlist.matches(audioService.getPlaylist());
                    if(audioService.isIdle() || (audioService.isPaused() && !onThisPlaylist)) {
                        playTrack(0);
                    }
                    pendingSync = false;
                }
            }
        }
    }

    /**
     * Checks in this order: external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream, and either the device has a phone radio or the type is not a
     * ringtone. Each failure shows its own toast; success hands the item, the playlist folder and
     * the type to SetRingtoneService.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        } else if(playlist != null) {
            AudioItem item = null;
            // An out-of-range index leaves item null, which leads to the could-not-get-item toast
            // rather than an exception.
            if(playlist.isValidIndex(itemIndex)) {
                item = playlist.getItem(itemIndex);
            }
            if(item != null) {
                if(item.getTrackType().isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                } else {
                    TelephonyManager telMgr =
                            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                    // A device whose phone type is PHONE_TYPE_NONE may still set notification and
                    // alarm sounds, but for TYPE_RINGTONE it gets the wifi-only message.
                    boolean phone = (telMgr != null &&
                                    telMgr.getPhoneType() !=
                                            TelephonyManager.PHONE_TYPE_NONE);
                    if(phone ||
                            ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev128364.app319852.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev128364.app319852.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev128364.app319852.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings for the error toasts; any other
     * value throws IllegalArgumentException, and the callers here only pass those three.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        String name;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Asks the playlist manager service to load the stored playlist file, passing the largest
     * accepted age in milliseconds. onCreate passes 0 when track info is to be restored, otherwise
     * AlarmManager.INTERVAL_DAY, which is 86,400,000 ms.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.action.LOAD", null,
                this, Podcast7303_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME", C_PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds once with BIND_AUTO_CREATE, so the audio service is created if it is not running; the
     * START action and the player type travel in the bind intent.
     */
    final void bindAudioService() {
        if(!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev128364.app319852.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev128364.app319852.extra.PLAYER_TYPE", C_PLAYER_TYPE);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Final, so the same connection object reaches both bindService and unbindService, which
     * Android requires when unbinding.
     */
    private final ServiceConnection audioConnection = new AudioServiceConnection(this);
    private final ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * Sent as the player type extra both when binding and with the play button's intent.
     */
    static final int C_PLAYER_TYPE = 2;

    /**
     * Last text passed to setTrackTitle; it is saved in the bundle and shown again by onCreate
     * after recreation.
     */
    private String statusText;
    private TextView trackTitleText;

    /**
     * Each call makes a new task and overwrites the previous reference, so onStop can only cancel
     * the most recent one.
     */
    final void startPlaylistLoadTask() {
        playlistLoader = new PlaylistLoadTask(this);
        if(playlistLoader != null) {
            playlistLoader.execute();
        }
    }

    // Returns whether the cached copy of the given track exists on disk.
    final boolean isDownloaded(String uri) {
        // Returns false without touching the file system when the cache is not bound or the URI is
        // null or empty; otherwise it checks for a file at the path the cache gives for that URI.
        return audioCache != null && uri != null && uri.length() > 0
                && new File(audioCache.getFilePath(uri)).exists();
    }

    /**
     * Hands a freshly loaded playlist to the audio service while keeping the service on the track
     * it is playing. If the service holds a playlist that differs from this activity's but matches
     * the new one, the new playlist's current index is set to the service's track and its state is
     * copied. If the service's playlist matches neither, the method returns and the service keeps
     * its own list. When the service has no playlist, the new one is simply set.
     */
    final void synchronizeWithPlaylistService(Playlist newPlaylist) {
        if(audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.refresh();
                if(!servicePlaylist.isEqualTo(playlist)) {
                    if(!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if the item at that index is still the
                    // item the service reports as current; otherwise the track is searched for in
                    // the new playlist, first as an item and then by URI.
                    int serviceTrackIndex = servicePlaylist.getCurrentIndex();
                    if(serviceTrackIndex == C_NO_CURRENT_TRACK_INDEX ||
                            !AudioItem.isSame(servicePlaylist.getItem(serviceTrackIndex),
                                    audioService.getCurrentItem())) {
                        serviceTrackIndex = C_NO_CURRENT_TRACK_INDEX;
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if(currentTrack != null) {
                            // Example: the service is playing the item that was at index 3, and
                            // the new copy gained an episode at the front; indexOf finds it at 4,
                            // so 4 becomes current. If indexOf finds nothing, the URI lookup is
                            // tried.
                            serviceTrackIndex = newPlaylist.indexOf(currentTrack);
                            if(serviceTrackIndex == C_NO_CURRENT_TRACK_INDEX) {
                                serviceTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        }
                    }
                    // An index that was not found stays C_NO_CURRENT_TRACK_INDEX and fails this
                    // check, so the new playlist keeps whatever current index it already had.
                    if(newPlaylist.isValidIndex(serviceTrackIndex)) {
                        newPlaylist.setCurrentIndex(serviceTrackIndex);
                    }
                }
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updateState();
        }
    }

    /**
     * Applies the mode to the service and to the playlist, then writes its enum name under
     * REPEAT_MODE in a named preference file with a synchronous commit. A toast appears only for
     * non-empty text, so the menu path, which passes null, is silent.
     */
    private void setRepeatMode(RepeatMode mode, String text) {
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev128364.app319852.SoundBoardActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(text != null && text.length() > 0) {
            // One Toast is reused, so repeated taps on the repeat box replace the text shown
            // instead of queueing several toasts.
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Chooses share text from three sources in order: what the active service is playing, then the
     * playlist's current track label, then a generic line with the app title.
     */
    private Intent buildShareIntent() {
        String message = "";
        if(audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            // A now-playing text equal to the no_track string is treated as absent. Example: text
            // "Episode 5" and item URI "ep5.mp3" give the listening_to line for "Episode 5", then
            // a space, then "ep5.mp3".
            if(title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if(item != null) {
                if(message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if(playlist != null) {
            if(playlist.getCurrentIndex() != C_NO_CURRENT_TRACK_INDEX) {
                AudioItem item = playlist.getCurrentItem();
                message = buildTrackLabel(item);
            }
        }
        if(message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarStyler.getAppTitle(this, appTitleId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Stores the text for onSaveInstanceState and looks the view up lazily; playTrack and onStop
     * null the cached view, so the next call finds it again.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if(trackTitleText == null) {
            trackTitleText = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleText != null) {
            trackTitleText.setText(text);
        }
    }
    
    /**
     * If the menu has not been built, refreshItem is null, so the request is only recorded and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if(refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Also clears the pending flag, so a menu built afterwards does not bring back a spinner that
     * was already hidden.
     */
    final void hideRefreshProgress() {
        if(refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }
    
    /**
     * The index is used both as the playlist index and as the adapter position, so the two must
     * line up; the adapter must already be set, because getListAdapter() is dereferenced. Nothing
     * is sent when the adapter has no item there or the service is not bound.
     */
    final void playTrack(final int index) {
        if(playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem trackFile = (AudioItem)getListAdapter().getItem(index);
        if(trackFile != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updateState();
            // The playlist and state are pushed to the service before the play intent so the
            // service plays the track from this activity's list.
            audioService.setUserAction(true);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev128364.app319852.extra.TRACK_INDEX", index);
            if(audioCache != null) {
                int seekPos = audioCache.getProgress(trackFile.getUri());
                // A stored position of zero or more is sent as the seek target; a negative value
                // leaves the SEEK_TO extra out.
                if(seekPos >= 0) {
                    intent.putExtra("com.mivorio.dev128364.app319852.extra.SEEK_TO", seekPos);
                }
            }
            startService(intent);
            trackTitleText = null;
            // If the service is not bound yet, the play intent itself is reused to bind, and the
            // binding flag is raised first so bindAudioService does not bind again.
            if(!audioServiceBound) {
                audioServiceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Publishes the playlist through the manager's static setter first, and then starts the
     * manager service with the SAVE action and the playlist file name.
     */
    final void savePlaylistState() {
        Intent intent = new Intent("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.action.SAVE", null,
                this, Podcast7303_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME", C_PLAYLIST_FILE);
        Podcast7303_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Used by onPrepareDialog to post error notifiers, so they run after dialog preparation has
     * returned rather than inside it.
     */
    private final Handler handler = new Handler();
    /**
     * Both helpers are built with this activity; the ticker is given a ProgressTickHandler and
     * seekUpdater is a Runnable for seek bar updates.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new ProgressTickHandler(this));
    Runnable seekUpdater = new SeekUpdater(this);

    /**
     * Set true when the framework retains an instance across a configuration change and cleared
     * again in the next onPause.
     */
    private boolean configChanging;
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AppLifecycle handles the press before the default behaviour, which finishes the
        // activity.
        AppLifecycle.handleBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Sets up the action bar, click listeners and the context menu, restores track info and menu
     * state from the bundle, and then either requests or builds the playlist. It finishes with the
     * volume stream, banner, startup helper and the display rotation.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The id is looked up only while it is still -1; the action bar title and the share
        // fallback text both use it.
        if(appTitleId == -1) {
            appTitleId = ActionBarStyler.findAppTitleId(this, getClass().getName());
        }
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ActionBarStyler.setupActionBar(ab, false,
                    navigationHelper.getNavigationList(this, "list"));
            ActionBarStyler.setTitle(ab, ActionBarStyler.getAppTitle(this, appTitleId));
        }
        ListView listView = getListView();
        // Without this registration, long presses on rows would not reach onCreateContextMenu.
        registerForContextMenu(listView);
        // Every player control, including the shuffle and repeat indicators, is routed to onClick,
        // which switches on the view id; ids missing from the layout are skipped.
        for(int id : new int[] {R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
            View button = findViewById(id);
            if(button != null) {
                button.setOnClickListener(this);
            }
        }
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean showTrackInfoWhenReady = false;
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A non-null item means a metadata fetch was in progress when the activity was
            // destroyed, so the playlist load below is asked for with a maximum age of zero.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if(trackInfoItem != null) {
                showTrackInfoWhenReady = true;
            }
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Any sync that was pending before recreation is dropped here, before a new load can
        // begin.
        pendingSync = false;
        // A playlist is only requested or built while the manager is neither loading nor saving;
        // otherwise that running operation's broadcast supplies it.
        if(!(Podcast7303_PlaylistManager.isLoading(this) || Podcast7303_PlaylistManager.isSaving(this))) {
            playlistExpandable = Playlist.isExpandable(this);
            if(playlistExpandable) {
                needRefreshAction = true;
                // Example: with the track info dialog open, the load accepts a stored file of any
                // age up to 0 ms; normally a file up to one day old is accepted.
                loadPlaylist(showingTrackInfo || (showTrackInfoWhenReady) ? 0L : AlarmManager.INTERVAL_DAY);
            } else {
                // A playlist that cannot be expanded is built right away from the bundled source,
                // and the list is filled at once without waiting for any broadcast.
                playlist = new PlaylistExpander(this)
                        .setSource("Podcast7303/podcast_playlist_319852_128364_7303")
                        .setContext(Podcast7303.this)
                        .setSortMode(SortMode.MANUAL)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.mivorio.dev128364.app319852.Podcast7303_Episode")
                        .build();
                refreshListAdapter(listView);
            }
        } else {
            // On first creation while the manager is busy, expandability is worked out here; after
            // recreation the saved values are kept. The spinner is shown only if the busy
            // operation is an expansion.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            if(Podcast7303_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AppLifecycle.addBanner(this, (LinearLayout)findViewById(R.id.contentLayout), BannerPosition.NONE, false);
        StartupHelper.onCreate(this);
        WindowManager wm =
                (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        if(display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Stores the list scroll state, the pending track, dialog visibility, all track info strings,
     * the menu flags and the status text. The scroll offset of the dialog is stored only while it
     * is showing, and onCreate reads 0 when it is absent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if(trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, where it is applied to the list view and then cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The share provider is wired up only when shareMenuEnabled is true; otherwise its item is
     * removed. The refresh item is kept only when needRefreshAction is true, and a spinner
     * requested earlier is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if(shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarStyler.addMenuItems(inflater, menu, true);
        if(needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if(startProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The go-to-current-track item is visible only when the service is on this playlist and the
     * playlist has a current index; without a playlist or service it is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if(item != null) {
            if(playlist != null && audioService != null) {
                boolean onThisPlaylist = playlist.matches(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                item.setVisible(onThisPlaylist && index != C_NO_CURRENT_TRACK_INDEX);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns PlayOrder.SEQUENTIAL, which is assigned before the null check; the playlist and
     * service fallbacks below run only when that value is null.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder;
        playOrder = PlayOrder.SEQUENTIAL;
        if(playOrder == null) {
            if(playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if(audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Items that are handled set the flag. The shuffle items and the repeat items when there is no
     * playlist leave it false, so they go on to ActionBarStyler and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.stop:
                if(audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so that refreshListAdapter can put
                // the list back where it was when the new playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                break;
            case R.id.shuffle_mode_off:
                break;
            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // Opens the episode screen for the current track only when the service is on this
            // playlist and there is a current index; every other case shows the no-current-track
            // toast.
            case R.id.goto_current_track:
                if(playlist != null && audioService != null) {
                    boolean onThisPlaylist = playlist.matches(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if(!onThisPlaylist || index == C_NO_CURRENT_TRACK_INDEX) {
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, Podcast7303_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX",
                                index);
                        Podcast7303_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        // Short-circuit order: handled here, else by ActionBarStyler, else by the superclass.
        return (handled || ActionBarStyler.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
    }

    /**
     * Item ids are adapter positions set in onCreateContextMenu, and -1 marks an item this class
     * did not add, which goes to the superclass. Positions get listOffset added, and the group id
     * picks the action; unknown groups return the superclass result directly.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled;
        int index = item.getItemId();
        if(index == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            handled = true;
            index += listOffset;
            switch(item.getGroupId()) {
                case C_GROUP_RINGTONE:
                    if(ringtoneMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case C_GROUP_NOTIFICATION_SOUND:
                    if(notificationMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case C_GROUP_ALARM_SOUND:
                    if(alarmMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // trackInfoItem must be set before showDialog, because onPrepareDialog reads it to
                // start the metadata loader.
                case C_GROUP_GET_TRACK_INFO:
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if(track != null) {
                            trackInfoItem = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Streaming and playing both go through playTrack; whether the track is streamed
                // or played from cache is not decided here.
                case C_GROUP_STREAM:
                    playTrack(index);
                    break;
                case C_GROUP_PLAY:
                    playTrack(index);
                    break;
                // Pause and stop act only on the row that is this playlist's current track while
                // the service holds this playlist, so a long press on another row cannot stop what
                // is playing.
                case C_GROUP_PAUSE:
                    if(audioService != null && playlist != null) {
                        boolean onThisPlaylist = playlist.matches(audioService.getPlaylist());
                        if(onThisPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.updateState();
                            audioService.setUserAction(true);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;
                case C_GROUP_STOP:
                    if(audioService != null && playlist != null) {
                        boolean onThisPlaylist = playlist.matches(audioService.getPlaylist());
                        if(onThisPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.updateState();
                            audioService.setUserAction(true);
                            startService(new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;
                // On the playing track, the service seeks to 0 and the stored progress is reset;
                // on any other row, only the cache's stored progress is reset. The adapter is
                // refreshed only if something changed, so a row whose service seek could not be
                // paired with a cache reset still redraws.
                case C_GROUP_REWIND:
                    if(audioService != null && playlist != null) {
                        boolean modified;
                        boolean onThisPlaylist = playlist.matches(audioService.getPlaylist());
                        if(onThisPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.updateState();
                            audioService.setUserAction(true);
                            audioService.seekTo(0);
                            if(audioCache != null) {
                                audioCache.setProgress(playlist.getUri(index), 0);
                            }
                            modified = true;
                        } else {
                            if(audioCache != null) {
                                audioCache.setProgress(playlist.getUri(index), 0);
                                modified = true;
                            } else {
                                modified = false;
                            }
                        }
                        if(modified) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if(listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Live streams and items that cannot be downloaded are skipped. With the cache
                // bound, the download is asked for directly with its third argument true;
                // otherwise the cache service is started with the DOWNLOAD action and AUTOPLAY
                // true.
                case C_GROUP_DOWNLOAD_AND_PLAY:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null && audioItem.isDownloadable()) {
                            if(!audioItem.getTrackType().isLiveStream()) {
                                if(audioCache != null) {
                                    audioCache.download(audioItem.getUri(),
                                            false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev128364.app319852.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Same path as download-and-play, but with the third argument false and AUTOPLAY
                // false.
                case C_GROUP_DOWNLOAD:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null && audioItem.isDownloadable()) {
                            if(!audioItem.getTrackType().isLiveStream()) {
                                if(audioCache != null) {
                                    audioCache.download(audioItem.getUri(),
                                            false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev128364.app319852.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Removes the cached copy, either through the bound cache or by starting the cache
                // service with the DELETE action for the item's URI.
                case C_GROUP_DELETE:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            if(audioCache != null) {
                                audioCache.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev128364.app319852.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // There is no service-intent fallback here, so cancelling needs the cache to be
                // bound.
                case C_GROUP_CANCEL_DOWNLOAD:
                    if(playlist != null && audioCache != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            audioCache.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Shares the chosen row's label as plain text; a missing playlist or item gets a
                // toast instead, and no intent is started.
                case C_GROUP_SHARE:
                    if(shareEnabled) {
                        Intent intent = null;
                        if(playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if(audioItem != null) {
                                String message = buildTrackLabel(audioItem);
                                if(message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            ActionBarStyler.getAppTitle(this, appTitleId));
                                }
                                intent =
                                        new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Builds "Title (Album, Artist, Date) URI", leaving out missing parts and their commas, and
     * wraps the result in the listening_to string. Example: title "Ep 1", no album, artist "Host"
     * and a year give "Ep 1 (Host, <abbreviated date>) URI". Without a title only the URI is used;
     * a null item or an empty URI still yields the listening_to string with an empty argument.
     */
    private String buildTrackLabel(AudioItem item) {
        String message = "";
        if(item != null) {
            String title = item.getTitle();
            if(title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if(hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if(hasAlbum) {
                        title += album;
                        if(hasArtist) {
                            title += ", " + artist;
                        }
                        if(hasYear) {
                            // The year text is parsed by DateParser and shown as an abbreviated
                            // date, not as the raw string.
                            title += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if(hasArtist) {
                            title += artist;
                            if(hasYear) {
                                title += ", " + DateUtils.formatDateTime(this,
                                        DateParser.parse(year).getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if(hasYear) {
                                title += DateUtils.formatDateTime(this,
                                        DateParser.parse(year).getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    title += ")";
                }
                // The title is non-empty in this branch, so a single space always separates it
                // from the URI.
                if(title.length() > 0) {
                    title += " ";
                }
                message = title + item.getUri();
            } else {
                String uri = item.getUri();
                if(uri != null && uri.length() > 0) {
                    message = uri;
                }
            }
        }
        return getString(R.string.listening_to, message);
    }

    /**
     * Records the first visible row and the pixel offset of its top (0 when no row is laid out),
     * plus the playlist's player state name and current index, with a synchronous commit.
     * refreshListAdapter reads the two list values back.
     */
    private void saveListPosition() {
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View firstItem = listView.getChildAt(0);
        int top = firstItem == null ? 0 : firstItem.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null) {
                    editor.putString(C_PREFS_PLAYLIST_STATE_KEY,
                                playlist.getPlayerState().name());
                    editor.putInt(C_PREFS_CURRENT_TRACK_KEY,
                                playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Builds the playlist from the bundled source, publishes it through the manager's static
     * setter, and asks the manager to expand it using the track resource arrays and then save it;
     * the spinner is shown while that runs. If the build returns null, a toast is shown and the
     * list is redrawn from the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast7303_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistExpander(this)
                .setSource("Podcast7303/podcast_playlist_319852_128364_7303")
                .setSortMode(SortMode.MANUAL)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.mivorio.dev128364.app319852.Podcast7303_Episode")
                .build();
        if(expandedPlaylist != null) {
            Podcast7303_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast7303_track_files);
            intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast7303_track_titles);
            intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast7303_track_descriptions);
            intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast7303_track_types);
            intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME",
                    C_PLAYLIST_FILE);
            intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshListAdapter(listView);
        }
    }

    /**
     * The framework calls this once per id and then reuses the dialog, so per-show content goes
     * into onPrepareDialog. The track info dialog keeps its inflated view in trackInfoView.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_DATA_MODE:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new GettingTrackInfoCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For the info dialog, each section (artist, album, year, stream, description) is shown with
     * its text or hidden along with its heading and line when the value is null or empty. For the
     * progress dialog, a loader suited to the track type is started and kept in trackInfoTask so
     * onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == DIALOG_TRACK_INFO) {
            if(showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(
                        R.id.title_text);
                if(textView != null) {
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll restore is posted so it runs after the dialog has laid out
                        // its text; scrolling earlier could be limited by a view that has not been
                        // measured.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new TrackInfoScrollRestorer(this, scrollView));
                        }
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = trackInfoItem;
            if(item != null) {
                // Live streams are read from their URI, bundled assets through an asset file
                // descriptor, and anything else as a file path given by the URI.
                if(item.getTrackType().isLiveStream()) {
                    StreamMetadataListener listener =
                            new StreamMetadataListener(this, item);
                    StreamMetadataLoader streamLoader = new StreamMetadataLoader(listener);
                    trackInfoTask = streamLoader;
                    streamLoader.execute(item.getUri());
                } else {
                    TrackMetadataListener listener =
                            new TrackMetadataListener(this, item);
                    if(item.isAsset()) {
                        AssetMetadataLoader assetLoader = new AssetMetadataLoader(listener);
                        trackInfoTask = assetLoader;
                        try {
                            String filename = item.getUri();
                            String path = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3"; a
                            // null or empty folder opens "ep1.mp3" as it is.
                            if(path != null && !"".equals(path)) {
                                path += "/" + filename;
                            } else {
                                path = filename;
                            }
                            assetLoader.execute(getAssets().openFd(path));
                        } catch(IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if(handler != null) {
                                handler.post(new TrackInfoErrorNotifier(this, item));
                            }
                        }
                    } else {
                        FileMetadataLoader fileLoader = new FileMetadataLoader(listener);
                        trackInfoTask = fileLoader;
                        fileLoader.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, a no-info notice is posted instead of starting any loader.
                if(handler != null) {
                    handler.post(new NoTrackInfoNotifier(this));
                }
            }
        }
    }

    /**
     * Play sends the playlist's current index, or 0 when there is no playlist, together with the
     * player type. Previous and next go to the service when it holds this playlist; otherwise they
     * only move this playlist's own position and redraw the list. The repeat box cycles OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
     */
    @Override
    public void onClick(final View view) {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    // The playlist is pushed before the play intent so the service plays from this
                    // list; it may be null here.
                    audioService.setPlaylist(playlist);
                    audioService.updateState();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev128364.app319852.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev128364.app319852.extra.PLAYER_TYPE",
                            C_PLAYER_TYPE);
                    startService(intent);
                }
            } else if(id == R.id.pause) {
                if(audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                if(isServiceOnPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
                    if(playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if(listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.next) {
                if(isServiceOnPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if(playlist != null) {
                        playlist.moveToNext(TrackChangeReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if(listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.indicator_shuffle_box) {
                PlayOrder playOrder = getPlayOrder();
                playOrder = (playOrder == PlayOrder.SHUFFLE) ? PlayOrder.SEQUENTIAL :
                        PlayOrder.SHUFFLE;
            } else if(id == R.id.indicator_repeat_box) {
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : OFF_MODE;
                switch(mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Long-pressed rows get only the entries that fit their state; item ids are adapter positions
     * without the offset, and onContextItemSelected adds it again. When the cache is not bound,
     * only the share entry can be added.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo aMenuInfo =
                (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemIndex = aMenuInfo.position;
        itemIndex += listOffset;
        if(playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if(audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(audioCache != null) {
                // This branch handles downloadable remote tracks that are not cached yet; local
                // files, cached tracks and tracks that cannot be downloaded take the else branch.
                if(audioItem != null &&
                        audioItem.isDownloadable() &&
                        !audioItem.isLocalFile() &&
                        !audioCache.isCached(audioItem.getUri())) {
                    if(cacheEnabled) {
                        boolean canDownload = false;
                        String uri = audioItem.getUri();
                        if(audioCache != null) {
                            ItemStatus status = audioCache.getStatus(uri);
                            // Download is offered unless the track is already queued, downloading,
                            // downloaded or playing; download-and-play is also held back while it
                            // is streaming.
                            canDownload =
                                (status != ItemStatus.QUEUED &&
                                    status != ItemStatus.DOWNLOADING &&
                                    status != ItemStatus.DOWNLOADED &&
                                    status != ItemStatus.PLAYING);
                        }
                        if(canDownload) {
                            boolean streamed = audioCache.getStatus(audioItem.getUri()) == ItemStatus.STREAMING;
                            if(!streamed) {
                                menu.add(C_GROUP_DOWNLOAD_AND_PLAY,
                                        aMenuInfo.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(C_GROUP_DOWNLOAD,
                                    aMenuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean downloading = false;
                    String uri = audioItem.getUri();
                    if(audioCache != null) {
                        downloading = audioCache.getStatus(uri) == ItemStatus.DOWNLOADING;
                    }
                    if(downloading) {
                        menu.add(C_GROUP_CANCEL_DOWNLOAD,
                                aMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    boolean canStream = false;
                    uri = audioItem.getUri();
                    if(audioCache != null) {
                        ItemStatus status = audioCache.getStatus(uri);
                        // Stream is offered unless the track is already streaming, downloading,
                        // downloaded or playing.
                        canStream =
                            (status != ItemStatus.STREAMING &&
                            status != ItemStatus.DOWNLOADING &&
                            status != ItemStatus.DOWNLOADED &&
                            status != ItemStatus.PLAYING);
                    }
                    if(canStream) {
                        menu.add(C_GROUP_STREAM, aMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    boolean onThisPlaylist = false;
                    if(audioService != null) {
                        onThisPlaylist = playlist.matches(audioService.getPlaylist());
                    }
                    // onCurrentTrack can only be true when audioService is non-null, so the
                    // service calls guarded by it cannot meet a null service.
                    boolean onCurrentTrack =
                            (onThisPlaylist && playlist.isCurrentIndex(itemIndex));
                    if(onCurrentTrack && audioService.isPlaying()) {
                        menu.add(C_GROUP_PAUSE, aMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    if(onCurrentTrack &&
                            (audioService.isPlaying() ||
                                audioService.isPaused())) {
                        menu.add(C_GROUP_STOP, aMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        if(audioService != null &&
                                audioService.getPosition() > 0) {
                            menu.add(C_GROUP_REWIND, aMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // A track that is not current offers rewind only when the cache has stored
                        // progress above zero for it.
                        if(audioCache.getProgress(audioItem.getUri()) > 0) {
                            menu.add(C_GROUP_REWIND, aMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean onThisPlaylist = false;
                    if(audioService != null) {
                        onThisPlaylist = playlist.matches(audioService.getPlaylist());
                    }
                    boolean onCurrentTrack =
                            (onThisPlaylist && playlist.isCurrentIndex(itemIndex));
                    // The playlist's player state decides the entries here: play unless the
                    // current track is Playing, pause while Playing or Preparing, and stop unless
                    // Stopped.
                    PlayerState playbackState = playlist.getPlayerState();
                    if(!onCurrentTrack ||
                            (playbackState != PlayerState.Playing)) {
                        menu.add(C_GROUP_PLAY, aMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if(onCurrentTrack) {
                        if(playbackState == PlayerState.Playing || playbackState == PlayerState.Preparing) {
                            menu.add(C_GROUP_PAUSE, aMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        if(playbackState != PlayerState.Stopped) {
                            menu.add(C_GROUP_STOP, aMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        if(audioService != null &&
                                audioService.getPosition() > 0) {
                            menu.add(C_GROUP_REWIND, aMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if(audioCache.getProgress(audioItem.getUri()) > 0) {
                            menu.add(C_GROUP_REWIND, aMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for tracks whose copy is in the cache.
                    if(audioItem != null) {
                        if(audioCache.isCached(audioItem.getUri())) {
                            menu.add(C_GROUP_DELETE, aMenuInfo.position, 0, R.string.audio_context_menu_delete);
                        }
                    }
                }
            }
            if(shareEnabled) {
                menu.add(C_GROUP_SHARE, aMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * True only when the service and playlist both exist and the service's playlist matches this
     * one; previous and next use it to choose between the service and local navigation.
     */
    final boolean isServiceOnPlaylist() {
        return (audioService != null && playlist != null &&
                (playlist.matches(audioService.getPlaylist())));
    }

    /**
     * Looks up the time view once and reuses it; a null lookup leaves the text unchanged.
     */
    final void setCurrentTimeText(String text) {
        if(currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so none is registered twice at the same time.
     */
    TextView currentTimeText;
    private Podcast7303AudioServiceReceiver audioServiceReceiver;
    private Podcast7303AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast7303SetRingtoneReceiver ringtoneReceiver;
    private Podcast7303PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Binds the audio and cache services, then registers receivers for cache, player, ringtone and
     * playlist-manager broadcasts, each filter also requiring CATEGORY_DEFAULT.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppLifecycle.start(this);
        ActionBarStyler.restoreNavigationMode(getSupportActionBar(), ActionBarStyler.getNavigationMode(this));
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        bindAudioService();
        // The cache service is bound with BIND_AUTO_CREATE and guarded by its own bound/binding
        // pair, just as bindAudioService guards the audio service.
        if(!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            bindService(new Intent("com.mivorio.dev128364.app319852.AudioCache.action.START", null,
                    this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if(audioCacheReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev128364.app319852.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast7303AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }
        if(audioServiceReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev128364.app319852.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast7303AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if(ringtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev128364.app319852.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev128364.app319852.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast7303SetRingtoneReceiver(this);
            if(ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if(playlistManagerReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast7303PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then dropped, so later resumes keep the user's
        // current scroll position.
        if(listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        AppLifecycle.resume(this);
    }

    @Override
    protected void onPause() {
        AppLifecycle.pauseSession();
        AppLifecycle.pause(this);
        super.onPause();
        // The list position is saved on every pause so that refreshListAdapter can restore it
        // after the playlist is rebuilt.
        saveListPosition();
        configChanging = false;
    }
    
    @Override
    protected void onStop() {
        // Saves the playlist unless a save is already running, cancels the loader, unbinds both
        // services, detaches the adapter's playlist observer, unregisters every receiver and drops
        // cached views. Everything set up in onStart is released here.
        super.onStop();
        if(playlistExpandable && !Podcast7303_PlaylistManager.isSaving(this)) {
            savePlaylistState();
        }
        if(playlistLoader != null) {
            playlistLoader.cancel(true);
            playlistLoader = null;
        }
        if(audioServiceBound) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        EpisodeListAdapter listAdapter = (EpisodeListAdapter)getListAdapter();
        if(listAdapter != null) {
            listAdapter.setPlaylistObserver(null);
        }
        if(cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }
        if(audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleText = null;
        seekBar = null;
        hideRefreshProgress();
        AppLifecycle.stop();
    }

    @Override
    protected void onDestroy() {
        AppLifecycle.destroy(this);
        super.onDestroy();
        // A running metadata loader is cancelled so it does not report back to a destroyed
        // activity; its pending item and the service reference are cleared too.
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        // The background image's drawables are released so the image view no longer keeps them.
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Only expandable playlists act on restart: an EXPANDED status triggers a fresh expansion and
     * a SAVED status a load accepting up to one day's age; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            AppLifecycle.restart();
            PlaylistStatus status = Podcast7303_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                loadPlaylist(AlarmManager.INTERVAL_DAY);
            }
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
                                   final int itemIndex, final long id) {
        // Opens the episode screen for the row's playlist index, which is the position plus
        // listOffset; negative results are ignored, and the playlist is published first through
        // the manager's static setter.
        int realIndex = itemIndex + listOffset;
        if(realIndex >= 0) {
            Intent intent = new Intent(this, Podcast7303_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", realIndex);
            Podcast7303_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
        }
        super.onListItemClick(l, v, itemIndex, id);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Group ids given to ContextMenu.add and switched on in onContextItemSelected; each value is
     * distinct, so each maps to one action.
     */
    private static final int C_GROUP_RINGTONE = 1;
    private static final int C_GROUP_NOTIFICATION_SOUND = 2;
    private static final int C_GROUP_ALARM_SOUND = 3;
    private static final int C_GROUP_SHARE = 4;
    private static final int C_GROUP_GET_TRACK_INFO = 6;
    private static final int C_GROUP_STREAM = 14;
    private static final int C_GROUP_PLAY = 15;
    private static final int C_GROUP_PAUSE = 16;
    private static final int C_GROUP_STOP = 17;
    private static final int C_GROUP_REWIND = 18;
    private static final int C_GROUP_DELETE = 19;
    private static final int C_GROUP_DOWNLOAD = 12;
    private static final int C_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int C_GROUP_CANCEL_DOWNLOAD = 13;
    /**
     * Index meaning there is no current track; current indices and the results of indexOf and
     * indexOfUri are compared with it.
     */
    private static final int C_NO_CURRENT_TRACK_INDEX = -1;

    /**
     * The metadata loader started by onPrepareDialog; it is cleared when opening an asset fails
     * and cancelled in onDestroy.
     */
    TrackInfoLoader trackInfoTask;
}
