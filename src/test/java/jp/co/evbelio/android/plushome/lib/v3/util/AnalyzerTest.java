/*
 * Checks Analyzer, which sends each event to two analytics loggers whose output Robolectric
 * captures under the "FirebaseAnalytics" and "AppEventsLogger" log tags. The tests log through a
 * ContextWrapper, for which Analyzer makes new loggers. One test logs through the Application
 * itself, which holds no loggers while analytics is off. Each test compares the last message of a
 * tag with the expected text.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import jp.co.evbelio.android.plushome.lib.v3.Application;

@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    /** Any context but the Application: Analyzer makes new loggers for it. */
    private final Context activity = new ContextWrapper(app);

    /**
     * Returns the newest message for the tag; it throws if nothing was logged under it.
     */
    private static String last(String tag) {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void eventsReachBothServicesCutAtTheEnd() {
        // Worked example: the name is 37 characters and is cut to 32, the key is 44 and is cut to
        // 40, and the value is 106 and is cut to 100.
        String name = "screen_" + "n".repeat(30);
        String key = "key_" + "k".repeat(40);
        String value = "value_" + "v".repeat(100);
        Bundle params = new Bundle();
        params.putString(key, value);
        params.putString("empty", "");
        params.putInt("number", 5);

        Analyzer.logWithParams(activity, name, params);

        String logged = last("FirebaseAnalytics");
        assertEquals(logged, last("AppEventsLogger"));
        // Only the cut string pair appears; the empty string and the int parameter are left out of
        // the logged bundle.
        assertEquals("logEvent " + name.substring(0, 32) + " Bundle[{"
                + key.substring(0, 40) + "=" + value.substring(0, 100) + "}]", logged);
        // The caller's bundle is untouched and still holds all three entries.
        assertEquals(3, params.size());
    }

    @Test
    public void atMostTwentyFiveParamsAreSent() {
        Bundle params = new Bundle();
        for (int i = 0; i < 30; i++) {
            params.putString("p" + i, "v");
        }

        Analyzer.logWithParams(activity, "many", params);

        // Counts the "p<n>=v" pairs in the message: 30 are put in and 25 must come out, though
        // which 25 is not checked.
        Matcher matcher = Pattern.compile("p\\d+=v").matcher(last("FirebaseAnalytics"));
        int sent = 0;
        while (matcher.find()) {
            sent++;
        }
        assertEquals(25, sent);
    }

    @Test
    public void purchasesAreLoggedInYen() {
        // 1200 reaches both loggers as the double 1200.0, with JPY as the currency.
        Analyzer.logPurchase(activity, 1200);

        String firebase = last("FirebaseAnalytics");
        assertTrue(firebase, firebase.startsWith("logEvent ecommerce_purchase ")
                && firebase.contains("currency=JPY") && firebase.contains("value=1200.0"));
        assertEquals("logPurchase 1200.0 JPY", last("AppEventsLogger"));
    }

    @Test
    public void withAnalyticsOffTheApplicationHoldsNoLoggersAndNothingIsLogged() {
        // With analytics off the Application returns no loggers, so logging through it writes to
        // neither tag.
        assertNull(app.getFirebaseAnalytics());
        assertNull(app.getAppEventsLogger());

        Analyzer.log(app, "off");

        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").isEmpty());
    }
}
