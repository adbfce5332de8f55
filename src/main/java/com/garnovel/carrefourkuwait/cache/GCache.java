/*
 * Holds process-wide values in static fields: one leaflet bitmap and a map of typefaces by key.
 * Every GCache instance, whether made directly or got from getSharedGCache, reads and writes the
 * same data.
 */
package com.garnovel.carrefourkuwait.cache;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.Hashtable;

public class GCache {
    private static GCache sharedCache;
    /**
     * Static, so setLeafLet on any instance replaces the one bitmap that all instances return.
     */
    public static Bitmap leafLet;
    /**
     * A Hashtable rejects null keys and values, so setFontCache with either throws
     * NullPointerException. Putting an existing key replaces its typeface.
     */
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public GCache() {
    }
    public Bitmap getLeafLet() {

        return leafLet;
    }

    public void setLeafLet(Bitmap leafLet)
    {
        GCache.leafLet = leafLet;
    }
    public static GCache getSharedGCache() {
        if (sharedCache == null)
            sharedCache = new GCache();
        return sharedCache;
    }

    public Hashtable<String, Typeface> getFontCache() {
        return fontCache;
    }

    public void setFontCache(String key, Typeface typeface)
    {
        fontCache.put(key, typeface);
    }
}
