/*
 * Stores byte data as files named by key under the local "cache/" directory. Writers create the
 * directory on demand and overwrite an existing file with the same key. Readers return null when
 * the directory or the file is missing, and loadIfFresh also returns null when the file's
 * modification time is older than the allowed age.
 */
package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;
import java.io.OutputStream;

public final class DiskCache {
  /**
   * Resolved when the class is first used, so Gdx.files must already be set by then.
   */
  private static final FileHandle cacheDir = Gdx.files.local("cache/");

  public static OutputStream openOutput (String key) {
    if (!cacheDir.exists()) cacheDir.mkdirs();
    // Opens in overwrite mode; the caller must close the returned stream.
    return cacheDir.child(key).write(false);
  }

  public static void save (String key, byte[] image) {
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }

    FileHandle file = cacheDir.child(key);
    file.writeBytes(image, false);
  }

  public static byte[] loadIfFresh (String key, long maxAgeSeconds) {
    byte[] data = null;
    
    if (cacheDir.exists()) {
      FileHandle cacheFile = cacheDir.child(key);
      
      // A maximum age of zero or less means the file never expires.
      if (cacheFile.exists() && (maxAgeSeconds <= 0L || System.currentTimeMillis() - cacheFile.lastModified() <= maxAgeSeconds * 1000L)) {
        // The file has not yet expired, read it.
        data = cacheFile.readBytes();
      }
    }

    return data;
  }

  public static InputStream openInput (String key) {
      InputStream in = null;
      
      if (cacheDir.exists()) {
          FileHandle cacheFile = cacheDir.child(key);

          if (cacheFile.exists()) {
              in = cacheFile.read();
          }
      }
      
      return in;
  }
}
