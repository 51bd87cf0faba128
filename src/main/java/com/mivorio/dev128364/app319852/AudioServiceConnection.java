package com.mivorio.dev128364.app319852;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A podcast screen's binding to AudioService: on connect the screen takes the service, sets its
 * bound flag and syncs its playlist with the service; on disconnect it drops them.
 */
final class AudioServiceConnection implements ServiceConnection {

	/** What a screen does with the service. */
	interface Screen {
		/** @param service the bound service, or null once it is gone */
		void setAudioService(AudioService service);
	}

	private final Screen screen;

	AudioServiceConnection(Screen screen) {
		this.screen = screen;
	}

	/** The episode list takes the service, and syncs its playlist once it has one. */
	AudioServiceConnection(final Podcast7303 list) {
		this(new Screen() {
			@Override
			public void setAudioService(AudioService service) {
				list.audioService = service;
				list.audioServiceBound = service != null;
				if (service != null && list.playlist != null) {
					list.synchronizeWithPlaylistService(list.playlist);
					list.refreshListAdapter(list.getListView());
				}
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onServiceConnected(ComponentName name, IBinder binder) {
		if (binder instanceof LocalBinder) {
			screen.setAudioService(((LocalBinder<AudioService>) binder).getService());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		screen.setAudioService(null);
	}

	/**
	 * The episode screen: it takes the service and its bound flag, and shows the seek bar, the
	 * buttons and the current track item for the service's state.
	 */
	AudioServiceConnection(final Podcast7303_Episode episode) {
		this(new Screen() {
			@Override
			public void setAudioService(AudioService service) {
				episode.audioService = service;
				episode.serviceBound = service != null;
				if (service != null) {
					episode.updateSeekBar();
					episode.updateGotoItem();
				}
			}
		});
	}
}
