/*
 * LRU bitmap cache whose capacity is counted in bytes, because each entry is weighed by its
 * bitmap's byte size; removals are only logged.
 */
package com.mimeren.eshore.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final RemoteImageLoader loader;

    public BitmapLruCache(RemoteImageLoader imageLoader, int size) {
        super(size);
        loader = imageLoader;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The weight comes from getBitmapSize, so a 100x100 ARGB_8888 bitmap weighs 40,000.
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap bitmap) {
        return RemoteImageLoader.getBitmapSize(bitmap);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap old,
                                Bitmap replacement) {
        onEntryEvicted(evicted, key, old, replacement);
    }

    protected void onEntryEvicted(boolean evicted, String key, Bitmap old,
                                  Bitmap replacement) {
        // evicted is true when LruCache drops the entry to make room, and false for an explicit
        // remove or a replacement.
        Logger.debug("RemoteImageLoader", "entryRemoved, evicted: " + evicted + ", size: " + size());
    }
}
