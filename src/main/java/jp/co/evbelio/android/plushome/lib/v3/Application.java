/*
 * Application subclass that owns the app-wide Firebase Analytics and Facebook event logger. Both
 * exist only when the analytics_log_event_enable resource is true. onCreate tries to create them
 * eagerly. The getters retry creation lazily when an earlier attempt left the field null. Creation
 * failures are logged and yield null, so callers must handle a null return.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.evbelio.android.plushome.lib.v3.util.Log;

public class Application extends android.app.Application {

    @Nullable
    private FirebaseAnalytics mFirebaseAnalytics;
    @Nullable
    private AppEventsLogger mAppEventsLogger;
    /**
     * Read once in onCreate. Every lazy retry checks it, so with logging disabled the getters
     * always return null.
     */
    private boolean mLogEnable;

    @Override
    public void onCreate() {
        super.onCreate();
        mLogEnable = getResources().getBoolean(R.bool.analytics_log_event_enable);
        if (mLogEnable) {
            initializeFirebaseAnalytics();
            initializeFacebookAnalytics();
        }
    }

    @Nullable
    public FirebaseAnalytics getFirebaseAnalytics() {
        // A null field with logging enabled means the earlier creation threw. The getter retries
        // on each call until one succeeds.
        if (mFirebaseAnalytics == null && mLogEnable) {
            initializeFirebaseAnalytics();
        }
        return mFirebaseAnalytics;
    }

    @Nullable
    public AppEventsLogger getAppEventsLogger() {
        if (mAppEventsLogger == null && mLogEnable) {
            initializeFacebookAnalytics();
        }
        return mAppEventsLogger;
    }

    private void initializeFirebaseAnalytics() {
        // The null check keeps repeated calls from replacing an existing instance.
        if (mFirebaseAnalytics == null && mLogEnable) {
            mFirebaseAnalytics = createFirebaseAnalytics(this);
        }
    }

    private void initializeFacebookAnalytics() {
        if (mAppEventsLogger == null && mLogEnable) {
            mAppEventsLogger = createAppEventLogger(this);
        }
    }

    @Nullable
    public static FirebaseAnalytics createFirebaseAnalytics(@NonNull Context c) {
        FirebaseAnalytics instance = null;
        try {
            // FirebaseApp is initialized before getInstance is asked for the analytics instance.
            // Any Throwable, including linkage errors, is logged and null is returned.
            FirebaseApp.initializeApp(c);
            instance = FirebaseAnalytics.getInstance(c);
        } catch (Throwable t) {
            // Errors are logged under the Facebook GraphRequest tag, even on this Firebase path.
            Log.e(GraphRequest.TAG, t);
        }
        return instance;
    }

    @Nullable
    public static AppEventsLogger createAppEventLogger(@NonNull Context c) {
        AppEventsLogger logger = null;
        try {
            // The Facebook SDK is initialized before the logger is created. Failures give null
            // rather than crashing startup.
            FacebookSdk.sdkInitialize(c);
            logger = AppEventsLogger.newLogger(c);
        } catch (Throwable t) {
            Log.e(GraphRequest.TAG, t);
        }
        return logger;
    }
}
