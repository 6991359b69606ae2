/*
 * Shows an icon grid and returns the tapped icon to the caller as an activity result. Subclasses
 * must call setIconListResourceId before onCreate, because onCreate builds the IconsAdapter from
 * that array id. A tap decodes the icon bitmap through the adapter. The activity then finishes
 * with RESULT_OK and an "icon" extra, or RESULT_CANCELED when decoding failed.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import jp.co.evbelio.android.plushome.lib.v3.util.Log;

public class PacksActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final int VERTICAL_SPACING_SIZE_DENOMINATOR = 3;
    public static final String TAG = PacksActivity.class.getName();

    /**
     * Stays 0 unless setIconListResourceId is called before onCreate.
     */
    @ArrayRes
    private int mIconListResourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iconpack);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The grid is set up only when an action bar exists. Without one, the grid is left empty
        // and unwired.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            GridView gridView = findViewById(R.id.icon_grid);
            gridView.setNumColumns(GridView.AUTO_FIT);
            int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size_medium);
            gridView.setColumnWidth(iconSize);
            gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
            // The vertical gap is a third of the icon size. A 144-pixel icon gives 48 pixels
            // between rows.
            gridView.setVerticalSpacing(iconSize / VERTICAL_SPACING_SIZE_DENOMINATOR);
            gridView.setOnItemClickListener(this);
            IconsAdapter adapter = new IconsAdapter(this, iconSize, mIconListResourceId);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Log.d(TAG);
        Intent intent = new Intent();
        Bitmap icon = null;
        try {
            // getItem decodes a new bitmap here. Decoding errors are logged and leave icon null,
            // which leads to the cancel path.
            icon = (Bitmap) adapter.getAdapter().getItem(position);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        if (icon == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            // The whole bitmap travels in the result intent under the key "icon", so the caller
            // receives it directly.
            intent.putExtra("icon", icon);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    protected void setIconListResourceId(@ArrayRes int id) {
        Log.d(TAG);
        mIconListResourceId = id;
    }
}
