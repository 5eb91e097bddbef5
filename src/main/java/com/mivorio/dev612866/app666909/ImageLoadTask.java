package com.mivorio.dev612866.app666909;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads one asset image for a view through Glide. The view gets it only while its tag still names
 * that asset: a recycled view waiting for another image keeps its own.
 */
public class ImageLoadTask {

    private final ImageView view;
    private final String assetPath;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    void execute(final PhotoInfoProvider provider) {
        // The view's own size, or the display's where the view fills its parent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        DisplayMetrics display = view.getResources().getDisplayMetrics();
        int width = params != null && params.width > 0 ? params.width : display.widthPixels;
        int height = params != null && params.height > 0 ? params.height : display.heightPixels;

        // The application's request manager keeps the bitmap for the app-wide cache, which
        // outlives the screen that asked for it.
        Glide.with(view.getContext().getApplicationContext())
                .load(Uri.parse("file:///android_asset/" + assetPath))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
                        provider.put(assetPath, drawable);
                        if (assetPath.equals(view.getTag())) {
                            view.setImageDrawable(drawable);
                            view.setTag(null);
                        }
                    }
                });
    }
}
