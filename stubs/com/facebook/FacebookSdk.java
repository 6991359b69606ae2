/*
 * Stand-in for the Facebook SDK, which needs an app id and its servers (see README): sdkInitialize
 * only notes in the Android log that the SDK was initialized.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize " + context.getPackageName());
    }
}
