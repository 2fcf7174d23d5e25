// Stand-in for the app-wide SDK entry point (not served here): holds the application context
// that the other stand-ins read (the package name of built links); no services behind it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    /** The app set by {@link #initializeApp}; before that, one without a context. */
    public static synchronized FirebaseApp getInstance() {
        // Unlike Firebase's getInstance, which throws before initializeApp.
        if (instance == null) instance = new FirebaseApp(null);
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
