package com.garnovel.carrefourkuwait.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class GLruCache {
    private static LruCache<String, Bitmap> mMemoryCache;



    /*
     * @return the memory cache
     */
    public static LruCache<String, Bitmap> getMemoryCache() {
        // Built only once; the size is fixed from the heap limit at the first call.
        if(mMemoryCache == null){
            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                // Counts entries in kilobytes to match cacheSize; e.g. a 100x100 ARGB_8888 bitmap
                // is 40000 bytes, counted as 39.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        return mMemoryCache;
    }

    /**
     * Add to the cache
     *
     * @param key
     * @param bitmap
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Inserts only when the key is absent, so an existing bitmap for that key is kept, not
        // replaced.
        if (getBitmapFromMemCache(key) == null) {
            getMemoryCache().put(key, bitmap);
        }
    }

    /**
     * Get from cache
     *
     * @param key
     * @return the cached bitmap, or null
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return getMemoryCache().get(key);
    }

    /**
     * Remove a selected bitmap
     * @param key
     */
    public static void removeBitmapFromMemCache(String key) {
        getMemoryCache().remove(key);
    }

}
