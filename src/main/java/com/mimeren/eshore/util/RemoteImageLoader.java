/*
 * Singleton that loads bitmaps for a URL or a package name at a given ImageSize, backed by two
 * memory LRU caches, a disk LRU cache and an executor. load answers memory hits immediately. For
 * http URLs it queues or joins an ImageLoadTask, and for anything else it queues an AppIconTask.
 * The disk cache opens asynchronously, so readBitmapFromDiskCache and writeBitmapToDiskCache block
 * on diskCacheLock until DiskCacheInitTask clears diskCacheInitializing. Static helpers round
 * corners, pick decode sample sizes, size bitmaps and report sampled load timings.
 */
package com.mimeren.eshore.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.lorviren.wrapper.BelugaTracker;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

public class RemoteImageLoader {
    /**
     * Created by the first getInstance call and never reset here.
     */
    private static RemoteImageLoader instance;
    /**
     * Holds package icons under the same key format as memoryCache; AppIconTask fills it on the
     * main thread.
     */
    LruCache<String, Bitmap> appIconCache;
    BitmapLruCache memoryCache;
    /**
     * In-flight network tasks by cache key, so a second request for the same URL and size joins
     * the existing task instead of starting another.
     */
    HashMap<String, ImageLoadTask> pendingRequests;
    Context context;
    Handler mainHandler;
    private Executor executor;

    private static final Map<ImageSize, String> sizeKeys;
    /**
     * Guards diskCacheInitializing; DiskCacheInitTask calls notifyAll on it once opening has
     * succeeded or failed.
     */
    final Object diskCacheLock = new Object();
    /**
     * Null until DiskCacheInitTask succeeds, and left null if opening fails, which turns disk
     * caching off.
     */
    DiskLruCache diskCache;
    boolean diskCacheInitializing = true;

    public static String getSizeKey(ImageSize size) {
        // Only SIZE_PREVIEW and SIZE_LARGE have keys; any other size returns null, so timing logs
        // cover just those two sizes.
        return sizeKeys.get(size);
    }


    private static boolean shouldSample() {
        // True when the clock's millisecond count ends in 0, so roughly one call in ten is
        // reported.
        return System.currentTimeMillis() % 10 == 0;
    }

    public static void logLoadTime(ImageSize size, long time, String suffix) {
        String label = getSizeKey(size);
        // Skips sizes without a key and unsampled calls. The label becomes, for example,
        // large_pic_total, and the time is bucketed by RangeFormatter before it is tracked.
        if (!TextUtils.isEmpty(label) && shouldSample()) {
            label = label + suffix;
            String range = RangeFormatter.format(0, time);
            BelugaTracker.trackEvent("detail_load_time", label, range);
            Logger.debug("beluga_show", "detail_load_time--->" + label + "--->" + range);
        }
    }

    public static void logInitTime(ImageSize size, long time) {
        logLoadTime(size, time, "_init");
    }

    public static void logNetConnectTime(ImageSize size, long time) {
        logLoadTime(size, time, "_net_connect");
    }

    public static void logDisplayTime(ImageSize size, long time) {
        logLoadTime(size, time, "_display");
    }

    public static void logTotalTime(ImageSize size, long time) {
        logLoadTime(size, time, "_total");
    }

    static {
        sizeKeys = new HashMap<ImageSize, String>();
        sizeKeys.put(ImageSize.SIZE_PREVIEW, "preview_pic");
        sizeKeys.put(ImageSize.SIZE_LARGE, "large_pic");
    }

    private RemoteImageLoader(Context context) {
        // The application context is kept so the singleton does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(context.getMainLooper());
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        int memClass = am.getMemoryClass();
        Logger.debug("RemoteImageLoader", "memClass: " + memClass);
        // One eighth of the app's memory class, in bytes; for example, a memory class of 64 gives
        // 8,388,608. Each of the two caches gets this budget.
        final int memoryCacheSize = memClass * 1024 * 1024 / 8;
        Logger.info("RemoteImageLoader", "mem cache size: " + memoryCacheSize);
        memoryCache = new BitmapLruCache(this, memoryCacheSize);
        appIconCache = new BitmapLruCache(this, memoryCacheSize);
        
        executor = new ImageLoaderPool();

        final File diskCacheDir = getDiskCacheDir(context, "images");
        // Submitted during construction so the disk cache opens in the background; disk reads and
        // writes wait until it is done.
        executor.execute(new DiskCacheInitTask(this, diskCacheDir));

        pendingRequests = new HashMap<String, ImageLoadTask>();
    }

