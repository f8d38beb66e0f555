package com.mimeren.browser.task;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.regex.Pattern;

public class ValidationUtils {
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[_A-Za-z][_A-Za-z0-9]{2,14}$", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    private static final Pattern RESERVED_NAME_PATTERN = Pattern.compile(".*Tapler.*|.*Admin.*|.*System.*|.*Mobo\\W*Tap.*|.*Mobo\\W*Square.*", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    public static final Pattern ILLEGAL_FILENAME_PATTERN = Pattern.compile("[\\\\/:*?<>|]+");
    
    public static final Pattern URL_PATTERN = Pattern.compile("(http://[a-zA-Z0-9+&@#/%?=~_\\-|!:\\.]*?)([^a-zA-Z0-9+&@#/%?=~_\\-|!:\\.]|$)");
    
    // control characters U+0000..U+001F, space and ideographic space
    private static final char[] ILLEGAL_CHARS = {
            '\u0000', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\u0007',
            '\b', '\t', '\n', '\u000b', '\f', '\r', '\u000e', '\u000f',
            '\u0010', '\u0011', '\u0012', '\u0013', '\u0014', '\u0015', '\u0016', '\u0017',
            '\u0018', '\u0019', '\u001a', '\u001b', '\u001c', '\u001d', '\u001e', '\u001f',
            ' ', '\u3000', };

    public static String readStream(final InputStream stream, final String charset) {
        if (stream == null) {
            throw new IllegalArgumentException("stream may not be null.");
        }
        String cs;
        if(TextUtils.isEmpty(charset)) {
           cs = System.getProperty("file.encoding", "utf-8"); 
        }
        else {
            cs = charset;
        }
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(stream, cs);
            StringWriter sw = new StringWriter();
            char[] chars = new char[4096];
            int len = reader.read(chars);
            while (len > 0) {
                sw.write(chars, 0, len);
                len = reader.read(chars);
            }
            return sw.toString();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
