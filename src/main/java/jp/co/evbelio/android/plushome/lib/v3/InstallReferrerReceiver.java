/*
 * Receives the install broadcast's referrer extra and either logs it as an analytics event or
 * stores it for later. onReceive decodes the extra and passes it through editReferrer, which
 * subclasses may override. A non-empty result is sent through Analyzer when event logging is
 * enabled, or saved to preferences otherwise. HomeInstallCheckActivity later reads the saved
 * value. createParams is the shared parser that turns the string into a Bundle.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import jp.co.evbelio.android.plushome.lib.v3.util.Analyzer;
import jp.co.evbelio.android.plushome.lib.v3.util.Pref;
import jp.co.evbelio.android.plushome.lib.v3.web.Api;

public abstract class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String EXTRA_REFERRER = "referrer";

    @Override
    public void onReceive(Context c, Intent intent) {
        if (intent != null) {
            // editReferrer receives whatever Api.decode returns. Empty results are dropped after
            // editing.
            String referrer = Api.decode(intent.getStringExtra(EXTRA_REFERRER));
            referrer = editReferrer(c, referrer);
            if (!TextUtils.isEmpty(referrer)) {
                // Exactly one path runs. With logging enabled, nothing is saved to preferences.
                if (c.getResources().getBoolean(R.bool.analytics_log_event_enable)) {
                    track(c, referrer);
                } else {
                    save(c, referrer);
                }
            }
        }
    }

    private void track(@NonNull Context c, @NonNull String referrer) {
        // 解析イベント送信
        Bundle params = createParams(c, referrer);
        Analyzer.logWithParams(c, R.string.analytics_event_home_install, params);
    }

    private void save(@NonNull Context c, @NonNull String referrer) {
        Pref.set(c, R.string.key_analytics_install_referrer, referrer);
    }

    public static Bundle createParams(@NonNull Context c, @NonNull String referrer) {
        Bundle bundle = new Bundle();
        // Splits on "&" and then "=". For "utm_source=a&x&utm_medium=b=c" it stores utm_source "a"
        // and utm_medium "b". "x" is skipped, and text after a second "=" is lost.
        String[] params = referrer.split("&");
        for (String s : params) {
            String[] entry = s.split("=");
            if (entry.length >= 2) {
                // Keys that appear more than once keep the last value.
                bundle.putString(entry[0], entry[1]);
            }
        }
        return bundle;
    }

    @NonNull
    protected String editReferrer(@NonNull Context c, @NonNull String referrer) {
        return referrer;
    }
}
