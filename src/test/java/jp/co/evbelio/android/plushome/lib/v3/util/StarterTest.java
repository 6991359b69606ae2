/*
 * Robolectric tests of Starter's helpers, which build and launch intents for store pages, the
 * browser, settings, uninstalling, the default launcher chooser and share choosers, and which
 * parse intent URIs. A start from the application context is read back through started().
 * Activities built with Robolectric record their own starts, so those tests read the activity's
 * shadow instead. Package manager entries and checkActivities are set partway through a test, so
 * each assertion depends on what has been registered before it.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.evbelio.android.plushome.lib.v3.DummyLauncher;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next activity intent recorded by the shadow application; each call consumes one, so
     * calls must follow the order of the starts.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void marketOpensTheStoreAppOrElseTheWebStore() {
        // No installed app handles the market scheme yet, so Starter falls back to the web store
        // URL, with the referrer appended unchanged, still percent-encoded.
        assertTrue(Starter.startMarket(app, "com.example.app", "utm_source%3Dx"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app&referrer=utm_source%3Dx",
                started().getDataString());

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed because implicit activity resolution only matches filters
        // that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);

        // Now that the store activity resolves market URIs, the market link is used instead, and a
        // null referrer leaves "referrer=" empty.
        assertTrue(Starter.startMarket(app, "com.example.app", null));
        Intent market = started();
        assertEquals("market://details?id=com.example.app&referrer=", market.getDataString());
        // The flags are exactly FLAG_ACTIVITY_NEW_TASK, which a start from the application context
        // needs.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags());
    }

    @Test
    public void settingsBrowserAndUninstallScreens() {
        Starter.startBrowser(app, "https://example.com/");
        assertEquals(Uri.parse("https://example.com/"), started().getData());
        Starter.startAppManage(app, "com.example.app");
        Intent manage = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, manage.getAction());
        // The settings screen is pointed at the app through a package: URI.
        assertEquals("package:com.example.app", manage.getDataString());
        Starter.startAccessibilitySettings(app);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Starter.startUninstall(activity, "com.example.app"));
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
        // With a request code, the delete intent is started for a result from the activity under
        // that code, 7 here.
        Starter.startUninstall(activity, "com.example.app", 7);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals("package:com.example.app", forResult.intent.getDataString());
    }

    @Test
    public void defaultLauncherChooserEnablesTheDummyLauncherOnlyForTheStart() {
        PackageManager pm = app.getPackageManager();
        ComponentName dummy = new ComponentName(app, DummyLauncher.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Before the call, no activity answers the HOME intent.
        assertTrue(pm.queryIntentActivities(home, 0).isEmpty());

        assertTrue(Starter.startDefaultLauncherChooser(activity));

        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        // Afterwards the dummy launcher is disabled and no HOME activity resolves, so it was
        // enabled only while the chooser was started.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(dummy));
        assertTrue(pm.queryIntentActivities(home, 0).isEmpty());
    }

    @Test
    public void startReplacesFlagsOnlyWhenGiven() {
        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(Starter.start(app, intent));
        // Without a flags argument, the intent keeps both flags it was built with.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, started().getFlags());
        assertTrue(Starter.start(app, intent, Intent.FLAG_ACTIVITY_NEW_TASK));
        // A flags argument replaces the intent's flags, dropping CLEAR_TOP rather than adding to
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started().getFlags());
        assertTrue(Starter.start(app, DummyLauncher.class, Intent.FLAG_ACTIVITY_NEW_TASK));
        // The class overload builds an explicit intent for that component.
        assertEquals(new ComponentName(app, DummyLauncher.class), started().getComponent());
    }

    @Test
    public void startForResultWrapsAChooserAndReportsFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");

        assertTrue(Starter.startForResult(activity, share, android.R.string.ok, 3));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The title resource id is turned into its string and put in the chooser's EXTRA_TITLE.
        assertEquals(activity.getString(android.R.string.ok), chooser.getStringExtra(Intent.EXTRA_TITLE));

        // This is switched on only after the chooser check; from here the shadow application
        // refuses intents that no registered activity resolves, and nothing handles a plain-text
        // ACTION_SEND.
        shadowOf(app).checkActivities(true);
        assertFalse(Starter.isAvailable(app, share));
        assertFalse(Starter.startForResult(activity, share, 3));
        // Each helper reports false instead of the call failing.
        assertFalse(Starter.start(app, share));
    }

    @Test
    public void parseIntentGivesNullForNullOrMalformedUris() {
        assertEquals(Intent.ACTION_VIEW, Starter.parseIntent("intent:#Intent;action=android.intent.action.VIEW;end").getAction());
        // Without the closing ";end" the URI is malformed and parseIntent gives null.
        assertNull(Starter.parseIntent("intent:#Intent;action=x"));
        assertNull(Starter.parseIntent(null));
    }
}
