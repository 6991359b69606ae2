package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class for picture handling.
 */
public final class Pic {

    public static final String TAG = Pic.class.getName();

    private Pic() {
    }

    /**
     * A method to screenshot.
     * @param v The view.
     * @return The drawable.
     */
    @Nullable
    public static Drawable screenshot(@NonNull View v) {

        Drawable drawable = null;

        // The view's drawing-cache settings and visibility are captured first so every exit path
        // can restore them after the forced capture below.
        boolean isDrawingCacheEnabled = v.isDrawingCacheEnabled();
        boolean willNotCacheDrawing = v.willNotCacheDrawing();
        @ColorInt int drawingCacheBackgroundColor = v.getDrawingCacheBackgroundColor();
        int visibility = v.getVisibility();

        // Enables the cache and clears the background color so getDrawingCache renders the view as
        // it stands; visibility 0 is View.VISIBLE, so a hidden view is drawn too.
        setDrawingCacheSettings(v, true, false, 0, 0);
        Bitmap bitmap = v.getDrawingCache();
        if (bitmap == null) {
            setDrawingCacheSettings(
                    v, isDrawingCacheEnabled, willNotCacheDrawing, drawingCacheBackgroundColor, visibility);

        } else {
            // The drawing cache bitmap belongs to the view and is discarded when the cache is
            // disabled, so an independent copy must be taken before the settings are restored.
            bitmap = Bitmap.createBitmap(bitmap);
            if (bitmap == null) {
                setDrawingCacheSettings(
                        v, isDrawingCacheEnabled, willNotCacheDrawing, drawingCacheBackgroundColor, visibility);

            } else {
                // Settings are restored before the drawable is built, so the view is left as it
                // was found on every path, including a null result.
                setDrawingCacheSettings(
                        v, isDrawingCacheEnabled, willNotCacheDrawing, drawingCacheBackgroundColor, visibility);

                drawable = new BitmapDrawable(v.getContext().getResources(), bitmap);
                // Bounds are set to the bitmap's own size so the drawable draws at 1:1 without the
                // caller setting them.
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }

        return drawable;
    }

    @SuppressWarnings("deprecation")
    private static void setDrawingCacheSettings(
            @NonNull View v,
            boolean isDrawingCacheEnabled,
            boolean willNotCacheDrawing,
            @ColorInt int drawingCacheBackgroundColor,
            int visibility) {

        v.setDrawingCacheEnabled(isDrawingCacheEnabled);
        v.setWillNotCacheDrawing(willNotCacheDrawing);
        v.setDrawingCacheBackgroundColor(drawingCacheBackgroundColor);
        v.setVisibility(visibility);
    }

    /**
     * A method to convert the drawable to the bitmap.
     * @param drawable The drawable to which we want to convert.
     * @return The bitmap created from the drawable.
     */
    @Nullable
    public static Bitmap bitmap(@Nullable Drawable drawable) {

        Bitmap bitmap = null;
        if (drawable != null) {
            bitmap = convert(drawable);
            if (bitmap == null) {
                // Result will be null if it doesn't hold a BitmapDrawable.
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Drawables such as color drawables report -1 intrinsic size; with no positive
                // size no bitmap can be created, so null is returned.
                if (width > 0 && height > 0) {
                    bitmap = paste(drawable, width, height);
                }
            }
        }

        return bitmap;
    }

    /**
     * A method to convert the drawable to the bitmap with arbitrary bitmap size.
     * @param drawable The drawable to which we want to convert.
     * @param width The width of the bitmap to be created.
     * @param height The height of the bitmap to be created.
     * @return The bitmap created from the drawable.
     */
    @Nullable
    public static Bitmap bitmap(
            @Nullable Drawable drawable,
            @Size(min = 1) int width,
            @Size(min = 1) int height) {

        Bitmap bitmap = null;
        if (drawable != null && width > 0 && height > 0) {
            Bitmap drawableBitmap = convert(drawable);
            if (drawableBitmap == null) {
                bitmap = paste(drawable, width, height);

            } else {
                // When a bitmap backs the drawable it is scaled directly instead of redrawn, which
                // avoids a canvas pass.
                bitmap = resize(drawableBitmap, width, height);
            }
        }

        return bitmap;
    }

    /**
     * Returns the bitmap held by the drawable itself, not a copy, so callers must not recycle it
     * while the drawable is still in use.
     */
    @Nullable
    private static Bitmap convert(@Nullable Drawable drawable) {

        // Result will be null if it doesn't hold a BitmapDrawable.
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            bitmap = bitmapDrawable.getBitmap();

        } else if (drawable instanceof ScaleDrawable) {
            ScaleDrawable scaleDrawable = (ScaleDrawable)drawable;
            Drawable innerDrawable = scaleDrawable.getDrawable();
            if (innerDrawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)innerDrawable;
                bitmap = bitmapDrawable.getBitmap();
            }
        }

