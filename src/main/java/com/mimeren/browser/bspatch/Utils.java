/*
 * File and zip helpers for patch application: recursive delete, entry extraction, writing deflated
 * or stored entries, the CRC32 of a file and an MD5 of an APK's signature block. The stream
 * helpers share one rule: copy and md5Hex always close the input stream they get but leave the
 * output open, so callers close their ZipOutputStream or FileOutputStream themselves. Debug output
 * is switched by Constants.LOGD_ENABLE.
 */
package com.mimeren.browser.bspatch;

import android.util.Log;

import com.mimeren.browser.task.HexUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Utils {
    private static final String TAG = "bspatch";

    static void ALOGD(String fmt, Object... args) {
        if (Constants.LOGD_ENABLE) {
            // With no arguments the text is logged as is, so a literal '%' in it is never read as
            // a format directive.
            Log.d(TAG, args.length == 0 ? fmt : String.format(fmt, args));
        }
    }

    static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Close failures are logged and swallowed, so this can run in finally blocks
                // without replacing the exception already in flight.
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Deletes the directory's content, and the directory itself when includeSelf is set.
     */
    static void deleteDir(File dir, boolean includeSelf) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recurses with includeSelf true, since a directory can be deleted only once
                    // it is empty.
                    deleteDir(file, true);
                } else {
                    // The delete result is not checked; a file that can't be removed stays without
                    // an error.
                    file.delete();
                }
            }
        }
        if (includeSelf) {
            dir.delete();
        }
    }

    /**
     * Writes the entry's content to file; missing parent directories are created.
     */
    static void extractZipFile(ZipFile zipFile, ZipEntry entry, File file) throws IOException {
        File parent = file.getParentFile();
        // exists is checked first because mkdirs returns false for a directory that is already
        // there.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Can't create " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            copy(zipFile.getInputStream(entry), out);
        } finally {
            // The output is closed here; copy has already closed the entry's input.
            out.close();
        }
    }

    /**
     * Lower-case hex MD5 of the APK's signature block (META-INF/*.RSA, .DSA or .EC), "" for an
     * APK without one.
     */
    static String getApkSigFileMd5(ZipFile apk) {
        Enumeration<? extends ZipEntry> entries = apk.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Upper-cased so that names such as meta-inf/cert.rsa match in any letter case.
            String name = entry.getName().toUpperCase();
            if (name.startsWith("META-INF/") && (name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC"))) {
                try {
                    // Returns the first match in zip order, so an APK with several signature
                    // blocks is identified by whichever comes first.
                    return md5Hex(apk.getInputStream(entry));
                } catch (IOException e) {
                    // Rethrown unchecked, so this overload declares no IOException.
                    throw new RuntimeException("Can't read " + entry.getName(), e);
                }
            }
        }
        return "";
    }

    public static String getApkSigFileMd5(File apk) throws IOException {
        ZipFile zipFile = new ZipFile(apk);
        try {
            return getApkSigFileMd5(zipFile);
        } finally {
            // The ZipFile is closed even when hashing throws.
            zipFile.close();
        }
    }

    /**
     * Adds a deflated entry; the input stream is closed.
     */
    static void addFileToZip(ZipOutputStream zip, String name, InputStream in) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // For a deflated entry ZipOutputStream works out size and CRC itself as it writes.
        entry.setMethod(ZipEntry.DEFLATED);
        zip.putNextEntry(entry);
        copy(in, zip);
        zip.closeEntry();
    }

    /**
     * Adds a stored entry, which needs its size and CRC up front; the input stream is closed.
     */
    static void addUncompressFileToZip(ZipOutputStream zip, String name, long size, long crc, InputStream in)
            throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(size);
        // A stored entry's compressed size equals its size; size and crc must match the bytes
        // written, or ZipOutputStream throws a ZipException when the entry is closed.
        entry.setCompressedSize(size);
        entry.setCrc(crc);
        zip.putNextEntry(entry);
        copy(in, zip);
        zip.closeEntry();
    }

    /**
     * Computes the CRC32 of the whole file, the value addUncompressFileToZip needs before it
     * writes a stored entry.
     */
    static long getFileCrc(File file) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                crc.update(buffer, 0, n);
            }
        } finally {
            closeStream(in);
        }
        return crc.getValue();
    }

    private static String md5Hex(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                closeStream(in);
            }
            return HexUtils.toHexString(digest.digest(), false);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies in to out and closes in; out stays open.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Loops until read returns -1; a read of 0 bytes just goes round again.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            closeStream(in);
        }
    }
}
