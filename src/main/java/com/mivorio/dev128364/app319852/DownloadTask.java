package com.mivorio.dev128364.app319852;

/**
 * The download FileDownloader is running: HttpUtils.saveToFile reports its progress through the
 * downloader and stops once cancelled is set.
 */
final class DownloadTask
{
  final FileDownloader downloader;
  final String uri;
  volatile boolean cancelled;

  DownloadTask(FileDownloader downloader, String uri)
  {
    this.downloader = downloader;
    this.uri = uri;
  }
}
