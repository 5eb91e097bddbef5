package com.mivorio.dev612866.app666909;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's photos, loaded once and kept in memory: what the grids and the photo viewers show.
 */
public class PhotoInfoProvider {

    private static PhotoInfoProvider instance;

    /** Sized in bytes, an eighth of what the app may use. */
    private final LruCache<String, BitmapDrawable> memoryCache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    public static synchronized PhotoInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoInfoProvider();
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset at once; otherwise starts the task, which caches
     * and shows it when it has loaded, and returns null.
     */
    public BitmapDrawable load(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = memoryCache.get(assetPath);
        if (drawable == null) {
            task.execute(this);
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        memoryCache.put(assetPath, drawable);
    }
}
