package com.mivorio.dev128364.app319852;

/**
 * Finishes AudioCacheService.deleteItem once its DeleteFileTask has run: a deleted file leaves the
 * item uncached and READY and is announced with DELETED; a file that could not be deleted is
 * announced with an ERROR naming it.
 */
final class CacheFileDeleteListener {
    private final AudioCacheService service;
    private final String uri;
    private final String filePath;

    CacheFileDeleteListener(AudioCacheService service, String uri, String filePath) {
        this.service = service;
        this.uri = uri;
        this.filePath = filePath;
    }

    final void onDeleted(boolean deleted) {
        if (deleted) {
            service.setCached(uri, false);
            service.setStatus(uri, ItemStatus.READY);
            service.sendDeletedBroadcast(uri, filePath);
        } else {
            service.sendFileErrorBroadcast(filePath);
        }
    }
}
