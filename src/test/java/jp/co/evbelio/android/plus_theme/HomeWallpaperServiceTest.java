/*
 * Checks the theme's live wallpaper service and the WallpaperLoader scaling behind it. The first
 * test finds the service through its manifest entry and creates an engine. It then attaches a
 * bitmap-backed surface so that drawn frames can be read back pixel by pixel, and compares two
 * scroll offsets against the engine's own bitmap. The second test runs the loader under two sets
 * of screen qualifiers. NATIVE graphics mode makes Bitmap and Canvas hold and draw real pixels,
 * and both tests depend on that.
 */
package jp.co.evbelio.android.plus_theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import jp.co.evbelio.android.plushome.lib.v3.util.ViewCompat;
import jp.co.evbelio.android.plushome.lib.v3.util.WallpaperLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeWallpaperServiceTest {

    /** The window buffer that the system would attach to the engine: a bitmap the display's size. */
    private static class BitmapSurface extends Surface {
        final Bitmap frame;

        BitmapSurface(Point size) {
            frame = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        }

        /**
         * Every call wraps the same bitmap, so the last frame the engine drew stays in frame for
         * the test to read.
         */
        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(frame);
        }

        /**
         * Nothing is posted because no display is attached; the pixels are already in frame.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    @Test
    public void engineCoversTheDisplayAndPansWithTheLauncherOffset() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Querying SERVICE_INTERFACE within this package finds the wallpaper service the manifest
        // declares; the test takes the first match.
        ServiceInfo info = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0).serviceInfo;
        // The system binds only wallpapers guarded by BIND_WALLPAPER and reads their description
        // from this meta-data entry, so both are checked.
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, info.permission);
        assertEquals(R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
        WallpaperService service = (WallpaperService) Robolectric.buildService(type).create().get();
        Point display = ViewCompat.getSize(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());

        WallpaperService.Engine engine = service.onCreateEngine();

        // mBitmap is read by reflection because it holds the scaled image the engine draws from.
        Bitmap image = ReflectionHelpers.getField(engine, "mBitmap");
        assertTrue(image.getWidth() >= display.x && image.getHeight() >= display.y);
        // Together with the line above, this means the image covers the display in both directions
        // and matches it in at least one, so it is scaled to fill.
        assertTrue(image.getWidth() == display.x || image.getHeight() == display.y);
        int overflow = image.getWidth() - display.x;
        // A positive overflow means the image is wider than the display, which gives horizontal
        // panning room to move.
        assertTrue(overflow > 0);

        BitmapSurface surface = new BitmapSurface(display);
        ((BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface = surface;
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        int y = display.y / 2;
        // With an x offset of 0 the left edge of the image shows; with 1, the image is shifted by
        // the whole overflow.
        engine.onOffsetsChanged(0f, 0f, 0.5f, 0f, 0, 0);
        int[] left = new int[display.x];
        surface.frame.getPixels(left, 0, display.x, 0, y, display.x, 1);
        engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, 0, 0);
        int[] right = new int[display.x];
        surface.frame.getPixels(right, 0, display.x, 0, y, display.x, 1);

        // The last pixels must differ, or the loop below could pass even if nothing had panned.
        assertNotEquals(left[display.x - 1], right[display.x - 1]);
        for (int x = 0; x < display.x; x++) {
            assertEquals(image.getPixel(x, y), left[x]);
            assertEquals(image.getPixel(x + overflow, y), right[x]);
        }

        // Destroying the engine must recycle its bitmap.
        engine.onDestroy();
        assertTrue(image.isRecycled());
    }

    @Test
    public void wallpaperLoaderFillsTheLongSideOnSmallAndLargeScreens() {
        // One small screen and one 720dp-wide screen, so the loader's fill rule is checked at both
        // ends.
        for (String qualifiers : new String[] {"w320dp-h470dp", "sw720dp-w720dp-h1280dp"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            Context app = RuntimeEnvironment.getApplication();
            Point display = ViewCompat.getSize(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
            int longSide = Math.max(display.x, display.y);
            Drawable art = app.getResources().getDrawable(R.drawable.wallpaper_1, null);
            Point size = new Point();

            Bitmap bitmap = WallpaperLoader.load(app, app.getResources(), R.drawable.wallpaper_1, size);

            // The loaded height must equal the display's long side, and the width must keep the
            // drawable's aspect ratio. For example, art of 1080x1920 on a long side of 1280 gives
            // round(1080*1280/1920) = 720.
            assertEquals(qualifiers, longSide, size.y);
            assertEquals(qualifiers, Math.round((float) art.getIntrinsicWidth() * longSide / art.getIntrinsicHeight()), size.x);
            assertEquals(size.x, bitmap.getWidth());
            assertEquals(size.y, bitmap.getHeight());
        }
    }
}