        return bitmap;
    }

    @NonNull
    private static Bitmap paste(@NonNull Drawable drawable, @Size(min = 1) int width, @Size(min = 1) int height) {

        // ARGB_8888 keeps transparency of the drawable; bounds are forced to the target size,
        // which changes the drawable's bounds for later users.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * A method to load bitmap loaded from the resources.
     * @param res resources resource.
     * @param resId The id of the resource where bitmap data resides.
     * @param requestWidth The width of the bitmap to be created.
     * @param requestHeight The height of the bitmap to be created.
     * @return The loaded bitmap.
     */
    @Nullable
    public static Bitmap load(
            @NonNull Resources res,
            @DrawableRes int resId,
            @Size(min = 1) int requestWidth,
            @Size(min = 1) int requestHeight) {

        return load(res, resId, requestWidth, requestHeight, new BitmapFactory.Options());
    }

    /**
     * A method to load bitmap loaded from the resources.
     * @param res resources resource.
     * @param resId The id of the resource where bitmap data resides.
     * @param requestWidth The width of the bitmap to be created.
     * @param requestHeight The height of the bitmap to be created.
     * @param options The options used for decoding the bitmap data.
     * @return The loaded bitmap.
     */
    @Nullable
    public static Bitmap load(
            @NonNull Resources res,
            @DrawableRes int resId,
            @Size(min = 1) int requestWidth,
            @Size(min = 1) int requestHeight,
            @NonNull BitmapFactory.Options options) {

        try {
            // First pass reads only the image dimensions into outWidth and outHeight without
            // allocating pixels; the flag must be cleared before the second pass or no bitmap is
            // returned.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeResource(res, resId, options);

        } catch (OutOfMemoryError error) {

            return null;
        }
    }

    /**
     * A method to load bitmap from resources.
     * @param res resources resource.
     * @param resId The id of the resource where bitmap data resides.
     * @param options The options used for decoding the bitmap data.
     * @return The loaded bitmap.
     */
    @Nullable
    public static Bitmap load(@NonNull Resources res, @DrawableRes int resId, @NonNull BitmapFactory.Options options) {

        try {
            return BitmapFactory.decodeResource(res, resId, options);

        } catch (OutOfMemoryError error) {

            return null;
        }
    }

    /**
     * A method to load bitmap loaded from the file.
     * @param filePath The filePath where bitmap data resides.
     * @param requestWidth The width of the bitmap to be created.
     * @param requestHeight The height of the bitmap to be created.
     * @return The loaded bitmap.
     */
    @Nullable
    public static Bitmap load(
            @NonNull String filePath,
            @Size(min = 1) int requestWidth,
            @Size(min = 1) int requestHeight) {

        return load(filePath, requestWidth, requestHeight, new BitmapFactory.Options());
    }

    /**
     * A method to load bitmap loaded from the file.
     * @param filePath The filePath where bitmap data resides.
     * @param requestWidth The width of the bitmap to be created.
     * @param requestHeight The height of the bitmap to be created.
     * @param options The options used for decoding the bitmap data.
     * @return The loaded bitmap.
     */
    @Nullable
    public static Bitmap load(
            @NonNull String filePath,
            @Size(min = 1) int requestWidth,
            @Size(min = 1) int requestHeight,
            @NonNull BitmapFactory.Options options) {

        File file = new File(filePath);
        // A missing file returns null at once; a file that exists but cannot be decoded also
        // yields null from decodeFile.
        if (!file.exists()) {
            return null;
        }

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns a power of two, at least 1, such that the decoded image is still no smaller than the
     * request on both axes. Example: a 4000x3000 image with a request of 500x500 gives halves
     * 2000x1500; 1500/1=1500, /2=750, /4=375 stops, so the result is 4 and the decode is 1000x750.
     */
    @Size(min = 1)
    private static int calculateInSampleSize(
            @NonNull BitmapFactory.Options options,
            @Size(min = 1) int requestWidth,
            @Size(min = 1) int requestHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If the bounds pass failed, outWidth and outHeight are -1 and the sample size stays 1.
        if (height > requestHeight || width > requestWidth) {

            // Half of the height and width of the source image
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Choose the largest power of 2 that keeps both halved dimensions
            // larger than or equal to the requested height and width.
            while (heightRatio / inSampleSize >= requestHeight &&
                    widthRatio / inSampleSize >= requestWidth) {

                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Resize a original bitmap to a requested widht and height
     * @param original The original bitmap
     * @param requestWidth The requested width
     * @param requestHeight The requested height
     * @return The resized bitmap
     */
    @Nullable
    public static Bitmap resize(
            @NonNull Bitmap original,
            @Size(min = 1) int requestWidth,
            @Size(min = 1) int requestHeight) {

        // Scales to the exact size without keeping the aspect ratio; filtering is on for smoother
        // output.
        return Bitmap.createScaledBitmap(original, requestWidth, requestHeight, true);
    }

    /**
     * The method to create an intent for calling the gallery application.
     * @param aspectSize The aspect size demanded to the gallery application.
     * @return The created intent.
     */
    @NonNull
    public static Intent createGalleryCallIntent(@Size(min = 1) int aspectSize) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The crop and aspect extras are honoured only by gallery apps that support them; others
        // ignore them and return a plain content uri.
        intent.putExtra("crop", "true");

        // For gallery
        intent.putExtra("outputX", aspectSize);
        intent.putExtra("outputY", aspectSize);
        intent.putExtra("aspectX", aspectSize);
        intent.putExtra("aspectY", aspectSize);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);

        return intent;
    }

    /**
     * The method to load the bitmap by using the uri obtained by the intent which is returned
     * from the gallery application.
     * @param c The context.
     * @param intent The intent.
     * @param baseImageSize The size of the original bitmap onto the major axis.
     * @return The bitmap.
     */
    @Nullable
    public static Bitmap loadBitmapByUri(@NonNull Context c, @NonNull Intent intent, @Size(min = 1) int baseImageSize) {

        Log.d(TAG);

        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }

        Bitmap src = null;
        ContentResolver contentResolver = c.getContentResolver();

        String scheme = uri.getScheme();
        if (scheme != null) {
            scheme = scheme.toLowerCase();
        }

        // Before KitKat, or for non-document uris, only file and content schemes are handled; any
        // other scheme yields null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(c, uri)) {

            if (TextUtils.equals(scheme, ContentResolver.SCHEME_FILE)) {
                String path = uri.getPath();
                if (path == null) {
                    return null;
                }
                src = loadRotatedBitmap(path, baseImageSize, baseImageSize);

            } else if (TextUtils.equals(scheme, ContentResolver.SCHEME_CONTENT)) {
                src = loadBitmapByUri(c, uri, baseImageSize, contentResolver);

            } else {
                return null;
            }

        } else {

            String authority = uri.getAuthority();

            if (TextUtils.equals(authority, "com.android.providers.media.documents")) {

                Log.d(TAG);

                // Media document ids have the form type:id, and the id part selects the row in the
                // external images table.
                String documentId = DocumentsContract.getDocumentId(uri);
                String[] split = documentId.split(":");
                if (!isValidDocumentId(split)) {
                    return null;
                }

                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[] { split[1] };
                String[] info;
                try {
                    info = getImageInfo(c, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                } catch (CursorIndexOutOfBoundsException e) {
                    Log.e(TAG, e);
                    return null;
                }
                if (info == null) {
                    return null;
                }
                src = loadRotatedBitmap(info, baseImageSize, baseImageSize);

            } else if (TextUtils.equals(authority, "com.android.externalstorage.documents")) {

                Log.d(TAG);

                String documentId = DocumentsContract.getDocumentId(uri);
                String[] split = documentId.split(":");

                // External storage document ids have the form volume:relative-path; the volume
                // part is ignored and the path is resolved against primary external storage.
                String path = Environment.getExternalStorageDirectory() + "/" + split[1];
                src = loadRotatedBitmap(path, baseImageSize, baseImageSize);

            } else if (TextUtils.equals(authority, "com.google.android.apps.docs.storage")) {

                InputStream is = null;
                FileOutputStream fos = null;
                File cacheFile = null;

                try {
                    System.gc();

                    is = contentResolver.openInputStream(uri);
                    // Drive content has no local path, so it is copied into the cache directory
                    // under its display name and decoded from there to read its Exif orientation.
                    cacheFile = loadCacheFileObjectFromGoogleDriveUri(c, contentResolver, uri);
                    if (is != null && cacheFile != null) {

                        String absolutePath = cacheFile.getPath();
                        fos = new FileOutputStream(cacheFile);
                        boolean isCopied = copyStream(is, fos);

                        if (isCopied) {
                            src = loadRotatedBitmap(absolutePath, baseImageSize, baseImageSize);

                        } else {
                            // Copy failures fall back to querying the content resolver directly.
                            src = loadBitmapByUri(c, uri, baseImageSize, contentResolver);
                        }

                    } else {
                        src = loadBitmapByUri(c, uri, baseImageSize, contentResolver);
                    }

                } catch (IOException e) {
                    Log.e(TAG, e);
                    src = loadBitmapByUri(c, uri, baseImageSize, contentResolver);

                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.e(TAG, e);
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log.e(TAG, e);
                        }
                    }
                    // The cache copy is removed on every path, so it exists only while decoding.
                    if (cacheFile != null && cacheFile.exists()) {
                        boolean isDelete = cacheFile.delete();
                        Log.d(TAG, isDelete);
                    }
                    System.gc();
                }

            } else {

                Log.d(TAG, authority);
                src = loadBitmapByUri(c, uri, baseImageSize, contentResolver);
            }
        }

        // Crops to a square of baseImageSize centered on the image; the recycle option frees the
        // intermediate bitmap. A null src passes through as null.
        return ThumbnailUtils.extractThumbnail(src, baseImageSize, baseImageSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private static boolean isValidDocumentId(String[] split) {

        // Accepts exactly two non-empty parts; "image:" or "image:1:2" are rejected.
        return !(split.length != 2 || TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1]));
    }

    @Nullable
    private static Bitmap loadBitmapByUri(
            @NonNull Context c, @NonNull Uri uri, int baseImageSize, @NonNull ContentResolver contentResolver) {

        Log.d(TAG);

        Bitmap src = null;

        try {
            String[] info = getImageInfo(c, uri, null, null);
            if (info != null) {
                src = loadRotatedBitmap(info, baseImageSize, baseImageSize);
            }

        } catch (IllegalArgumentException | NullPointerException | CursorIndexOutOfBoundsException e) {
            Log.e(TAG, e);

            try {
                src = MediaStore.Images.Media.getBitmap(contentResolver, uri);

            } catch (IOException ioe) {
                // Ignore this exception.
            }
        }

        return src;
    }

    @Nullable
    private static String[] getImageInfo(
            @NonNull Context c,
            @NonNull Uri uri,
            @Nullable String selection,
            @Nullable String[] selectionArgs) {

        Cursor cursor = null;
        String[] info = null;

        try {

            ContentResolver contentResolver = c.getContentResolver();
            String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
            // Columns: index 0 is the file path, index 1 the orientation in degrees as stored by
            // the media provider.
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);

            if (cursor == null) {
                return null;
            }

            // An empty cursor is not checked; reading from it throws and is handled by the
            // callers' catches.
            cursor.moveToFirst();
            int idxData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int idxOrientation = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

            info = new String[] { cursor.getString(idxData), cursor.getString(idxOrientation) };

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Load the bitmap rotated by the orientation held in the image info.
     */
    @Nullable
    private static Bitmap loadRotatedBitmap(@NonNull String[] info, @Size(min = 1) int requestWidth, @Size(min = 1) int requestHeight) {

        int orientation = 0;
        try {
            // A missing or non-numeric orientation is treated as 0 degrees.
            orientation = Integer.parseInt(info[1]);

        } catch (NumberFormatException e) {
            // Ignore this exception.
        }

        Bitmap src = Pic.load(info[0], requestWidth, requestHeight);
        return loadRotatedBitmap(src, orientation);
    }

    /**
     * Load the bitmap rotated by the Exif orientation of the file.
     */
    @Nullable
    private static Bitmap loadRotatedBitmap(@NonNull String filePath, @Size(min = 1) int requestWidth, @Size(min = 1) int requestHeight) {

        Log.d(TAG);

        int orientation = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // Only the four pure rotations are mapped; mirrored orientations and unknown values
            // are treated as 0.
            int attrOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (attrOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
                    break;
            }

        } catch (NumberFormatException e) {
            // ignore this exception.

        } catch (IOException e) {
            // An unreadable file yields null without attempting to decode it.
            return null;
        }

        Bitmap src = Pic.load(filePath, requestWidth, requestHeight);
        return loadRotatedBitmap(src, orientation);
    }

    @Nullable
    private static Bitmap loadRotatedBitmap(@Nullable Bitmap src, int orientation) {

        return src == null ? null : rotate(src, orientation);
    }

    @NonNull
    private static Bitmap rotate(@NonNull Bitmap src, int orientation) {

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        // Always returns a new bitmap even when the angle is 0; filtering is off since rotations
        // by right angles need no resampling.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    @Nullable
    private static File loadCacheFileObjectFromGoogleDriveUri(
            @NonNull Context c, @NonNull ContentResolver contentResolver, @NonNull Uri uri) {

        Cursor cursor = null;
        File cacheFile;

        try {
            String[] projection = new String[]{ OpenableColumns.DISPLAY_NAME };
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }

            cursor.moveToFirst();

            File cacheDir = c.getCacheDir();
            // The display name comes from the provider, so the resolved path is checked to stay
            // inside the cache directory; names like "../x" are rejected.
            cacheFile = new File(cacheDir, cursor.getString(0));
            if (!isInsideDirectory(cacheDir, cacheFile)) {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cacheFile;
    }

    private static boolean isInsideDirectory(@NonNull File dir, @NonNull File file) {

        try {
            // The trailing separator stops a sibling such as "cache2" from matching "cache" as a
            // prefix.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);

        } catch (IOException e) {
            Log.e(TAG, e);
            return false;
        }
    }

    /**
     * Returns false on any read or write error; the partly written file is left for the caller to
     * delete.
     */
    private static boolean copyStream(@NonNull InputStream is, @NonNull FileOutputStream fos) {

        try {
            byte[] buf = new byte[1024 * 4];
            int n;

            while ((n = is.read(buf)) != -1) {
                fos.write(buf, 0, n);
            }

        } catch (IOException e) {
            Log.e(TAG, e);
            return false;
        }

        return true;
    }
}
