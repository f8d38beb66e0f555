/*
 * Fixed image dimensions plus a crop type, offered as shared constants that callers pass to the
 * loader.
 */
package com.mimeren.eshore.util;

/**
 * There is no equals or hashCode, so map lookups and == checks match only the same instance; a
 * fresh ImageSize(320f, 533.5f, 0) is not SIZE_LARGE.
 */
public class ImageSize {
    public static final ImageSize SIZE_ICON = new ImageSize(48f, 48f, 0);
    public static final ImageSize SIZE_BANNER = new ImageSize(320f, 140f, 3);
    public static final ImageSize SIZE_PREVIEW = new ImageSize(160f, 260f, 0);
    public static final ImageSize SIZE_THUMB = new ImageSize(80f, 98f, 0);
    public static final ImageSize SIZE_SMALL_SQUARE = new ImageSize(60f, 60f, 0);
    public static final ImageSize SIZE_PORTRAIT_THUMB = new ImageSize(93f, 154f, 0);
    public static final ImageSize SIZE_WIDE_THUMB = new ImageSize(287f, 77f, 0);
    public static final ImageSize SIZE_LARGE = new ImageSize(320f, 533.5f, 0);
    public static final ImageSize SIZE_SMALL_WIDE = new ImageSize(147f, 87f, 0);
    public static final ImageSize SIZE_BANNER_SHORT = new ImageSize(320f, 146f, 0);
    public static final ImageSize SIZE_STRIP = new ImageSize(320f, 70f, 0);
    public static final ImageSize SIZE_CARD = new ImageSize(158f, 64f, 0);

    private final float width;
    private final float height;
    /**
     * Among the constants, only SIZE_BANNER sets this to a non-zero value (3).
     */
    final int cropType;

    public ImageSize(float width, float height, int cropType) {
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // This text becomes part of every cache key. It holds width and height but not cropType,
        // so sizes that differ only in crop type share cache entries.
        return "Image_Type [mWidth=" + width + ", mHeight=" + height + "]";
    }
}
