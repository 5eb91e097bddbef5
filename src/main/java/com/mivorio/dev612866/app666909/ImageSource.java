package com.mivorio.dev612866.app666909;

import android.graphics.drawable.Drawable;

/**
 * The image an ImageViewTouchBase shows.
 */
public class ImageSource {

    final Drawable drawable;

    ImageSource(Drawable drawable) {
        this.drawable = drawable;
    }
}
