package com.mivorio.dev612866.app666909;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways of setting a wallpaper besides the ATTACH_DATA chooser.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /** Whether to take the ATTACH_DATA chooser even below API 9, where it is not offered. */
    public static boolean useAttachDataIntent() {
        return false;
    }

    /** Whether the system's wallpaper picker is there for when no app takes the chooser. */
    public static boolean hasWallpaperFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void startWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
