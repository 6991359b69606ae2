/*
 * Reads and writes entries in the context's default SharedPreferences, addressing each entry
 * either by a raw key or by a string resource whose text serves as the key. Overloads taking an
 * int definition id turn it into a key through getKey, and defaults can be literal values or
 * integer, boolean, dimension or string resources. Each setter builds its edit on a fresh Editor
 * and finishes it through apply.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.BoolRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

/**
 * A class for local data handling.
 */
public final class Pref {

    // Suppress default constructor for noninstantiability.
    private Pref() {
    }

    /**
     * Returns null when the key is absent; the cast selects the String-default overload rather
     * than the one taking a string resource id.
     */
    @Nullable
    public static String s(@NonNull Context c, @StringRes int definitionId) {

        return s(c, definitionId, (String)null);
    }

    /**
     * The default resource string is resolved before the lookup, so its id must be valid even when
     * the key is already stored.
     */
    @Nullable
    public static String s(@NonNull Context c, @StringRes int definitionId, @StringRes int defaultParameterId) {

        return s(c, definitionId, c.getString(defaultParameterId));
    }

    @Nullable
    public static String s(@NonNull Context c, @StringRes int definitionId, @Nullable String defaultValue) {

        return get(c).getString(getKey(c, definitionId), defaultValue);
    }

    @Nullable
    public static String s(@NonNull Context c, @NonNull String key) {

        return get(c).getString(key, null);
    }

    @Nullable
    public static String s(@NonNull Context c, @NonNull String key, @Nullable String defaultValue) {

        return get(c).getString(key, defaultValue);
    }

    /**
     * The lint suppression is there because the Editor is finished inside apply, which lint cannot
     * follow.
     */
    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context c, @StringRes int definitionId, @Nullable String value) {

        apply(get(c).edit().putString(getKey(c, definitionId), value));
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context c, @NonNull String key, @Nullable String value) {

        apply(get(c).edit().putString(key, value));
    }

    public static int i(@NonNull Context c, @StringRes int definitionId) {

        return i(c, definitionId, 0);
    }

    /**
     * This needs a distinct name because i(Context, int, int) already takes a literal default, so
     * an int resource-id default could not be told apart by type.
     */
    public static int iWithDefaultId(@NonNull Context c, @StringRes int definitionId, @IntegerRes int defaultParameterId) {

        return i(c, definitionId, c.getResources().getInteger(defaultParameterId));
    }

    public static int iWithDefaultId(@NonNull Context c, @NonNull String key, @IntegerRes int defaultParameterId) {

        return i(c, key, c.getResources().getInteger(defaultParameterId));
    }

    public static int i(@NonNull Context c, @StringRes int definitionId, int defaultValue) {

        return i(c, getKey(c, definitionId), defaultValue);
    }

    /**
     * SharedPreferences.getInt throws ClassCastException if the key holds a value of another type,
     * such as a string written by set(c, key, String).
     */
    public static int i(@NonNull Context c, @NonNull String key, int defaultValue) {

        return get(c).getInt(key, defaultValue);
    }

    /**
     * The default comes from a dimension resource converted to whole pixels, so a stored value is
     * expected in pixels too; for example 8dp at density 2.0 gives a default of 16.
     */
    public static int d(@NonNull Context c, @StringRes int definitionId, @DimenRes int defaultParameterId) {

        return i(c, definitionId, c.getResources().getDimensionPixelSize(defaultParameterId));
    }

    /**
     * For an integer kept as a string, the stored text is parsed. A missing, empty or unparsable
     * value keeps the resource default: "12" gives 12, "abc" gives the default.
     */
    public static int sToIWithDefaultId(@NonNull Context c, @StringRes int definitionId, @IntegerRes int defaultParameterId) {

        int result = c.getResources().getInteger(defaultParameterId);
        String s = s(c, definitionId);
        if (!TextUtils.isEmpty(s)) {
            try {
                result = Integer.parseInt(s);

            } catch (NumberFormatException e) {
                // Ignore this exception.
            }
        }

        return result;
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context c, @StringRes int definitionId, int value) {

        apply(get(c).edit().putInt(getKey(c, definitionId), value));
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context c, @NonNull String key, int value) {

        apply(get(c).edit().putInt(key, value));
    }

    /**
     * A missing key yields 0L.
     */
    public static long l(@NonNull Context c, @StringRes int definitionId) {

        return l(c, definitionId, 0L);
    }

    public static long l(@NonNull Context c, @StringRes int definitionId, long defaultValue) {

        return get(c).getLong(getKey(c, definitionId), defaultValue);
    }

    public static long l(@NonNull Context c, @NonNull String key, long defaultValue) {

        return get(c).getLong(key, defaultValue);
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context c, @StringRes int definitionId, long value) {

        apply(get(c).edit().putLong(getKey(c, definitionId), value));
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context c, @NonNull String key, long value) {

        apply(get(c).edit().putLong(key, value));
    }

    /**
     * A missing key yields false.
     */
    public static boolean b(@NonNull Context c, @StringRes int definitionId) {

        return b(c, definitionId, false);
    }

    public static boolean b(@NonNull Context c, @StringRes int definitionId, @BoolRes int defaultParameterId) {

        return b(c, definitionId, c.getResources().getBoolean(defaultParameterId));
    }

    public static boolean b(@NonNull Context c, @NonNull String key, @BoolRes int defaultParameterId) {

        return b(c, key, c.getResources().getBoolean(defaultParameterId));
    }

    public static boolean b(@NonNull Context c, @StringRes int definitionId, boolean defaultValue) {

        return b(c, getKey(c, definitionId), defaultValue);
    }

    public static boolean b(@NonNull Context c, @NonNull String key, boolean defaultValue) {

        return get(c).getBoolean(key, defaultValue);
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(@NonNull Context c, @StringRes int definitionId, boolean value) {

        apply(get(c).edit().putBoolean(getKey(c, definitionId), value));
    }

    /**
     * Every method reads and writes this single per-context default file, so int-id and String-key
     * overloads reach the same entries when the resource text equals the key.
     */
    @NonNull
    private static SharedPreferences get(@NonNull Context c) {

        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * The key is the text of the resource, so two ids whose strings are equal address the same
     * entry.
     */
    @NonNull
    private static String getKey(@NonNull Context c, @StringRes int definitionId) {

        return c.getString(definitionId);
    }

    private static void apply(@NonNull SharedPreferences.Editor editor) {

        // From Gingerbread on, apply updates memory at once and writes to disk in the background;
        // on older releases commit writes synchronously, and its result is discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();

        } else {
            editor.commit();
        }
    }
}
