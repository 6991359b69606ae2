/*
 * Gives this theme's package the shared install-check activity, with its behaviour unchanged.
 */
package jp.co.evbelio.android.plus_pastel_macaron;

public class HomeInstallCheckActivity extends jp.co.evbelio.android.plus_theme.HomeInstallCheckActivity {
}
