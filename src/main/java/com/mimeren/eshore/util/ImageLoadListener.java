/*
 * Callbacks for image loads; the shown code calls only onLoadComplete.
 */
package com.mimeren.eshore.util;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    public void onLoadStarted(String url, ImageSize type);
    
    public void onLoadComplete(String url, ImageSize size, Bitmap resultBitmap);
}
