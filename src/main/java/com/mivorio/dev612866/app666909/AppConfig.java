package com.mivorio.dev612866.app666909;

import android.content.Context;

/**
 * App-wide settings the screens read.
 */
public final class AppConfig {

    /** No ad unit is configured: ads come from the stand-in AdLoader, which shows none. */
    private static final int NO_AD_ID = 0;

    private AppConfig() {
    }

    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    public static int getAdId(Context context) {
        return NO_AD_ID;
    }
}
