/*
 * Covers the small static helpers in the util package against the theme's own resources, the
 * shadow toast, shadow telephony and the shadow log. Each test takes one helper group and checks
 * returned values for stored, missing, empty and malformed input. Pref values are keyed by a
 * string resource's text. restoreLocale puts back the default Locale, which the localizer test
 * changes for the whole JVM.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import jp.co.evbelio.android.plus_theme.R;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes it, so restoreLocale can
     * put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void prefsAreKeyedByTheStringResourcesTextAndDefaultToResources() {
        // Nothing is stored under app_name's text yet, so the default comes from
        // R.integer.animation_duration_fab, 300 here.
        assertEquals(300, Pref.iWithDefaultId(app, R.string.app_name, R.integer.animation_duration_fab));
        Pref.set(app, R.string.app_name, 7);
        // Storing by resource id and reading by that resource's text hit the same entry.
        assertEquals(7, Pref.i(app, app.getString(R.string.app_name), 0));
        // With nothing stored, the default comes from R.dimen.icon_size_medium, 48 here.
        assertEquals(48, Pref.d(app, R.string.plushome_package_name, R.dimen.icon_size_medium));
        assertFalse(Pref.b(app, R.string.url_market_app, R.bool.analytics_log_event_enable));
        Pref.set(app, R.string.url_market_app, true);
        assertTrue(Pref.b(app, R.string.url_market_app));
        Pref.set(app, "stamp", 5L);
        assertEquals(5L, Pref.l(app, "stamp", 0));

        Pref.set(app, R.string.key_analytics_install_referrer, "42");
        // "42" parses to 42; below, "4x" is not a number, so the value falls back to the resource
        // default of 300.
        assertEquals(42, Pref.sToIWithDefaultId(app, R.string.key_analytics_install_referrer, R.integer.animation_duration_fab));
        Pref.set(app, R.string.key_analytics_install_referrer, "4x");
        assertEquals(300, Pref.sToIWithDefaultId(app, R.string.key_analytics_install_referrer, R.integer.animation_duration_fab));
    }

    @Test
    public void resourcesFormatAndResolve() {
        // The format gets the texts of the two ids, not the ids themselves.
        assertEquals("market://details?id=jp.co.evbelio.android.plushome&referrer=Pastel Macaron",
                Res.getString(app, R.string.url_market_app, R.string.plushome_package_name, R.string.app_name));
        assertArrayEquals(new int[] {0, 0, 0}, Res.getResourceIdArray(app, R.array.icons));
        assertEquals(Color.BLACK, Res.getColor(app.getResources(), android.R.color.black));

        Toaster.show(app, R.string.url_market_web, "a", "b");
        // Toaster formats the resource with plain string arguments and shows the result.
        assertEquals("https://play.google.com/store/apps/details?id=a&referrer=b", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bundlerReadsSavedStateThenArgumentsThenTheDefault() {
        Bundle saved = new Bundle();
        saved.putString("other", "x");
        Bundle arguments = new Bundle();
        arguments.putBoolean("flag", true);
        arguments.putInt("page", 3);

        // Lookup order is saved state, then arguments, then the default; a saved false overrides
        // the arguments' true.
        assertTrue(Bundler.b(saved, arguments, "flag", false));
        assertTrue(Bundler.b(new Bundle(), arguments, "flag", false));
        saved.putBoolean("flag", false);
        assertFalse(Bundler.b(saved, arguments, "flag", true));
        assertEquals(3, Bundler.i(saved, arguments, "page", 0));
        saved.putInt("page", 5);
        assertEquals(5, Bundler.i(saved, arguments, "page", 0));

        arguments.putString("name", "");
        // An empty string counts as missing, so the default comes back and isEmpty is true; a null
        // Intent also gives the default.
        assertEquals("default", Bundler.s(arguments, "name", "default"));
        assertTrue(Bundler.isEmpty(arguments, "name"));
        assertFalse(Bundler.isEmpty(arguments, "page"));
        assertEquals("default", Bundler.s((Intent) null, "name", "default"));
    }

    @Test
    public void compositeKeysJoinAndSplitPaddingShortOnesAndKeepingLongOnes() {
        // join separates with "/" and writes null as "null"; split pads with "" up to the count,
        // keeps parts beyond it, and turns null into empty parts.
        assertEquals("a/1/null", CompositeKey.join("a", 1, null));
        assertArrayEquals(new String[] {"a", "", ""}, CompositeKey.split("a", 3));
        assertArrayEquals(new String[] {"a", "b", "c"}, CompositeKey.split("a/b/c", 2));
        assertArrayEquals(new String[] {"", ""}, CompositeKey.split(null, 2));
        assertNotEquals(CompositeKey.generate(), CompositeKey.generate());
    }

    @Test
    public void localizerReadsTheSimCountryThenTheLocale() {
        Locale.setDefault(Locale.JAPAN);
        // With no SIM country set, the country comes from the default locale in upper case; once a
        // SIM country is set it wins, in lower case.
        assertEquals("ja", Localizer.getLanguageCode());
        assertEquals("ja_jp", Localizer.getLanguageCodeWithCountry());
        assertEquals("JP", Localizer.getCountryCode(app));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("US");
        assertEquals("us", Localizer.getCountryCode(app));
    }

    @Test
    public void sleeperSleepsOnlyWhatIsLeftAfterTheWorkDone() throws InterruptedException {
        long begin = Sleeper.beginNanoTime();
        Thread.sleep(30);

        // Worked example: 30 ms of the 100 ms target are already spent, so at most 70 ms are left;
        // afterwards at least 100 ms have passed, and a 10 ms target already exceeded gives a
        // negative value.
        long left = Sleeper.sleep(100, begin);

        assertTrue(left <= 70);
        assertTrue(Sleeper.processingMilliTime(begin) >= 100);
        assertTrue(Sleeper.sleep(10, begin) < 0);
    }

    @Test
    public void logLinesNameTheTagAndTheWordAndTimings() {
        Log.d("HelpersTest", "word");
        Log.e("HelpersTest", new IOException("bad"));
        long begin = Log.t();
        assertTrue(Log.t("HelpersTest", "work", begin) >= begin);

        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HelpersTest");
        // The debug line is a class and method name, a bracketed number, then the word.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("[\\w$]+\\.[\\w$<>]+\\[-?\\d+\\]N?word"));
        // The error line ends with the exception's toString followed by its message.
        assertTrue(logs.get(1).msg, logs.get(1).msg.endsWith(" java.io.IOException: bad bad"));
        // The timing line names the work and the elapsed time in ms.
        assertTrue(logs.get(2).msg, logs.get(2).msg.matches("time work [\\d.E-]+ ms"));
    }
}
