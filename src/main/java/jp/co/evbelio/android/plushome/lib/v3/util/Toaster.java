/*
 * Shows short toasts from either a string resource or plain text. The two varargs overloads first
 * build the text with Res.getString from a resource id plus extra resource ids or strings, then
 * pass it to the plain-text overload.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * トースト表示をするのに使います。
 */
@SuppressWarnings("unused")
public final class Toaster {

    private Toaster() {
    }

    /**
     * Every overload uses Toast.LENGTH_SHORT; none lets the caller choose the duration.
     */
    public static void show(@NonNull Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(@NonNull Context context, @NonNull String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(@NonNull Context context,
                            @StringRes int resId,
                            @StringRes @NonNull int... resIds) {
        show(context, Res.getString(context, resId, resIds));
    }

    public static void show(@NonNull Context context,
                            @StringRes int resId,
                            @NonNull String... texts) {
        show(context, Res.getString(context, resId, texts));
    }

}
