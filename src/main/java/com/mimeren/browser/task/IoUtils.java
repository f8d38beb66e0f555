/*
 * Small stream and file helpers that read whole streams and files, write and copy files, and close
 * whatever they open.
 */
package com.mimeren.browser.task;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class IoUtils {

    public static InputStreamReader newReader(InputStream in) {
        // Always decodes as UTF-8, whatever the platform's default charset is.
        return new InputStreamReader(in, Charset.forName("UTF-8"));
    }

    /**
     * Null is ignored; a failing close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Reads the whole file as UTF-8. Returns null when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            // A missing file also ends up in the catch, because FileInputStream's constructor
            // throws FileNotFoundException, which is an IOException.
            return readString(new FileInputStream(path), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String readString(InputStream in, String charset) throws IOException {
        // Closing the reader also closes in, so the caller must not use the stream again.
        Reader reader = new InputStreamReader(in, charset);
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[4096];
            // Reads 4096 chars at a time until read returns -1; an empty stream gives "".
            for (int n; (n = reader.read(buffer)) != -1; ) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Replaces the file's content; the parent directory is created when missing.
     */
    public static void writeString(File file, String text, String charset) throws IOException {
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the directory could not be made, the
        // FileOutputStream below fails instead.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream empties an existing file before the new text is written.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset);
        try {
            writer.write(text);
        } finally {
            closeQuietly(writer);
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            // The target is opened inside the try, so a failure to create it still closes the
            // source.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            closeQuietly(in);
            if (out != null) {
                // The target is closed without closeQuietly, so an error from closing it reaches
                // the caller.
                out.close();
            }
        }
    }
}
