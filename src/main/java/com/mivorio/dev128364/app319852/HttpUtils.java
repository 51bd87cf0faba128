package com.mivorio.dev128364.app319852;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

final class HttpUtils
{
  /**
   * Progress is broadcast after the first block, then every PROGRESS_STEP bytes and at the end.
   */
  private static final long PROGRESS_STEP = 64 * 1024;

  private HttpUtils()
  {
  }

  /**
   * Returns null for a URL that is not http or https. Null header values are not sent.
   */
  static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeout, int readTimeout)
    throws IOException
  {
    URLConnection connection = new URL(url).openConnection();
    if (!(connection instanceof HttpURLConnection))
      return null;
    HttpURLConnection httpConnection = (HttpURLConnection)connection;
    httpConnection.setConnectTimeout(connectTimeout);
    httpConnection.setReadTimeout(readTimeout);
    if (acceptHeader != null)
      httpConnection.setRequestProperty("Accept", acceptHeader);
    if (userAgent != null)
      httpConnection.setRequestProperty("User-Agent", userAgent);
    return httpConnection;
  }

  /**
   * Whether the response's media type, without parameters such as charset, is one of the given
   * types (compared ignoring case).
   */
  static boolean hasContentType(HttpURLConnection connection, Collection<String> contentTypes)
  {
    String contentType = connection.getContentType();
    if (contentType == null)
      return false;
    int end = contentType.indexOf(';');
    if (end >= 0)
      contentType = contentType.substring(0, end);
    contentType = contentType.trim();
    for (String type : contentTypes)
    {
      if (contentType.equalsIgnoreCase(type))
        return true;
    }
    return false;
  }

  /**
   * Copies the response body to the file. A response other than 2xx throws before the file is
   * touched. When the task is cancelled, or the transfer fails, the part written is deleted, so a
   * later download does not take it for a complete file.
   */
  static void saveToFile(HttpURLConnection connection, File file, DownloadTask task)
    throws IOException
  {
    try
    {
      int code = connection.getResponseCode();
      if ((code < 200) || (code > 299))
        throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
      long totalBytes = -1;
      String length = connection.getHeaderField("Content-Length");
      if (length != null)
      {
        try
        {
          totalBytes = Long.parseLong(length.trim());
        }
        catch (NumberFormatException e)
        {
          totalBytes = -1;
        }
      }
      boolean complete = false;
      InputStream in = connection.getInputStream();
      OutputStream out = null;
      try
      {
        out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        long bytes = 0;
        long reported = -1;
        int count;
        while ((!task.cancelled) && ((count = in.read(buffer)) != -1))
        {
          out.write(buffer, 0, count);
          bytes += count;
          if ((reported < 0) || (bytes - reported >= PROGRESS_STEP))
          {
            task.downloader.broadcastProgress(task.uri, bytes, totalBytes);
            reported = bytes;
          }
        }
        complete = !task.cancelled;
        if ((complete) && (bytes != reported))
          task.downloader.broadcastProgress(task.uri, bytes, totalBytes);
      }
      finally
      {
        in.close();
        if (out != null)
          out.close();
        if (!complete)
          file.delete();
      }
    }
    finally
    {
      connection.disconnect();
    }
  }
}
