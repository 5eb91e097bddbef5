/*
 * Test-only stand-in for the host: Robolectric 4.18.1's wallpaper shadow names this Android 16
 * class in its methods, and the SDK 35 jar the tests run on has none, so WallpaperManager could
 * not load. The shadow only passes it around; on SDK 35 nothing creates one.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
