/*
 * Launches activities from intents and reports success as a boolean, so launch failures do not
 * escape. Most public helpers build an ACTION_VIEW, ACTION_DELETE, settings or HOME intent and
 * hand it to the central start(Context, Intent, int). That method can overwrite the intent's flags
 * and catches any exception from startActivity. startMarket first asks the package manager through
 * isAvailable whether any activity resolves the store intent, and takes the browser path if none
 * does. Launches that return a result go through startForResult, which can wrap the intent in a
 * chooser.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.List;

import jp.co.evbelio.android.plushome.lib.v3.DummyLauncher;
import jp.co.evbelio.android.plushome.lib.v3.R;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static android.content.pm.PackageManager.DONT_KILL_APP;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

/**
 * アプリの起動処理をするのに使います。
 */
public final class Starter {

    private Starter() {
    }

    /**
     * アプリストアを起動します<br />
     * ストアが起動できなければWebブラウザで開きます。
     *
     * @param context コンテキスト
     * @param packageName 表示するアプリのパッケージ名
     * @param referrer Referrer
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean startMarket(
            @NonNull Context context,
            @NonNull String packageName,
            @Nullable String referrer) {
        Intent intent = createMarket(context, packageName, referrer);
        // When no activity can handle the store link, the web store URL is opened instead,
        // formatted with the referrer, a null one as empty text.
        return isAvailable(context, intent)
                ? start(context, intent, FLAG_ACTIVITY_NEW_TASK)
                : startBrowser(context,
                context.getString(R.string.url_market_web, packageName, referrer == null ? "" : referrer));
    }

    @NonNull
    public static Intent createMarket(
            @NonNull Context context,
            @NonNull String packageName,
            @Nullable String referrer) {
        Resources resources = context.getResources();
        // TextUtils.isEmpty is true for both null and "", so the format resource always gets a
        // non-null referrer argument.
        if (TextUtils.isEmpty(referrer)) {
            referrer = "";
        }
        Uri uri = Uri.parse(resources.getString(R.string.url_market_app,
                packageName,
                referrer));
        // The returned intent has no flags set; startMarket adds FLAG_ACTIVITY_NEW_TASK only when
        // it launches the intent itself.
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Webブラウザを起動します。
     *
     * @param context コンテキスト
     * @param url 表示するURL
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean startBrowser(@NonNull Context context, @NonNull String url) {
        // The browser intent carries only ACTION_VIEW and the parsed URL, so intent resolution
        // picks the app that opens it; FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity
        // context.
        return start(context, createBrowser(url), FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 指定したパッケージを設定アプリから開きます。
     *
     * @param context コンテキスト
     * @param packageName 起動するパッケージ名
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean startAppManage(
            @NonNull Context context,
            @NonNull String packageName) {
        Uri uri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // The flag is added here, and start(Context, Intent) passes -1, so the flags already on
        // the intent are kept rather than overwritten.
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
        return Starter.start(context, intent);
    }

    @NonNull
    private static Intent createBrowser(@NonNull String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * 設定の「ユーザー補助」を開きます。
     *
     * @param context コンテキスト
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean startAccessibilitySettings(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Setting the flag here and then calling the -1 overload leaves exactly
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
        return start(context, intent);
    }

    /**
     * 指定したパッケージのアンインストール画面を開きます。
     *
     * @param context コンテキスト
     * @param packageName アンインストールするパッケージ名
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean startUninstall(
            @NonNull Context context,
            @NonNull String packageName) {
        Uri uri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        return start(context, intent);
    }

    /**
     * 指定したパッケージのアンインストール画面を開きます。
     * <p>
     * 結果は、{@code requestCode}を{@link android.app.Activity#onActivityResult(int, int, Intent)}が返します。
     *
     * @param activity アクティビティ
     * @param packageName アンインストールするパッケージ名
     * @param requestCode 非同期処理の識別値
     */
    @MainThread
    public static void startUninstall(@NonNull Activity activity,
                               @NonNull String packageName,
                               int requestCode) {
        Uri uri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        startForResult(activity, intent, requestCode);
    }

