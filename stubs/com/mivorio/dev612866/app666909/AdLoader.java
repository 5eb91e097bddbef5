/*
 * Stand-in for the ad service, which is not part of this build: it shows no ad and leaves the
 * ad layout empty.
 */
package com.mivorio.dev612866.app666909;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
    }
}
