/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package jp.co.evbelio.android.plus_theme;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.evbelio.android.plus_pastel_macaron.permission.C2D_MESSAGE";
    }
}
