/*
 * Stores the running instance in a static field when created and records once whether the device
 * is a television. In debug builds it installs a logging tree that sends debug, verbose and error
 * messages to Android's Log under the tag "App". The nested Companion gives static-style access to
 * the same values.
 */
package com.quadelix.mediafiles;

import android.content.Context;
import android.util.Log;

import app.billing.DebugFlags;
import base.BaseApplication;
import logging.Logger;

import app.mediainfo.StorageUtils;

public final class App extends BaseApplication {

  /**
   * Set in onCreate and null before that, so getInstance and Companion.getAppContext need onCreate
   * to have run.
   */
  private static App instance;
  private static boolean television;

  public static App getInstance() {
    return instance;
  }

  public static boolean isTelevision() {
    return television;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // The television check is taken once in onCreate. It stays false until onCreate has run.
    television = StorageUtils.INSTANCE.isTelevision();
    if (DebugFlags.INSTANCE.isDebug()) {
      // Only the message and throwable reach Log; the format args passed to each method are not
      // used.
      Logger.plant(new Logger.Tree() {
        @Override
        public void logDebug(String message, Object... args) {
          Log.d("App", message);
        }

        @Override
        public void logVerbose(String message, Object... args) {
          Log.v("App", message);
        }

        @Override
        public void logError(Throwable t, String message, Object... args) {
          Log.e("App", message, t);
        }
      });
    }
  }

  public static final Companion Companion = new Companion();

  public static final class Companion {

    private Companion() {
    }

    public final Context getAppContext() {
      return getInstance().getBaseContext();
    }

    public final boolean isTelevision() {
      return App.isTelevision();
    }
  }
}
