package com.mivorio.dev128364.app319852;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and tells the listener on the main thread whether
 * all of them were deleted.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final CacheFileDeleteListener listener;

    DeleteFileTask(CacheFileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (listener != null) listener.onDeleted(deleted);
    }
}
