/*
 * Builds the default wallpaper bitmap at a size derived from the display. getDefaultWallpaperSize
 * turns the display's size range into a target width and height, with the width wider than the
 * screen so the wallpaper spans more than one screen. load then scales the bitmap from Pic.load to
 * the target height.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.Pair;
import android.view.WindowManager;

import static android.os.Build.VERSION_CODES.HONEYCOMB_MR2;

/**
 * 壁紙の読み込みするのに使います。
 */
@TargetApi(HONEYCOMB_MR2)
public final class WallpaperLoader {

    /**
     * Slope and intercept of the linear formula in wallpaperTravelToScreenWidthRatio, which turns
     * the screen aspect ratio into a width multiplier for large screens.
     */
    private static final float WALLPAPER_TRAVEL_RATIO_SLOPE = 0.30769226f;
    private static final float WALLPAPER_TRAVEL_RATIO_INTERCEPT = 1.0076923f;

    private static final float ASPECT_RATIO_LANDSCAPE = 16 / 10f;
    private static final float ASPECT_RATIO_PORTRAIT = 10 / 16f;
    private static final float WALLPAPER_SCREENS_SPAN = 2f;
    private static final float WALLPAPER_WIDTH_TO_SCREEN_RATIO_LANDSCAPE = 1.5f;
    private static final float WALLPAPER_WIDTH_TO_SCREEN_RATIO_PORTRAIT = 1.2f;

    @SuppressWarnings("SuspiciousNameCombination")
    @Nullable
    public static Bitmap load(@NonNull Context context,
                              @NonNull Resources resources,
                              @DrawableRes int wallpaperResId,
                              @NonNull Point bitmapSize) {
        Point targetSize = getDefaultWallpaperSize(context);
        final int targetHeight = targetSize.y;

        // 必要な大きさにスケーリングする
        System.gc();
        Bitmap bitmap = Pic.load(resources, wallpaperResId, targetSize.x, targetSize.y);
        if (bitmap != null) {
            // Scaling keeps the aspect ratio and fixes the height at the target: with a target
            // height of 1920 and a 1440x1280 bitmap, the scale is 1.5 and the result is 2160x1920.
            // bitmapSize receives these dimensions and is left unchanged when Pic.load returns
            // null.
            float scale = (float) targetHeight / bitmap.getHeight();
            bitmapSize.y = targetHeight;
            bitmapSize.x = Math.round(bitmap.getWidth() * scale);
            System.gc();
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapSize.x, bitmapSize.y, true);
        }
        return bitmap;
    }

    @NonNull
    private static Point getDefaultWallpaperSize(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Pair<Point, Point> displayLimits = ViewCompat.getSizeRange(windowManager.getDefaultDisplay());
        // The short edge comes from the smallest size and the long edge from the largest, so both
        // orientations are covered.
        int minDim = Math.min(displayLimits.first.x, displayLimits.first.y);
        int maxDim = Math.max(displayLimits.second.x, displayLimits.second.y);

        Point size = new Point();
        if (isScreenLarge(context)) {
            // Example: maxDim 1920 and minDim 1080 give an aspect of 1.778 and a ratio of 0.3077 *
            // 1.778 + 1.0077 = 1.555, so the width is 2985. On a screen that is not large, the
            // same display gives max(2160, 1920) = 2160.
            size.x = (int) (maxDim * wallpaperTravelToScreenWidthRatio(maxDim, minDim));
            size.y = maxDim;
        } else {
            // 短辺の2画面分と長辺の大きい方を幅にする
            size.x = Math.max((int) (minDim * WALLPAPER_SCREENS_SPAN), maxDim);
            size.y = maxDim;
        }
        return size;
    }

    private static boolean isScreenLarge(@NonNull Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // A screen counts as large when its smallest width is at least 720dp.
        return configuration.smallestScreenWidthDp >= 720;
    }

    private static float wallpaperTravelToScreenWidthRatio(@Size(min = 1) int width,
                                                           @Size(min = 1) int height) {
        float aspectRatio = width / (float) height;

        // 画面の縦横比から、画面幅に対する壁紙幅の比率を一次式で求める
        return (WALLPAPER_TRAVEL_RATIO_SLOPE * aspectRatio) + WALLPAPER_TRAVEL_RATIO_INTERCEPT;
    }

}
