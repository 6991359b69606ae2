/*
 * Empty activity with only a tag constant and no behaviour of its own.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.support.v7.app.AppCompatActivity;

public class DummyLauncher extends AppCompatActivity {
    public static final String TAG = DummyLauncher.class.getName();
}
