/*
 * Destroys the shared TgStreamReader resource if one exists, then clears the static reference so
 * this thread cannot destroy it a second time.
 */
package com.obrozo.connection;

final class ReaderCleanupThread extends Thread {
 
    @Override
    public final void run() {
      if (TgStreamReader.sharedResource != null) {
        TgStreamReader.sharedResource.destroy();
        TgStreamReader.sharedResource = null;
      }
    }
}
