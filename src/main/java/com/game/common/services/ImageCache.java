package com.game.common.services;

/**
 * Holds the downloader that ImageLoader uses to fetch images not found on disk.
 */
public final class ImageCache {
   ImageDownloader downloader;

  public ImageCache (ImageDownloader downloader) {
    this.downloader = downloader;
  }
}
