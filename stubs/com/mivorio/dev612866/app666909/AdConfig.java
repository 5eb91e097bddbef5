/*
 * Stand-in for the ad service's settings, which are not part of this build: only the placements
 * that the screens name.
 */
package com.mivorio.dev612866.app666909;

public final class AdConfig {

    private AdConfig() {
    }

    public enum Placement {
        DEFAULT,
        CONTENT
    }
}
