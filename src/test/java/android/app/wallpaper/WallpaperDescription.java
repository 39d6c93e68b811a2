package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which the SDK 35 jar lacks;
 * without it the first use of WallpaperManager fails with NoClassDefFoundError. Empty on purpose.
 */
public final class WallpaperDescription {
}
