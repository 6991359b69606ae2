/*
 * Checks the theme's install-referrer receiver end to end. Broadcasts with the store's action go
 * through the manifest, and the outcome is read back from Pref or from the shadow log. With
 * analytics off, the referrer extra is URL-decoded and saved for the launcher screen. With
 * analytics on, it is logged to both analytics tags and nothing is saved.
 */
package jp.co.evbelio.android.plus_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import jp.co.evbelio.android.plushome.lib.v3.util.Pref;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    private static final String ACTION = "com.android.vending.INSTALL_REFERRER";
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        // setPackage limits delivery to this app, and idling then runs the receiver, whose
        // onReceive is queued on the main looper.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStoreReferrerIsDecodedAndSavedForTheLauncher() {
        broadcast(new Intent(ACTION).putExtra("referrer", "utm_source%3Dstore%26utm_campaign%3Dspring"));

        // The stored value is the decoded extra, %3D turned back into = and %26 into &.
        assertEquals("utm_source=store&utm_campaign=spring", Pref.s(app, R.string.key_analytics_install_referrer));
    }

    @Test
    public void noReferrerSavesNothing() {
        broadcast(new Intent(ACTION));

        // Without a referrer extra nothing is written, so the key reads as null.
        assertNull(Pref.s(app, R.string.key_analytics_install_referrer));
    }

    @Test
    public void withAnalyticsOnTheReferrerIsLoggedInsteadOfSaved() {
        Context analyticsOn = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources real = app.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Only analytics_log_event_enable is forced true; every other boolean
                        // still comes from the real resources.
                        return id == R.bool.analytics_log_event_enable || super.getBoolean(id);
                    }
                };
            }
        };

        // onReceive is called directly because a broadcast would deliver the application context,
        // not this wrapper.
        new InstallReferrerReceiver().onReceive(analyticsOn, new Intent(ACTION).putExtra("referrer", "utm_source%3Dstore"));

        assertNull(Pref.s(app, R.string.key_analytics_install_referrer));
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(logged, logged.startsWith("logEvent home_install ") && logged.contains("utm_source=store"));
        // Both loggers must receive the same message text.
        assertEquals(logged, ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }
}
