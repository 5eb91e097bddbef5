package com.mivorio.dev612866.app666909;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the screens of the app.
 */
public final class Navigator {

    private Navigator() {
    }

    public static void navigate(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
