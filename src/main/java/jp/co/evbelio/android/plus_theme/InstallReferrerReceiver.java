/*
 * Gives this theme's package the shared install-referrer receiver, with its behaviour unchanged.
 */
package jp.co.evbelio.android.plus_theme;

public class InstallReferrerReceiver extends jp.co.evbelio.android.plushome.lib.v3.InstallReferrerReceiver {
}
