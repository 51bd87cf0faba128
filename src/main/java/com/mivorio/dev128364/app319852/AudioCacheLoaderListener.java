package com.mivorio.dev128364.app319852;

/**
 * Attached by the loader receiver to a map it has just loaded; sends every status change as the
 * receiver's service's STATUS_CHANGE broadcast.
 */
final class AudioCacheLoaderListener implements AudioCacheListener {
    private final AudioCacheLoaderReceiver receiver;

    AudioCacheLoaderListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String uri, ItemStatus status) {
        receiver.service.sendStatusBroadcast(uri, status);
    }
}
