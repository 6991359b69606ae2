/*
 * Looks for a coordinating home app that can open this theme, and sends the user to the market
 * when none can be started. next walks the intents from Coordination.getPlushomeThemeIntents and
 * tries each with Starter.start until one reports success. On success the activity finishes at
 * once. Otherwise an alert dialog is shown. Its OK button builds a referrer string, adds any
 * stored install-referrer utm values, opens the market page for the home package and then
 * finishes.
 */
package jp.co.evbelio.android.plus_theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.List;

import jp.co.evbelio.android.plushome.lib.v3.Coordination;
import jp.co.evbelio.android.plushome.lib.v3.util.Log;
import jp.co.evbelio.android.plushome.lib.v3.util.Pref;
import jp.co.evbelio.android.plushome.lib.v3.util.Starter;

public class HomeInstallCheckActivity extends LoadingActivity {
    public static final String TAG = HomeInstallCheckActivity.class.getName();

    //========================================
    // Overrides
    //========================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG);
        super.onCreate(savedInstanceState);
    }

    /**
     * Overrides a hook declared by LoadingActivity. The intent list holds only intents that
     * Coordination already found available. An empty list leaves started false, so the dialog is
     * shown.
     */
    @Override
    protected void next() {
        Log.d(TAG);
        Context c = getApplicationContext();

        List<Intent> intents = Coordination.getPlushomeThemeIntents(c);
        // Starts false so that an empty list, or a list where every start fails, falls through to
        // the market dialog.
        boolean started = false;
        for (Intent intent : intents) {
            // The first intent that starts wins. Later intents are never tried, so the order of
            // the plushome_theme_packages array sets the priority.
            started = Starter.start(c, intent);
            if (started) {
                break;
            }
        }

        if (started) {
            // Finishing here removes this activity from the back stack, so Back from the home app
            // does not return to it.
            finish();
        } else {
            // Home未インストール時
            showMarketDialog();
        }
    }


    //========================================
    // Private
    //========================================

    // ダイアログ表示
    private void showMarketDialog() {
        // Home未インストール時のダイアログ
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
            .setIcon(R.mipmap.ic_launcher)
            .setMessage(R.string.plushome_is_not_installed)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Context c = getApplicationContext();
                    // The base referrer always ends in this app's package name. Any utm values are
                    // appended after it.
                    String referrer = c.getString(R.string.url_market_referrer) + c.getPackageName();
                    // themeReferrer comes from the same preference key that
                    // InstallReferrerReceiver.save writes. When it is empty, only the base
                    // referrer is sent.
                    String themeReferrer = Pref.s(c, R.string.key_analytics_install_referrer);
                    if (!TextUtils.isEmpty(themeReferrer)) {
                        // For example, a stored "utm_source=a&utm_campaign=b" gives source "a" and
                        // campaign "b" but no medium. Only the source and campaign key/value pairs
                        // are appended, in the fixed order source, campaign, medium.
                        Bundle bundle = InstallReferrerReceiver.createParams(c, themeReferrer);
                        String themeSource = bundle.getString("utm_source");
                        if (!TextUtils.isEmpty(themeSource)) {
                            referrer += c.getString(R.string.url_param_theme_source_key) + themeSource;
                        }
                        String themeCampaign = bundle.getString("utm_campaign");
                        if (!TextUtils.isEmpty(themeCampaign)) {
                            referrer += c.getString(R.string.url_param_theme_campaign_key) + themeCampaign;
                        }
                        String themeMedium = bundle.getString("utm_medium");
                        if (!TextUtils.isEmpty(themeMedium)) {
                            referrer += c.getString(R.string.url_param_theme_medium_key) + themeMedium;
                        }
                    }
                    // finish runs right after the market is opened, so returning from the store
                    // does not show this dialog again.
                    Starter.startMarket(c, c.getString(R.string.plushome_package_name), referrer);
                    finish();
                }
            })
            .create().show();
    }

}
