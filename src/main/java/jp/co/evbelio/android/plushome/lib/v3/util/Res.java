package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * A class for resource handling.
 */
public final class Res {

    // Suppress default constructor for noninstantiability.
    private Res() {
    }

    /**
     * Get the string with the format.
     * @param c The context.
     * @param formatId The resource id of the format string.
     * @param nameIds The resource ids of the names used for formatting.
     * @return The Constructed string.
     */
    @NonNull
    public static String getString(@NonNull Context c, @StringRes int formatId, @NonNull int... nameIds) {

        // Each resource id is resolved to its string before formatting, in the same order as the
        // format arguments.
        String[] names = new String[nameIds.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = c.getString(nameIds[i]);
        }

        return getString(c, formatId, names);
    }

    /**
     * Get the string with the format.
     * @param c The context.
     * @param formatId The resource id of the format string.
     * @param names The names used for formatting.
     * @return The Constructed string.
     */
    @NonNull
    public static String getString(@NonNull Context c, @StringRes int formatId, @NonNull String... names) {

        // The cast spreads the names as separate format arguments instead of passing the array as
        // one argument.
        return c.getString(formatId, (Object[])names);
    }

    public static float getFloat(@NonNull Context c, @StringRes int key) {

        // Throws NumberFormatException if the string resource is not a valid float.
        return Float.parseFloat(c.getString(key));
    }

    /**
     * Get the array of resource ids from the obtained array of resource ids.
     * @param c The context.
     * @param id The resource id of TypedArray.
     * @return The array of resource ids.
     */
    @NonNull
    public static int[] getResourceIdArray(@NonNull Context c, @ArrayRes int id) {

        TypedArray array = c.getResources().obtainTypedArray(id);
        int[] itemResourceIds = new int[array.length()];

        try {
            for (int i = 0; i < itemResourceIds.length; i++) {
                // Entries that are not resource references become 0.
                itemResourceIds[i] = array.getResourceId(i, 0);
            }

        } finally {
            // The typed array is recycled even if reading fails, returning it to the shared pool.
            array.recycle();
        }

        return itemResourceIds;
    }

    @ColorInt
    public static int getColor(@NonNull Resources r, @ColorRes int id) {

        // From Android M the theme-aware overload is used; a null theme matches the older
        // behaviour.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? r.getColor(id, null) : r.getColor(id);
    }
}
