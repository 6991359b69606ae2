/*
 * Stand-in for Firebase Analytics, which can't be had here (see README): each event it is handed
 * is written as one line in the Android log under the tag "FirebaseAnalytics", instead of being sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static final class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }
}
