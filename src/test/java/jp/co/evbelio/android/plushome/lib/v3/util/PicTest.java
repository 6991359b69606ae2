/*
 * Robolectric tests with native graphics rendering that check how Pic decodes, samples, converts,
 * captures and rotates bitmaps. png writes a PNG whose left half is red and right half is blue, so
 * pixel checks show which way an image was scaled, cropped or turned. ImageProvider stands in for
 * a content provider that reports a picked image's file and orientation. Its static fields are set
 * by each test before Robolectric.setupContentProvider registers it under an authority, and those
 * values outlive the test, so every provider test sets rowless itself.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import jp.co.evbelio.android.plus_theme.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A media provider's answer for a picked image: its file and its orientation in degrees, or no row. */
    public static class ImageProvider extends ContentProvider {
        /**
         * File path returned in the DATA column; it is static because setupContentProvider builds
         * the provider instance, so the test can only reach it this way.
         */
        static String path;
        /**
         * When true, query returns the two columns with no row, so no path or orientation can be
         * read from this provider.
         */
        static boolean rowless;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION});
            if (!rowless) {
                // Every query gets this same row whatever its URI, projection or selection, with
                // the orientation given as the string "90".
                cursor.addRow(new Object[] {path, "90"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A PNG file, red on its left half and blue on its right. */
    private File png(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Blue starts at column width / 2, so for width 40 columns 0 to 19 stay red and 20 to 39
        // turn blue; an odd width gives the extra column to the blue side.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        // Files go in the application's cache directory under the prefix "picked".
        File file = File.createTempFile("picked", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact red and blue values survive for the pixel assertions.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void loadSamplesDownByPowersOfTwoWhileBothSidesStayAtLeastTheRequest() throws IOException {
        // The resource comes back as 240x160, both sides at least the requested 100.
        Bitmap wallpaper = Pic.load(app.getResources(), R.drawable.wallpaper_1, 100, 100);
        assertEquals(240, wallpaper.getWidth());
        assertEquals(160, wallpaper.getHeight());

        String path = png(400, 200).getPath();
        // For the 400x200 file and a 100x100 request, a sample of 2 gives 200x100, which still
        // meets both sides; a sample of 4 would give 100x50, too short, so the width is 200.
        assertEquals(200, Pic.load(path, 100, 100).getWidth());
        // A 100x50 request lets the sample reach 4, giving exactly 100x50.
        assertEquals(100, Pic.load(path, 100, 50).getWidth());
        // A width of 101 is one more than the 100 that a sample of 4 would give, so the sample
        // stays at 2 and the width is 200.
        assertEquals(200, Pic.load(path, 101, 50).getWidth());
        // A request larger than the image keeps the full 400 width; the image is never scaled up.
        assertEquals(400, Pic.load(path, 800, 800).getWidth());
        // A path with no file gives null rather than an exception.
        assertNull(Pic.load(path + ".missing", 100, 100));
    }

    @Test
    public void drawablesBecomeBitmaps() {
        Bitmap source = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        Drawable bitmapDrawable = new BitmapDrawable(app.getResources(), source);
        // A BitmapDrawable gives back its own Bitmap instance, not a copy.
        assertSame(source, Pic.bitmap(bitmapDrawable));
        // With a size given, the 8-pixel-wide source comes back 16 wide.
        assertEquals(16, Pic.bitmap(bitmapDrawable, 16, 2).getWidth());

        Drawable color = new ColorDrawable(Color.GREEN);
        // A ColorDrawable has no bitmap of its own, so the one-argument form gives null.
        assertNull(Pic.bitmap(color));
        // With a size, the drawable is painted onto a new 3x5 bitmap.
        Bitmap painted = Pic.bitmap(color, 3, 5);
        assertEquals(5, painted.getHeight());
        assertEquals(Color.GREEN, painted.getPixel(1, 1));
        assertEquals(6, Pic.resize(painted, 6, 7).getWidth());
    }

    @Test
    public void screenshotCopiesTheViewAndLeavesItAsItWas() {
        View view = new View(app);
        view.setBackgroundColor(Color.MAGENTA);
        view.setVisibility(View.INVISIBLE);
        // Laying out at 30x20 gives the view a size to draw, even though it is invisible.
        view.layout(0, 0, 30, 20);

        Drawable shot = Pic.screenshot(view);

        assertEquals(30, shot.getBounds().width());
        assertEquals(Color.MAGENTA, ((BitmapDrawable) shot).getBitmap().getPixel(15, 10));
        // These two checks show that the view's visibility and drawing-cache flag are the same
        // after the screenshot as before it.
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(view.isDrawingCacheEnabled());
    }

    @Test
    public void pickedImagesAreTurnedByTheirOrientationAndCroppedSquare() throws IOException {
        // 40x20 image: red on the left half, blue on the right.
        File file = png(40, 20);

        // A file URI carries no orientation, so the image is cropped to a 10x10 square with red
        // still on the left and blue on the right.
        Bitmap fromFile = Pic.loadBitmapByUri(app, new Intent().setData(Uri.fromFile(file)), 10);
        assertEquals(10, fromFile.getWidth());
        assertEquals(10, fromFile.getHeight());
        assertEquals(Color.RED, fromFile.getPixel(1, 5));
        assertEquals(Color.BLUE, fromFile.getPixel(8, 5));

        // The content URI's query returns this file and an orientation of 90.
        ImageProvider.path = file.getPath();
        ImageProvider.rowless = false;
        Robolectric.setupContentProvider(ImageProvider.class, "images.test");
        Bitmap fromContent = Pic.loadBitmapByUri(app, new Intent().setData(Uri.parse("content://images.test/1")), 10);
        assertEquals(10, fromContent.getWidth());
        assertEquals(10, fromContent.getHeight());
        // Turned 90 degrees, the red left half lands on top and the blue right half on the bottom,
        // as a clockwise quarter turn does.
        assertEquals(Color.RED, fromContent.getPixel(5, 1));
        assertEquals(Color.BLUE, fromContent.getPixel(5, 8));

        // An intent with no data loads nothing.
        assertNull(Pic.loadBitmapByUri(app, new Intent(), 10));
    }

    @Test
    public void aPickedImageWhoseProviderHasNoRowFallsBackToMediaStore() {
        // With no row from images.test, Pic gets neither the file path nor the orientation from
        // that provider.
        ImageProvider.rowless = true;
        Robolectric.setupContentProvider(ImageProvider.class, "images.test");

        // The host's MediaStore answers with a blank image, which comes back cropped.
        Bitmap picked = Pic.loadBitmapByUri(app, new Intent().setData(Uri.parse("content://images.test/1")), 10);

        // Only the 10-pixel square crop is checked, since the blank image has no colours to
        // compare.
        assertEquals(10, picked.getWidth());
    }

    @Test
    public void aPickedMediaDocumentWithNoRowInTheMediaStoreLoadsNothing() {
        // Registering this provider with the DocumentsContract.PROVIDER_INTERFACE filter lets the
        // framework treat the media documents authority as a documents provider.
        ComponentName documents = new ComponentName("com.android.providers.media", "MediaDocumentsProvider");
        ProviderInfo info = new ProviderInfo();
        info.packageName = documents.getPackageName();
        info.name = documents.getClassName();
        info.authority = "com.android.providers.media.documents";
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addOrUpdateProvider(info);
        packageManager.addIntentFilterForProvider(documents, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        ImageProvider.rowless = true;
        // ImageProvider takes MediaStore's authority here and answers with no row.
        Robolectric.setupContentProvider(ImageProvider.class, MediaStore.AUTHORITY);

        // The document id is "image:5" with the colon percent-encoded; with no MediaStore row for
        // it, the load gives null.
        assertNull(Pic.loadBitmapByUri(app, new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A5")), 10));
    }
}
