/*
 * Launches the app once in a simulated device whose state comes from system properties, and prints
 * what happens instead of asserting. The steps run in a fixed order: install the chosen fake apps,
 * send the referrer broadcast, launch, look at the latest dialog and press OK if asked, then print
 * the first started intent and whether the activity is finishing. The broadcast is idled before
 * launch, so the saved referrer is already in place when the activity starts.
 */
package jp.co.evbelio.android.plus_theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a launcher does, under Robolectric, and prints what the user then sees. Run by
 * the README's start command. Android's part is set with system properties:
 * -Dinstalled=home,store (the other apps installed), -Dreferrer=TEXT (the store's install-referrer
 * broadcast, URL-encoded, sent first) and -Dpress=ok (the user taps OK on the dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the property, "".split(",") yields a single empty string, so neither "home" nor
        // "store" matches and nothing is installed.
        List<String> installed = Arrays.asList(System.getProperty("installed", "").split(","));
        if (installed.contains("home")) {
            // Every entry of the array is installed here, not just the first.
            for (String entry : app.getResources().getStringArray(R.array.plushome_theme_packages)) {
                install(app, ComponentName.unflattenFromString(entry), new IntentFilter(Intent.ACTION_MAIN));
            }
        }
        if (installed.contains("store")) {
            IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
            market.addCategory(Intent.CATEGORY_DEFAULT);
            market.addDataScheme("market");
            install(app, new ComponentName("store.example", "store.example.Details"), market);
        }
        if (System.getProperty("referrer") != null) {
            // The referrer goes out exactly as given, still URL-encoded; decoding it is the
            // receiver's job.
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", System.getProperty("referrer")));
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launcher.getComponent().flattenToShortString());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was created and already dismissed is not reported.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            Button ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            System.out.println("Button: " + ok.getText());
            // equalsIgnoreCase returns false for a null property, so without -Dpress the dialog is
            // left open.
            if ("ok".equalsIgnoreCase(System.getProperty("press"))) {
                System.out.println("Pressing " + ok.getText());
                ok.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Only the first started intent is printed; toUri(0) writes it out as a single string.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            System.out.println("Opened: " + started.toUri(0));
        }
        System.out.println("Finishing: " + activity.isFinishing());
    }

    private static void install(Application app, ComponentName component, IntentFilter filter) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
