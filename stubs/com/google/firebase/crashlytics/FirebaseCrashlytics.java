// Stand-in for Firebase Crashlytics: log messages go to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Writes only to Logcat, not to Crashlytics.
     */
    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }
}
