/*
 * Checks, under Robolectric, what the theme's launcher screen does when the home app is installed
 * and when it is not, plus two library helpers that screen relies on. launch resolves the
 * manifest's launcher activity and runs it to the resumed state. install registers an activity and
 * an intent filter in the shadow package manager so intents can resolve to it. Each launch test
 * installs first, then launches, then reads the shadow application's started intents and the
 * latest dialog. The last two tests give Coordination and createParams crafted input directly.
 */
package jp.co.evbelio.android.plus_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.evbelio.android.plushome.lib.v3.Coordination;
import jp.co.evbelio.android.plushome.lib.v3.util.Pref;

@RunWith(RobolectricTestRunner.class)
public class HomeInstallCheckActivityTest {
    /**
     * Robolectric sets up a fresh application for each test, so activities installed and
     * preferences set in one test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's MAIN/LAUNCHER activity, as Android does when the user taps the icon. */
    private Activity launch() throws Exception {
        // getLaunchIntentForPackage picks the MAIN/LAUNCHER activity from the merged manifest, so
        // the test follows whichever class the manifest names instead of naming one itself.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup drives create, start and resume, so whatever the activity decides in onCreate has
        // already happened when this returns.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** Installs another app's activity, as the host would. */
    private ComponentName install(String packageClass, IntentFilter filter) {
        ComponentName component = ComponentName.unflattenFromString(packageClass);
        // Both calls are needed: the activity must exist in the package manager and must carry a
        // filter before an intent with an action resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void homeAppInstalledOpensTheThemeThereAndFinishes() throws Exception {
        // The first entry of plushome_theme_packages is a "package/class" string, so installing
        // just that component is enough for the launcher screen to find the home app.
        String home = app.getResources().getStringArray(R.array.plushome_theme_packages)[0];
        ComponentName component = install(home, new IntentFilter(Intent.ACTION_MAIN));

        Activity activity = launch();

        // getNextStartedActivity returns the oldest startActivity intent not yet read, here the
        // first thing the screen opened.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(component, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // The theme package extra is compared to a fixed id rather than getPackageName, so this
        // test also pins that value.
        assertEquals("jp.co.evbelio.android.plus_pastel_macaron", started.getStringExtra(Coordination.EXTRA_THEME_PACKAGE));
        assertEquals(app.getString(R.string.app_name), started.getStringExtra(Coordination.EXTRA_THEME_TITLE));
        assertTrue(activity.isFinishing());
        // getLatestDialog is null only if no dialog was created during the test, so this path must
        // show none.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeAppMissingOffersTheStoreWithTheStoredReferrer() throws Exception {
        // A VIEW intent with the DEFAULT category and a market: URI resolves to this filter, which
        // gives the store link that the dialog opens somewhere to go.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        install("com.example.store/com.example.store.Details", market);
        // The referrer is stored already decoded, in the same form the receiver saves after a
        // store broadcast.
        Pref.set(app, R.string.key_analytics_install_referrer, "utm_source=a&utm_campaign=b");

        Activity activity = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.plushome_is_not_installed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is up the activity must stay alive; finishing here would take the
        // dialog down with it.
        assertFalse(activity.isFinishing());

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Worked example: the stored "utm_source=a&utm_campaign=b" becomes theme_source=a and
        // theme_campaign=b. These follow utm_source=theme and a utm_campaign holding the theme
        // package, and the whole referrer value is URL-encoded, with = as %3D and & as %26.
        assertEquals("market://details?id=jp.co.evbelio.android.plushome&referrer=utm_source%3Dtheme"
                        + "%26utm_campaign%3Djp.co.evbelio.android.plus_pastel_macaron"
                        + "%26theme_source%3Da%26theme_campaign%3Db",
                started.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coordinationKeepsOnlyTwoPartEntriesThatResolve() {
        install("home.one/home.one.Theme", new IntentFilter(Intent.ACTION_MAIN));
        install("home.two/home.two.Theme", new IntentFilter(Intent.ACTION_MAIN));
        // The first entry has three slash parts, the second is not installed, and the fourth has
        // no slash, so home.two is the only entry expected to survive.
        final String[] entries = {"home.one/home.one.Theme/extra", "not.installed/not.installed.Theme",
                "home.two/home.two.Theme", "home.one"};
        // Overriding getResources on a ContextWrapper swaps this one array while every other
        // lookup still reaches the real resources.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources real = app.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        return id == R.array.plushome_theme_packages ? entries : super.getStringArray(id);
                    }
                };
            }
        };

        List<Intent> intents = Coordination.getPlushomeThemeIntents(context);

        assertEquals(1, intents.size());
        assertEquals(new ComponentName("home.two", "home.two.Theme"), intents.get(0).getComponent());
        // The flags must equal NEW_TASK exactly, so no other flag bit may be set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intents.get(0).getFlags());
    }

    @Test
    public void referrerParamsSkipPairsWithoutValueKeepTheLastRepeatAndDropTextAfterASecondEquals() {
        // Worked example: "x" has no "=" and is skipped, "utm_medium=b=c" keeps only "b", and the
        // second utm_source replaces "a" with "d", which leaves two entries.
        Bundle params = InstallReferrerReceiver.createParams(app, "utm_source=a&x&utm_medium=b=c&utm_source=d");

        assertEquals(2, params.size());
        assertEquals("d", params.getString("utm_source"));
        assertEquals("b", params.getString("utm_medium"));
    }
}
