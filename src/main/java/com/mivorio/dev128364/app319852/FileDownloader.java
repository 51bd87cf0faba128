/*
 * Downloads one URI to a local file for each queued intent, running on the IntentService worker
 * thread, and reports each stage as broadcasts: DOWNLOADING, PROGRESS, DOWNLOADED, ERROR and
 * CANCELLED. onStartCommand runs on the main thread before an intent is queued, so it can act on a
 * CANCEL while an earlier download is still running. The two threads share three fields:
 * cancelled, task and sourceUri. onHandleIntent stores the URI in sourceUri, so a CANCEL can be
 * matched against the download in progress. downloadFile does the transfer, holding a Wi-Fi lock
 * meanwhile, and returns the saved file, or null on failure.
 */
package com.mivorio.dev128364.app319852;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader
  extends IntentService
{
  /**
   * Written on the main thread by onStartCommand and onDestroy and read on the worker thread after
   * downloadFile returns, hence volatile.
   */
  private volatile boolean cancelled;
  DownloadTask task;
  /**
   * URI of the download being handled; onStartCommand compares CANCEL requests against it.
   */
  private volatile String sourceUri;

  public FileDownloader()
  {
    super("FileDownloader");
  }

  /**
   * Returns the target file, including when it already exists and overwrite is false, or null when
   * either argument is null or an IOException occurs. A directory path gets a file name guessed
   * from the URI.
   */
  private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite)
  {
    if ((fromUri == null) || (toPath == null))
      return null;
    File file = new File(toPath);
    if (file.isDirectory())
    {
      String fileName = URLUtil.guessFileName(fromUri, null, null);
      if (fileName == null)
        throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
      file = new File(file, fileName);
    }
    // An existing file is kept unless overwriting was requested
    if ((!overwrite) && (file.exists()))
      return file;
    // The lock is held only for the transfer and released in the finally block on every exit path.
    WifiManager.WifiLock wifiLock = ((WifiManager)getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
    try
    {
      if (wifiLock != null)
      {
        // Not reference counted, so the single release in the finally block frees it however many
        // times it was acquired.
        wifiLock.setReferenceCounted(false);
        try
        {
          // On failure the download continues without the lock; only the stack trace is printed.
          wifiLock.acquire();
        }
        catch (UnsupportedOperationException e)
        {
          e.printStackTrace();
        }
      }
      String absolutePath = file.getAbsolutePath();
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.DOWNLOADING");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", fromUri);
      intent.putExtra("com.mivorio.dev128364.app319852.extra.TO_PATH", absolutePath);
      sendBroadcast(intent);
      // A fresh task per download; onStartCommand and onDestroy set its cancelled field through
      // this shared field.
      this.task = new DownloadTask(this, fromUri);
      // The local copy keeps saveToFile bound to this download's task even if the field is later
      // reassigned.
      DownloadTask currentTask = this.task;
      HttpURLConnection connection = HttpUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
      if (connection != null)
      {
        if ((unacceptableMimeTypes != null) && (HttpUtils.hasContentType(connection, unacceptableMimeTypes)))
        {
          connection.disconnect();
          // FileNotFoundException is an IOException, so this lands in the catch below and is
          // reported as an ERROR broadcast carrying this message.
          throw new FileNotFoundException("Unacceptable content-type.");
        }
        HttpUtils.saveToFile(connection, file, currentTask);
      }
    }
    catch (IOException e)
    {
      // Errors are not rethrown; the caller sees only the null result.
      e.printStackTrace();
      broadcastError(fromUri, e.getMessage());
      return null;
    }
    finally
    {
      if ((wifiLock != null) && (wifiLock.isHeld()))
        wifiLock.release();
    }
    return file;
  }

  private void broadcastCancelled(String fromUri)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.CANCELLED");
    intent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", fromUri);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(intent);
  }

  private void broadcastError(String fromUri, String errorMessage)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev128364.app319852.extra.ERROR_MESSAGE", errorMessage);
    sendBroadcast(intent);
  }

  final void broadcastProgress(String fromUri, long progressBytes, long totalBytes)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.PROGRESS");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev128364.app319852.extra.PROGRESS_BYTES", progressBytes);
    intent.putExtra("com.mivorio.dev128364.app319852.extra.TOTAL_BYTES", totalBytes);
    sendBroadcast(intent);
  }

  @Override
  public void onDestroy()
  {
    // Besides this service's own flag, sets the cancelled field on the current task, if any.
    this.cancelled = true;
    if (this.task != null)
      this.task.cancelled = true;
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A CANCEL was handled in onStartCommand.
    if ("com.mivorio.dev128364.app319852.FileDownloader.action.CANCEL".equals(intent.getAction()))
      return;
    // Kept in a field so that a CANCEL arriving through onStartCommand can be matched against this
    // download.
    this.sourceUri = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
    String toPath = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.TO_PATH");
    String acceptHeader = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.ACCEPT_HEADER");
    ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev128364.app319852.extra.UNACCEPTABLE_MIME_TYPES");
    // Overwrite defaults to true, so an existing file is downloaded again unless the sender passes
    // false.
    boolean overwrite = intent.getBooleanExtra("com.mivorio.dev128364.app319852.extra.OVERWRITE", true);
    if ((this.sourceUri != null) && (toPath != null))
    {
      File file = downloadFile(this.sourceUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
      // Cancellation is checked before the result, so a cancelled download reports CANCELLED even
      // if a file was returned.
      if (this.cancelled)
      {
        broadcastCancelled(this.sourceUri);
      }
      else if (file != null)
      {
        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", false);
        String fromUri = this.sourceUri;
        String absolutePath = file.getAbsolutePath();
        Intent downloadedIntent = new Intent();
        downloadedIntent.setAction("com.mivorio.dev128364.app319852.FileDownloader.broadcast.DOWNLOADED");
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra("com.mivorio.dev128364.app319852.extra.FROM_URI", fromUri);
        downloadedIntent.putExtra("com.mivorio.dev128364.app319852.extra.TO_PATH", absolutePath);
        downloadedIntent.putExtra("com.mivorio.dev128364.app319852.extra.AUTOPLAY", autoplay);
        sendBroadcast(downloadedIntent);
      }
    }
    else
    {
      // The URI may be null here, in which case the ERROR broadcast carries a null FROM_URI.
      broadcastError(this.sourceUri, getString(R.string.error_invalid_parameters));
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ((action != null) && (action.equals("com.mivorio.dev128364.app319852.FileDownloader.action.CANCEL")))
      {
        // An empty string never matches, so it cancels nothing. A URI that differs from the
        // current sourceUri is also ignored.
        String fromUri = intent.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
        // Without a URI every download is cancelled, otherwise only the matching one
        if ((fromUri == null) || ((fromUri.length() > 0) && (fromUri.equals(this.sourceUri))))
        {
          // Read by the worker thread once downloadFile returns, so onHandleIntent then reports
          // the cancellation.
          this.cancelled = true;
          if (this.task != null)
            this.task.cancelled = true;
          broadcastCancelled(this.sourceUri);
          // Stopping the service leads to onDestroy, which sets the same flags again.
          stopSelf();
        }
      }
    }
    // Every intent, CANCEL included, is still queued for onHandleIntent, which passes over a CANCEL.
    return super.onStartCommand(intent, flags, startId);
  }
}
