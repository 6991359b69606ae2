/*
 * Builds launch intents that let a coordinating home app open this theme.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.android.plushome.lib.v3.util.CompositeKey;
import jp.co.evbelio.android.plushome.lib.v3.util.Starter;

public class Coordination {
    public static final String EXTRA_THEME_PACKAGE = "OPEN_THEME_PACKAGE";
    public static final String EXTRA_THEME_TITLE = "OPEN_THEME_TITLE";

    @NonNull
    public static List<Intent> getPlushomeThemeIntents(@NonNull Context c) {
        List<Intent> intents = new ArrayList<>();
        // Each array entry names a target as a package and class, joined in the form
        // CompositeKey.split expects.
        String[] packageStrings = c.getResources().getStringArray(R.array.plushome_theme_packages);
        for (String packageString : packageStrings) {
            String[] packageClass = CompositeKey.split(packageString, 2);
            // Entries that do not split into exactly two parts are skipped without error.
            if (packageClass.length == 2) {
                // Home設定
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(packageClass[0], packageClass[1]));
                // The extras pass this theme's package and display name, so the target knows which
                // theme to apply.
                intent.putExtra(EXTRA_THEME_PACKAGE, c.getPackageName());
                intent.putExtra(EXTRA_THEME_TITLE, c.getString(R.string.app_name));
                // NEW_TASK is needed because callers start these intents from the application
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only intents Starter.isAvailable accepts are kept, so the list can be empty when
                // no matching app is installed. It is never null.
                if (Starter.isAvailable(c, intent)) {
                    intents.add(intent);
                }
            }
        }
        return intents;
    }
}
