/*
 * Base of this theme's launcher screen. Once the screen is created it calls next, the hook in
 * which a subclass decides where the user goes from here.
 */
package jp.co.evbelio.android.plus_theme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class LoadingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        next();
    }

    protected abstract void next();
}
