package android.app.wallpaper;

/**
 * Robolectric's WallpaperManager shadow names this API 36 class in its methods, and the SDK 35
 * android-all jar lacks it, so any use of WallpaperManager fails to load the shadow. This empty
 * stand-in lets the shadow load; nothing calls it on SDK 35.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
