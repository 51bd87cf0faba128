package com.mivorio.dev128364.app319852;

import android.os.Binder;

/**
 * The binder a local service returns from onBind; a client in this process casts the IBinder it
 * gets in onServiceConnected to LocalBinder and calls getService.
 */
public final class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
