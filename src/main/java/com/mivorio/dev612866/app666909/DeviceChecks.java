package com.mivorio.dev612866.app666909;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.net.URISyntaxException;

/**
 * What this device allows, and the links that leave the app.
 */
public final class DeviceChecks {

    private DeviceChecks() {
    }

    /** True when this device does not let the app set the wallpaper. */
    public static boolean isWallpaperRestricted() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed());
    }

    /** Intent-style URLs, such as "intent://scan/#Intent;scheme=zxing;end". */
    public static boolean isExternalUrl(String url) {
        return url.startsWith("intent:");
    }

    /** Starts the intent that an intent-style URL describes; false when none can be started. */
    public static boolean handleIntentUrl(Activity activity, String url) {
        try {
            activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
            return true;
        } catch (URISyntaxException e) {
            return false;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens the URL in an app that views it; throws ActivityNotFoundException when none does. */
    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
