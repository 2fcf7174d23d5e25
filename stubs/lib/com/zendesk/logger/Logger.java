// Stand-in for the support SDK's logger (not served here): writes to the Android log.
package com.zendesk.logger;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
