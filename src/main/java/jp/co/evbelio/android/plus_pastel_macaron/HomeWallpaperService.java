/*
 * Gives this theme's package the shared wallpaper service, with its behaviour unchanged.
 */
package jp.co.evbelio.android.plus_pastel_macaron;

public class HomeWallpaperService extends jp.co.evbelio.android.plus_theme.HomeWallpaperService {
}
