package com.mivorio.dev128364.app319852;

import android.os.Environment;

final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * True when external storage is mounted for reading and writing, so episodes can be
     * downloaded to it and deleted from it.
     */
    static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