    /**
     * デフォルトランチャーの設定へ切り替えます。
     *
     * @param activity アクティビティ
     * @return 実行に成功すれば{@code true}
     */
    public static boolean startDefaultLauncherChooser(@NonNull Activity activity) {
        // The launch uses the application context, which is why the HOME intent carries
        // FLAG_ACTIVITY_NEW_TASK: starting an activity from a non-Activity context needs that
        // flag.
        Context context = activity.getApplicationContext();
        PackageManager pm = context.getPackageManager();

        // DummyLauncher is enabled only around the HOME launch and is disabled again afterwards,
        // whether or not the launch succeeded; DONT_KILL_APP keeps this app's process running
        // across both state changes.
        ComponentName componentName = new ComponentName(context, DummyLauncher.class);
        pm.setComponentEnabledSetting(componentName,
                COMPONENT_ENABLED_STATE_ENABLED,
                DONT_KILL_APP);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isStart = Starter.start(context, intent);

        pm.setComponentEnabledSetting(componentName,
                COMPONENT_ENABLED_STATE_DISABLED,
                DONT_KILL_APP);
        return isStart;
    }

    /**
     * 指定したクラスの画面を開きます。
     *
     * @param context コンテキスト
     * @param clazz 起動する画面のクラス
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Class<?> clazz) {
        // -1 is the marker for leaving the intent's existing flags untouched; any other value
        // replaces them.
        return start(context, clazz, -1);
    }

    /**
     * フラグ指定付きで指定したクラスの画面を開きます。
     *
     * @param context コンテキスト
     * @param clazz 起動する画面のクラス
     * @param flag フラグ
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Class<?> clazz, int flag) {
        Intent intent = new Intent(context, clazz);
        return start(context, intent, flag);
    }

    /**
     * 指定したインテントの画面を開きます。
     *
     * @param context コンテキスト
     * @param intent インテント
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Intent intent) {
        return start(context, intent, -1);
    }

    /**
     * フラグ指定付きで指定したインテントの画面を開きます。
     *
     * @param context コンテキスト
     * @param intent インテント
     * @param flag フラグ
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Intent intent, int flag) {
        boolean success;
        try {
            // setFlags replaces every flag already on the intent rather than adding to it, and it
            // changes the caller's Intent object; for example, startMarket's call leaves only
            // FLAG_ACTIVITY_NEW_TASK even if the intent had other flags.
            if (flag != -1) {
                intent.setFlags(flag);
            }
            // Any exception from startActivity, such as ActivityNotFoundException when nothing
            // resolves the intent, ends in false instead of propagating.
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    @MainThread
    public static boolean startForResult(
            @NonNull Activity activity,
            @NonNull Intent intent,
            @StringRes int titleResourceId,
            int requestCode) {
        boolean success = false;
        Context context = activity.getApplicationContext();
        // When the application context is null, nothing is launched and false is returned.
        if (context != null) {
            try {
                // A positive title resource wraps the intent in a system chooser titled with that
                // string; 0 or a negative id launches the intent directly. An exception from
                // either launch leaves success false.
                if (titleResourceId > 0) {
                    Intent chooserIntent = Intent.createChooser(intent, context.getString(titleResourceId));
                    activity.startActivityForResult(chooserIntent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
                success = true;
            } catch (Exception ignore) {
            }
        }
        return success;
    }

    /**
     * 結果を返す、指定したインテントの画面を開きます。
     * <p>
     * 結果は、{@code requestCode}を{@link android.app.Activity#onActivityResult(int, int, Intent)}が返します。
     *
     * @param activity アクティビティ
     * @param intent インテント
     * @param requestCode 非同期処理の識別値
     * @return 起動に成功すれば{@code true}
     */
    @MainThread
    public static boolean startForResult(
            @NonNull Activity activity,
            @NonNull Intent intent,
            int requestCode) {
        boolean success;
        try {
            // Passing 0 as the title means this overload never shows a chooser.
            success = startForResult(activity, intent, 0, requestCode);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * 指定したインテントを処理できるアクティビティがシステムに存在するか確認します。
     *
     * @param context コンテキスト
     * @param intent インテント
     * @return 存在すれば{@code true}
     */
    public static boolean isAvailable(
            @NonNull Context context,
            @NonNull Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> apps =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which
        // are the ones an implicit startActivity can reach, so true means a plain launch has a
        // target.
        return (apps.size() > 0);
    }

    /**
     * パースインテントを生成して返すのに失敗したら{@code null}を返します。
     *
     * @param uri パースするURI
     * @return インテント
     */
    @Nullable
    public static Intent parseIntent(@Nullable String uri) {
        Intent intent = null;
        try {
            if (uri != null) {
                // Flags 0 parses the URI with no extra options; a null input and a
                // URISyntaxException both give null.
                intent = Intent.parseUri(uri, 0);
            }
        } catch (URISyntaxException ignored) {
        }
        return intent;
    }

}
