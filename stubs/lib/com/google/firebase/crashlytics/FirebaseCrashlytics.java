// Stand-in for the crash-reporting SDK (not served here): writes the reported exceptions to the
// log; nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) return;
        // Only logged; Crashlytics would report it as a non-fatal.
        Log.w("FirebaseCrashlytics", "recorded non-fatal exception", throwable);
    }
}
