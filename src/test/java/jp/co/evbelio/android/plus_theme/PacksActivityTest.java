/*
 * Checks the icon picker that the home app opens for a result. It must be exported, show one grid
 * cell per entry of R.array.icons, and answer a tap by setting its result and finishing. The tests
 * drive the grid directly and read the outcome through ShadowActivity.
 */
package jp.co.evbelio.android.plus_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PacksActivityTest {

    /** Starts the picker for a result by its manifest name, as the home app does. */
    private PacksActivity start() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(),
                "jp.co.evbelio.android.plus_theme.PacksActivity");
        // The picker is started from another app by class name, so the manifest must export it.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        return Robolectric.buildActivity(PacksActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheIconsAndReturnsTheOneTapped() {
        PacksActivity activity = start();
        GridView grid = activity.findViewById(R.id.icon_grid);
        assertEquals(activity.getResources().getStringArray(R.array.icons).length, grid.getAdapter().getCount());

        // Tapping position 1, the second cell, is expected to return R.drawable.icon_2, drawn into
        // a bitmap at the drawable's intrinsic size.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap icon = shadow.getResultIntent().getParcelableExtra("icon");
        Drawable expected = activity.getResources().getDrawable(R.drawable.icon_2, null);
        assertEquals(expected.getIntrinsicWidth(), icon.getWidth());
        assertEquals(expected.getIntrinsicHeight(), icon.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anIconThatCannotBeDecodedCancels() {
        PacksActivity activity = start();
        GridView grid = activity.findViewById(R.id.icon_grid);

        // A position equal to the count is one past the last icon, so there is nothing to decode.
        // The result is canceled and the intent carries no icon.
        activity.onItemClick(grid, null, grid.getAdapter().getCount(), 0);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getParcelableExtra("icon"));
        assertTrue(activity.isFinishing());
    }
}
