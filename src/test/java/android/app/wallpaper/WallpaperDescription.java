/*
 * Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this type, which
 * Android 16 added and SDK 35 lacks, so WallpaperManager.setBitmap fails to load its shadow
 * without it. Nothing uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
