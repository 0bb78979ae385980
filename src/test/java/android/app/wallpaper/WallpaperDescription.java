package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its method signatures, so
 * WallpaperManager cannot load on SDK 35, whose android-all lacks it. This empty class lets the
 * shadow load; nothing on SDK 35 calls it.
 */
public final class WallpaperDescription {
}
