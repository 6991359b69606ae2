/*
 * Stand-in for Firebase's FirebaseApp, which can't be had here (see README): initializeApp only
 * notes in the Android log that the app was initialized.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";

    public static FirebaseApp initializeApp(Context context) {
        Log.i(TAG, "initializeApp " + context.getPackageName());
        return new FirebaseApp();
    }
}
