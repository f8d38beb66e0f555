/*
 * Fetches one image url on a worker thread and delivers the bitmap on the main thread. run tries
 * the loader's disk cache first, else downloads and scales the image and writes it back to disk.
 * The main-thread step fills the memory cache, clears the url's entry in pendingRequests and calls
 * every listener collected so far. Other listeners for the same url join through addCallback while
 * the task is under way, which is why callbacks is guarded by a lock. Timings for each stage are
 * logged per size.
 */
package com.mimeren.eshore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mimeren.eshore.http.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Loads one url: from the disk cache, else over HTTP (decoded down to the requested size, then
 * written to the disk cache). On the main thread the bitmap goes into the memory cache, the
 * request leaves pendingRequests and every listener gets the result (null when loading failed).
 */
class ImageLoadTask extends ImageTask {
    private final String url;
    /**
     * Starts with the constructor's listener, and addCallback appends later ones.
     */
    private final List<ImageLoadListener> callbacks = new ArrayList<ImageLoadListener>();

    ImageLoadTask(RemoteImageLoader imageLoader, String url, ImageLoadListener listener, ImageSize size) {
        super(imageLoader);
        this.url = url;
        this.size = size;
        callbacks.add(listener);
    }

    void addCallback(ImageLoadListener listener) {
        synchronized (callbacks) {
            callbacks.add(listener);
        }
    }

    @Override
    int getPriority() {
        // Returns 0 for SIZE_LARGE and 1 for every other size.
        return size == ImageSize.SIZE_LARGE ? 0 : 1;
    }

    @Override
    public void run() {
        final long start = System.currentTimeMillis();
        RemoteImageLoader.logInitTime(size, start - creationTime);
        Bitmap bitmap = loader.readBitmapFromDiskCache(url);
        if (bitmap == null) {
            bitmap = download();
            // Measured from start, so it also covers the disk cache lookup. A disk hit leaves
            // netConnectTime unchanged.
            netConnectTime = System.currentTimeMillis() - start;
            if (bitmap != null) {
                loader.writeBitmapToDiskCache(url, bitmap);
            }
        }
        final Bitmap result = bitmap;
        final long loaded = System.currentTimeMillis();
        // The cache and listener updates are posted to the main thread, so this task changes
        // memoryCache and pendingRequests only there.
        loader.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String key = RemoteImageLoader.buildCacheKey(url, size);
                if (result != null) {
                    loader.memoryCache.put(key, result);
                }
                // The pending entry is removed whether or not loading succeeded.
                loader.pendingRequests.remove(key);
                List<ImageLoadListener> listeners;
                synchronized (callbacks) {
                    // Copied under the lock so the listeners run without holding it, and an
                    // addCallback during the loop cannot disturb the iteration.
                    listeners = new ArrayList<ImageLoadListener>(callbacks);
                }
                for (ImageLoadListener listener : listeners) {
                    listener.onLoadComplete(url, size, result);
                }
                long now = System.currentTimeMillis();
                // Counts from before the post, so it includes the wait in the main queue as well
                // as the listener calls.
                displayTime = now - loaded;
                totalTime = now - creationTime;
                RemoteImageLoader.logNetConnectTime(size, netConnectTime);
                RemoteImageLoader.logDisplayTime(size, displayTime);
                RemoteImageLoader.logTotalTime(size, totalTime);
            }
        });
    }

    private Bitmap download() {
        try {
            HttpResult result = new HttpRequestBuilder(url).build().execute(true);
            // Any other status, or a missing body, releases the entity and yields null.
            if (result.statusLine.getStatusCode() != HttpStatus.SC_OK || result.entity == null) {
                HttpUtils.consumeContent(result.entity);
                return null;
            }
            byte[] data = EntityUtils.toByteArray(result.entity);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass only reads the width and height into options
            // and makes no bitmap.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            float density = loader.context.getResources().getDisplayMetrics().density;
            // The target is in pixels: a 100 x 100 size on a density-2 screen asks for 200 x 200.
            options.inSampleSize = RemoteImageLoader.calculateInSampleSize(options,
                    (int) (size.getWidth() * density), (int) (size.getHeight() * density));
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Logger.info("RemoteImageLoader", "download " + url + " failed: " + e);
        } catch (OutOfMemoryError e) {
            Logger.info("RemoteImageLoader", "download " + url + " OOM: " + e);
        }
        return null;
    }
}
