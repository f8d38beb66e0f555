/*
 * String helpers for the Android client: reading asset and stream text, printing byte counts with
 * binary units, locale-neutral formatting, and comparing, hashing or building SQL selections from
 * URLs. formatSize walks UNIT_FORMATS from the largest unit down. stringFromInputStream turns I/O
 * failures into unchecked throws through sneakyThrow.
 */
package com.cybelix.game.android.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.Locale;

public class StringUtils {

    /**
     * Returns the asset's text decoded as UTF-8, or an empty string when opening or reading fails,
     * so callers see a missing asset and an empty one the same way.
     */
    public static String loadFromAssets(Context context, String fileName) {
        String json = "";
        try {
            Log.i("load From assets",fileName);
            InputStream is = context.getAssets().open(fileName);

            json = IOUtilities.loadContent(is, "utf-8");
        } catch (IOException ex) {
            Log.e("IOUtilities",ex);
            return "";
        }
        return json;
    }

    private static final long UNIT_GB_BASE = 1024L * 1024 * 1024;

    private static final long UNIT_MB_BASE = 1024L * 1024;

    private static final long UNIT_KB_BASE = 1024;

    private static final long UNIT_EB_BASE = 1024L * 1024 * 1024 * 1024 * 1024 * 1024;

    private static final long UNIT_PB_BASE = 1024L * 1024 * 1024 * 1024 * 1024;

    private static final long UNIT_TB_BASE = 1024L * 1024 * 1024 * 1024;

    /**
     * Thresholds are decimal powers while the divisors above are binary, so 1000 bytes already
     * switches to KB and prints 0.98KB.
     */
    private static final long UNIT_GB_THRESHOLD = 1000 * 1000 * 1000;

    private static final long UNIT_MB_THRESHOLD = 1000 * 1000;

    private static final long UNIT_KB_THRESHOLD = 1000;

    private static final long UNIT_EB_THRESHOLD = 1000L * 1000 * 1000 * 1000 * 1000 * 1000;

    private static final long UNIT_PB_THRESHOLD = 1000L * 1000 * 1000 * 1000 * 1000;

    private static final long UNIT_TB_THRESHOLD = 1000L * 1000 * 1000 * 1000;

    /**
     * 数据单位格式化集合(降序排列)。
     */
    private static final UnitFormat[] UNIT_FORMATS = new UnitFormat[] {
        new UnitFormat(UNIT_EB_THRESHOLD, UNIT_EB_BASE, "EB"),
        new UnitFormat(UNIT_PB_THRESHOLD, UNIT_PB_BASE, "PB"),
        new UnitFormat(UNIT_TB_THRESHOLD, UNIT_TB_BASE, "TB"),
        new UnitFormat(UNIT_GB_THRESHOLD, UNIT_GB_BASE, "GB"),
        new UnitFormat(UNIT_MB_THRESHOLD, UNIT_MB_BASE, "MB"),
        new UnitFormat(UNIT_KB_THRESHOLD, UNIT_KB_BASE, "KB")
    };

    /**
     * 格式化容量值，with two decimals，将943523 变成 921.41KB
     *
     * @param size in byte
     * @return The formated final string.
     */
    public static final String formatSize(long size) {
        // UNIT_FORMATS is ordered largest first, so the first threshold reached picks the unit;
        // for 943523, EB through MB are skipped and KB gives 943523 / 1024 = 921.41KB.
        for (UnitFormat format : UNIT_FORMATS) {
            if (size >= format.threshold) {
                return format.format(size);
            }
        }

        // Values below 1000, including zero and negatives, come back as the bare number with no
        // unit.
        return String.valueOf(size);
    }

    private static final int BUFFER_SIZE = 4 * 1024;

    /**
     * Gets a string from an InputStream using the supplied encoding.
     *
     * @param stream The input stream to read from
     * @param encoding The encoding
     * @return The string contents of the InputStream
     */
    public static String stringFromInputStream(final InputStream stream, final String encoding) {
        try {
            if (stream == null) {
                throw new IllegalArgumentException("stream may not be null.");
            }

            String usingEncoding = encoding;

            // A null or empty encoding falls back to the JVM's file.encoding property, or utf-8 if
            // that property is unset.
            if (TextUtils.isEmpty(encoding)) {
                usingEncoding = System.getProperty("file.encoding", "utf-8");
            }

            InputStreamReader isr = null;
            isr = new InputStreamReader(stream, usingEncoding);

            final StringWriter sw = new StringWriter();

            final char[] buffer = new char[BUFFER_SIZE];
            int count = 0;
            while ((count = isr.read(buffer)) > 0) {
                sw.write(buffer, 0, count);
            }
            return sw.toString();
        } catch (IOException e) {
            // The IOException escapes unchecked, and the throw keyword lets the compiler treat
            // this branch as ending the method.
            throw sneakyThrow(e);
        }
    }

    public static String neutralFormat(final String format, final Object... args) {
        // An empty language and country give the root locale, so output is the same whatever the
        // device locale.
        return String.format(new Locale("", ""), format, args);
    }

    public static boolean urlStartsWithIgnoreScheme(String url, String prefix){
        try {
            // URI.create throws IllegalArgumentException on malformed input, which the catch below
            // turns into false.
            URI urlURI = URI.create(url);
            URI prefixURI = URI.create(prefix);
            if (urlURI == null || prefixURI == null) {
                return false;
            }
            // Relative and opaque URIs have no host, so they never match.
            if (urlURI.getHost() == null || prefixURI.getHost() == null){
                return false;
            }
            if (urlURI.getPath() == null || prefixURI.getPath() == null){
                return false;
            }
            return (urlURI.getHost().equalsIgnoreCase(prefixURI.getHost()) && urlURI.getPath().toLowerCase().startsWith(prefixURI.getPath().toLowerCase()));
        }catch(IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }
    }

    public static String getUrlVerifiedStr(String url){
        if (url == null) {
            return "";
        }
        String urlcon = url;
        // A value is hashed when it matches the web URL pattern or parses as a URI with a scheme;
        // anything else, such as plain text, is returned unchanged.
        if (Regex.WEB_URL_PATTERN.matcher(urlcon).matches()) {
            urlcon = SecurityUtil.md5Hash(urlcon);
        } else {
            try {
                final URI uri = URI.create(urlcon);
                if (uri == null) {
                    return urlcon;
                }
                if (uri.getScheme() == null) {
                    return urlcon;
                }
            }catch (IllegalArgumentException e){
                return urlcon;
            }
            urlcon = SecurityUtil.md5Hash(urlcon);
        }
        return urlcon;
    }

    public static boolean startsWithIgnoreCase(String str,String prefix){
        if (str != null && prefix != null) {
            return str.toLowerCase().startsWith(prefix.toLowerCase());
        } else {
            return false;
        }
    }

    public static String getLikeUrlSelection(String urlkey, String url){
        // Matches the URL both as given and with its trailing slash toggled, so 'a.com/' yields
        // key = 'a.com/' or key = 'a.com', each value quoted by sqlEscapeString.
        String sel = urlkey + " = " + DatabaseUtils.sqlEscapeString(url) + " or ";
        url = (url.endsWith("/")) ? url.substring(0, url.length() - 1) : url + "/";
        sel += urlkey + " = " + DatabaseUtils.sqlEscapeString(url);
        return sel;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original throwable is rethrown as is
        // and the method never returns.
        throw (T) thrown;
    }
}
