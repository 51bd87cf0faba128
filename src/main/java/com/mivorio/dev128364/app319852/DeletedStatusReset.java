package com.mivorio.dev128364.app319852;

/**
 * Posted by the episode screen when its episode's download is deleted: a while later the status
 * line goes from the deleted text back to the episode's status in the audio cache.
 */
final class DeletedStatusReset implements Runnable {
	private final EpisodeAudioCacheServiceReceiver receiver;

	DeletedStatusReset(EpisodeAudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.episode.updateStatusFor(receiver.episode.getCurrentFile());
	}
}
