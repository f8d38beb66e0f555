/*
 * Loads an installed package's launcher icon on a worker thread and hands it back on the main
 * thread. run asks PackageManager for the icon and posts the bitmap through the loader's main
 * handler. deliverBitmap then stores it in the loader's app icon cache under the key load builds,
 * so later requests hit that cache. Only a known package whose icon is a BitmapDrawable leads to a
 * callback.
 */
package com.mimeren.eshore.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

class AppIconTask extends ImageTask {
    private String cacheKey;
    /**
     * Held weakly so a queued task does not keep the listener alive; if the listener has been
     * collected, the icon is still cached.
     */
    private WeakReference<ImageLoadListener> listenerRef;
    private String packageName;

    public AppIconTask(RemoteImageLoader imageLoader, String pkgname,
            ImageLoadListener listener, ImageSize size) {
        super(imageLoader);
        packageName = pkgname;
        listenerRef = new WeakReference<ImageLoadListener>(listener);
        this.size = size;
        cacheKey = RemoteImageLoader.buildCacheKey(pkgname, size);
    }

    @Override
    int getPriority() {
        // Large requests get 0, which TaskQueue takes ahead of 1.
        return size == ImageSize.SIZE_LARGE ? 0 : 1;
    }

    @Override
    public void run() {
        final PackageManager pm = loader.context.getPackageManager();

        try {
            final Drawable icon = pm.getApplicationIcon(packageName);

            if (icon instanceof BitmapDrawable) {
                final Bitmap bitmap = ((BitmapDrawable) icon)
                        .getBitmap();

                // Posting moves the cache write and the listener call onto the main looper's
                // thread.
                loader.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverBitmap(bitmap);
                    }
                });
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("RemoteImageLoader", e.toString());
        }
    }

    protected void deliverBitmap(Bitmap bmp) {
        if (bmp != null) {
            loader.appIconCache.put(cacheKey, bmp);
            final ImageLoadListener listener = listenerRef.get();

            if (listener != null) {
                listener.onLoadComplete(packageName, size, bmp);
            }
        }
    }
}
