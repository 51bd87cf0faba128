package com.mivorio.dev128364.app319852;

/**
 * Attached by AudioCacheService.onCreate to its first map; sends every status change as the
 * service's STATUS_CHANGE broadcast.
 */
final class AudioCacheServiceListener implements AudioCacheListener {
    private final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, ItemStatus status) {
        service.sendStatusBroadcast(uri, status);
    }
}
