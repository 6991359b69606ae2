/*
 * Icon-pack picker activity that tells the shared picker which icon list to show.
 */
package jp.co.evbelio.android.plus_theme;

import android.os.Bundle;

import jp.co.evbelio.android.plushome.lib.v3.util.Log;

public class PacksActivity extends jp.co.evbelio.android.plushome.lib.v3.PacksActivity {
    public static final String TAG = PacksActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG);
        // Must run before super.onCreate, because the base onCreate builds the icon adapter from
        // this id.
        setIconListResourceId(R.array.icons);
        super.onCreate(savedInstanceState);
    }
}