    public static RemoteImageLoader getInstance(Context context) {
        // Created lazily; once the instance exists, later calls ignore their context argument.
        if (instance == null) {
            instance = new RemoteImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns a copy of the bitmap with corners of radius round. Returns null for null input or
     * for a NullPointerException while drawing.
     */
    static Bitmap toRoundedBitmap(Bitmap bitmap, int round) {
        Bitmap bm = null;
        if (bitmap != null) {
            try {
                Bitmap.Config config = bitmap.getConfig();
                if (config == null) {
                    // getConfig can return null, and createBitmap needs a config; ARGB_8888 has
                    // the alpha channel the transparent corners need.
                    config = Bitmap.Config.ARGB_8888;
                }
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
                Canvas canvas = new Canvas(output);

                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                final float roundPx = round;

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                // The opaque rounded rectangle acts as a mask: SRC_IN then keeps source pixels
                // only where it was drawn, leaving the corners transparent.
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
                bm = output;
            } catch (NullPointerException npe) {
            }
        }
        return bm;
    }

    /**
     * For memory hits the listener is called synchronously on the caller's thread; for misses it
     * is called later by the queued task.
     */
    public void load(String url, ImageLoadListener listener, ImageSize size) {
        final long creationTime = System.currentTimeMillis();
        String key = buildCacheKey(url, size);
        Bitmap bmp = memoryCache.get(key);
        if (bmp != null) {
            Logger.debug("RemoteImageLoader", "mem cache hit, key: " + key);
            long thisTime = System.currentTimeMillis();
            long t = thisTime - creationTime;
            // A memory hit reports its whole elapsed time as both init and total, with zero
            // network and display time.
            logInitTime(size, t);
            logNetConnectTime(size, 0);
            logDisplayTime(size, 0);
            logTotalTime(size, t);
            listener.onLoadComplete(url, size, bmp);

        } else if (url.startsWith("http") || url.startsWith("https")) {
            ImageLoadTask pending = pendingRequests.get(key);
            if (pending != null) {
                // Joins the in-flight task for the same key, so both listeners get the one result.
                pending.addCallback(listener);

            } else {
                ImageLoadTask task = new ImageLoadTask(this, url, listener, size);
                // Reuses the timestamp taken at the start of load, so the task's timings include
                // the cache lookup.
                task.creationTime = creationTime;
                pendingRequests.put(key, task);
                executor.execute(task);
            }

        } else {
            bmp = appIconCache.get(key);
            if (bmp != null) {
                Logger.debug("RemoteImageLoader", "mem package cache hit, key: " + key);
                listener.onLoadComplete(url, size, bmp);
            } else {
                Logger.debug("RemoteImageLoader", "mem package cache not hit, key: " + key);
                try {
                    // Any exception from the executor is swallowed here, and no callback follows
                    // in that case.
                    executor.execute(new AppIconTask(this, url, listener, size));
                } catch (Exception e) {
                }
            }
        }
    }

    static String buildCacheKey(String url, ImageSize size) {
        // The key is the URL plus ImageSize.toString; for example, pkg with SIZE_ICON gives
        // "pkg:Image_Type [mWidth=48.0, mHeight=48.0]".
        StringBuilder b = new StringBuilder(url);
        b.append(':').append(size);
        return b.toString();
    }

    static AtomicLong nextId = new AtomicLong(0);

    @SuppressLint("NewApi")
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // getExternalCacheDir is not available before Froyo, so the store_images folder on
        // external storage is used there instead.
        final File externalDir = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO
                ? getStoreImagesDir(context) : context.getExternalCacheDir();
        // Falls back to the internal cache directory when external storage is not mounted.
        final File cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? externalDir : context.getCacheDir();

        return new File(cacheDir, uniqueName);
    }

    Bitmap readBitmapFromDiskCache(String url) {
        synchronized (diskCacheLock) {
            // Loops because wait can return before the flag is cleared; an interrupt is swallowed,
            // so the thread keeps waiting until initialization is done.
            while (diskCacheInitializing) {
                Logger.debug("RemoteImageLoader", Thread.currentThread().getName() + " start waiting for initializing disk cache");
                try {
                    diskCacheLock.wait();
                } catch (InterruptedException e) {

                }

                Logger.debug("RemoteImageLoader", Thread.currentThread().getName() + " finish waiting for initializing disk cache");
            }
        }

        Bitmap bitmap = null;
        if (diskCache != null) {
            DiskLruCache.Snapshot snapshot = null;
            // Disk entries are keyed by the hex hash code of the URL alone, so every size of one
            // URL shares a single disk entry.
            final String key = Integer.toHexString(url.hashCode());
            try {
                Logger.debug("RemoteImageLoader", "readBitmapFromDiskCache key: " + key + ", url: " + url);
                snapshot = diskCache.get(key);
                if (snapshot == null) {
                    // When the entry is absent this returns null at once; the finally block still
                    // runs, but the removal step below is skipped.
                    return bitmap;
                }
                final InputStream in = snapshot.getInputStream(0);
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                
            } catch (IOException e) {
                Logger.info("RemoteImageLoader", "readBitmapFromDiskCache IOE, e: " + e);
            } catch (OutOfMemoryError e) {
                Logger.info("RemoteImageLoader", "readBitmapFromDiskCache OOM, e: " + e);
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }

            // missing or suspiciously small entries are dropped from the disk cache
            if (bitmap == null || bitmap.getRowBytes() * bitmap.getHeight() < 100) {
                // Example of the threshold: a 4x4 ARGB_8888 bitmap has 16 row bytes times 4 rows,
                // which is 64, so it is dropped; 5x5 gives exactly 100 and is kept.
                try {
                    diskCache.remove(key);

                } catch (IOException e) {
                    Logger.info("RemoteImageLoader", e.toString());
                }
                // The rejected small bitmap is recycled, and null is returned instead.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    void writeBitmapToDiskCache(String url, Bitmap bitmap) {
        synchronized (diskCacheLock) {
            // Same wait as in readBitmapFromDiskCache, so a write never runs before the cache is
            // opened.
            while (diskCacheInitializing) {
                try {
                    diskCacheLock.wait();
                } catch (InterruptedException e) {

                }
            }
        }

        if (diskCache != null) {
            OutputStream out = null;
            DiskLruCache.Editor editor = null;
            final String key = Integer.toHexString(url.hashCode());
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                // Writes only when the key is absent; an existing entry is left unchanged.
                if (snapshot == null) {
                    // edit returns null while another edit of the same key is in progress, and
                    // then nothing is written.
                    editor = diskCache.edit(key);
                    if (editor != null) {
                        out = editor.newOutputStream(0);
                        // PNG is lossless, so the quality value 100 does not change the output.
                        final boolean compressOK = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        if (compressOK) {
                            editor.commit();
                            Logger.debug("RemoteImageLoader", "writeImageDataToDiskCache compress OK key: " + key + ", url: " + url);
                        } else {
                            editor.abort();
                            Logger.debug("RemoteImageLoader", "writeImageDataToDiskCache compress Error key: " + key + ", url: " + url);
                        }
                    }
                } else {
                    snapshot.getInputStream(0).close();
                }

            } catch (IOException e) {
                Log.e("RemoteImageLoader", "writeImageDataToDiskCache Error - " + e);
                // Aborting releases the edit so the key can be edited again later.
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (IOException e1) {
                    }
                }
            } catch (Exception e) {
                Log.e("RemoteImageLoader", "writeImageDataToDiskCache Error - " + e);
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (IOException e1) {
                    }
                }
            } finally {
                try {
                    if (out != null) {
                        // The stream is closed last, after the commit or abort has already run.
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads the source size from options.outWidth and outHeight and returns the inSampleSize to
     * decode with. 1 means no scaling, and 0 is returned when both requested sides are 0.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (reqWidth == 0 || reqHeight == 0) {
            // A single zero side is replaced by the other side plus one; for example, reqWidth 0
            // with reqHeight 100 becomes 101 by 100.
            if (reqWidth == 0 && reqHeight != 0) {
                reqWidth = reqHeight + 1;

            } else if (reqHeight == 0 && reqWidth != 0) {
                reqHeight = reqWidth + 1;

            } else {
                return 0;
            }
        }

        if (height > reqHeight || width > reqWidth) {
            // Divides the shorter source side by the matching requested side; for example, a
            // 1000x2000 source requested at 100x200 gives round(1000/100) = 10.
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Then raises the factor until the pixel count is at most twice the requested area. In
            // the example, 2,000,000/100 = 20,000 is under 40,000, so 10 stays.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private static File getStoreImagesDir(Context context) {
        // Null when external storage is not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) ? new File(Environment
                .getExternalStorageDirectory() + File.separator + "store_images") : null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount is used when SdkVersion reports Honeycomb MR1 or later; on older versions,
        // rowBytes times height gives the same byte count.
        if (SdkVersion.isAtLeastHoneycombMr1()) {
            return bitmap.getByteCount();
        }

        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
