/*
 * Prepares the game's resource data on disk. The Data.zip archive is taken from the APK assets,
 * from a previously downloaded copy or from a network download, and is extracted into the parent
 * of the configured resource path. A .VERSION file is then written inside the resource path.
 * Version checks compare that stored version against the VERSION asset bundled in the APK, and
 * both values are cached in static fields so later calls skip the file reads. Downloads and
 * extraction use the same Data.zip location, so extractResourceData finds a downloaded archive
 * when the asset is absent. All methods are static and hold no locks.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.utils.IOUtilities;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.NetworkUtil;
import com.cybelix.game.android.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Manages resource data and provides many methods to manage them.
 */
public class ResourcesManager {
    private static final String TAG = ResourcesManager.class.getSimpleName();

    /**
     * Archive name used both as the asset name and as the file name in the parent of the resource
     * path.
     */
    private static final String DATA_FILE_NAME = "Data.zip";
    /**
     * Asset in the APK that holds the built-in resource version.
     */
    private static final String DATA_VERSION_FILE_NAME = "VERSION";
    /**
     * File inside the resource path that records the version written by the last successful
     * extraction.
     */
    private static final String RES_VERSION_FILE_NAME = ".VERSION";
    private static final int BUFFER_SIZE = 4096;

    /**
     * Cache of the extracted version, set after extraction and on the first non-empty read of
     * .VERSION; a null or empty value forces a file read.
     */
    private static String s_currentResourceVersion;
    /**
     * Cache of the bundled version. Only a non-empty value is served from it, so a missing or
     * blank asset is read again on every call.
     */
    private static String s_builtInResourceVersion;

    /**
     * Copies resource data from APK's assets folder to external storage.
     *
     * @return true if success, false if fail
     */
    public static boolean copyData() {
        // Stays false unless unzip runs, so any failure while opening or copying the asset gives
        // false.
        boolean ret = false;

        Context appContext = AppConfig.getInstance().getAppContext();
        // The archive goes to the parent of the resource directory; for example, a resource path
        // /x/Data gives /x, and the entries are extracted there.
        File appRootDir = (new File(AppConfig.getInstance().getResourcePath())).getParentFile();

        AssetManager am = appContext.getAssets();
        InputStream is = null;
        OutputStream output = null;
        File dataFile = new File(appRootDir, DATA_FILE_NAME);
        try {
            is = am.open(DATA_FILE_NAME);
            // Overwrites any Data.zip already present at that location.
            output = new FileOutputStream(dataFile);
            copyStream(is, output);
            // Both streams are closed and nulled before unzipping, so the ZipFile reader opens a
            // complete file.
            is.close();
            is = null;
            output.close();
            output = null;

            Log.d(TAG, "copy file to " + dataFile);
            // unzip(String, String) catches its own exceptions and tells of them in its result.
            ret = unzip(dataFile.getAbsolutePath(), appRootDir + "/");
            Log.d(TAG, "unzip data path: " + appRootDir);

            // Do not unzip more than once
            dataFile.delete();
        } catch (IOException e) {
            // On an IOException from open or copy, the delete below is skipped, so a partly
            // written Data.zip may remain, and false is returned.
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Extracts Data.zip and then records the built-in version in .VERSION. Returns false when the
     * extraction fails or on any IOException, which can happen after some entries were already
     * written.
     */
    public static boolean extractResourceData() {
        // Starts true; only the early unzip failure and an IOException turn the result false.
        boolean ret = true;
        Context appContext = AppConfig.getInstance().getAppContext();
        File resPath = new File(AppConfig.getInstance().getResourcePath());
        File appRootDir = resPath.getParentFile();
        File dataFile = new File(appRootDir, DATA_FILE_NAME);

        AssetManager am = appContext.getAssets();
        InputStream is = null;
        try {
            Log.d(TAG, "Extracting %s to %s...", DATA_FILE_NAME, appRootDir);
            try {
                is = am.open(DATA_FILE_NAME);
            } catch (FileNotFoundException e) {
                // Try again with valid dataFile
                if (dataFile.exists()) {
                    is = new FileInputStream(dataFile);
                } else {
                    // Throw the orginal exception again if we still fail.
                    throw e;
                }
            }
            // Wrapping either source, the asset stream or the downloaded file, in a ZipInputStream
            // lets both go through the stream variant of unzip. The asset wins when both exist.
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            // A failed extraction returns before .VERSION is touched, so the previously recorded
            // version stays.
            if (!unzip(zis, appRootDir + "/")) {
                return false;
            }

            // The version file lives inside the resource path, not in the extraction root.
            File versionFile = new File(resPath, RES_VERSION_FILE_NAME);
            if (versionFile.exists()) {
                versionFile.delete();
            }
            // The recorded value comes from the APK's VERSION asset, not from the archive, and is
            // written even when it is an empty string.
            final String builtInVersion = loadBuiltInResourceVersion();
            FileOutputStream fos = new FileOutputStream(versionFile);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.write(String.valueOf(builtInVersion));
            writer.close();
            fos.close();
            // Updated only after the file is written, so the cache matches .VERSION.
            s_currentResourceVersion = builtInVersion;

        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only when both versions are non-empty and equal. A missing or blank .VERSION,
     * an empty built-in version or a read error all give false; for example, built-in "12" against
     * stored "11" gives false.
     */
    public static boolean compareResourceVersion() {
        final AppConfig appConfig = AppConfig.getInstance();
        boolean equalVersion = false;
        try {
            final String currentVersion = loadCurrentResourceVersion(appConfig);
            if (!currentVersion.isEmpty()) {
                final String builtInVersion = loadBuiltInResourceVersion();
                if (!builtInVersion.isEmpty()) {
                    Log.i(TAG, "Built-in resource version %s, current resource version: %s.",
                            builtInVersion, currentVersion);
                    equalVersion = builtInVersion.equals(currentVersion);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        return equalVersion;
    }

    /**
     * Returns the cached version when set; otherwise reads .VERSION from the given config's
     * resource path. A missing or blank file gives an empty string, which is not cached, so the
     * file is checked again next time. An IOException from opening or reading propagates to the
     * caller.
     */
    public static String loadCurrentResourceVersion(final AppConfig appConfig) throws IOException {
        String currentVersion = "";
        if (TextUtils.isEmpty(s_currentResourceVersion)) {
            final File resPath = new File(appConfig.getResourcePath());
            final File versionFile = new File(resPath, RES_VERSION_FILE_NAME);
            if (!versionFile.exists()) {
                Log.i(TAG, "Resource version not found, may be this is a old version.");
            } else {
                final InputStreamReader is = new InputStreamReader(new FileInputStream(versionFile));
                final StringBuilder builder = new StringBuilder();
                // At most 64 chars are taken, from a single read call. Unfilled slots hold char
                // value 0, which trim() strips because it removes every char up to the space char.
                char[] buffer = new char[64];
                is.read(buffer);
                builder.append(buffer);
                is.close();
                currentVersion = builder.toString().trim();

                if (currentVersion.isEmpty()) {
                    Log.i(TAG, "Resource version %s is invalid.", currentVersion);
                    currentVersion = "";
                } else {
                    s_currentResourceVersion = currentVersion;
                }
            }
        } else {
            currentVersion = s_currentResourceVersion;
        }
        return currentVersion;
    }

    /**
     * Reads the VERSION asset through StringUtils and caches the trimmed text. A missing or blank
     * asset yields an empty string, which is stored but, being empty, does not prevent a fresh
     * asset read on the next call.
     */
    public static String loadBuiltInResourceVersion() {
        String builtInVersion = "";
        if (!TextUtils.isEmpty(s_builtInResourceVersion)) {
            builtInVersion = s_builtInResourceVersion;
        } else {
            String version = StringUtils.loadFromAssets(AppContext.getInstance(), DATA_VERSION_FILE_NAME).trim();
            if (TextUtils.isEmpty(version)) {
                Log.w(TAG, "Built-in resource version file can not be found, use version empty instead.");
                version = "";
            } else {
                version = version.trim();
                if (version == null || version.isEmpty()) {
                    Log.w(TAG, "Built-in resource version %s is invalid, use version empty instead.", version);
                    version = "";
                }
            }
            s_builtInResourceVersion = version;
            builtInVersion = version;
        }
        return builtInVersion;
    }

    /**
     * Copies in 2048-byte chunks until read returns no bytes. Neither stream is closed here; the
     * caller closes both.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[2048];
        while (true) {
            int readSize = is.read(buffer);
            if (readSize <= 0) {
                break;
            }
            os.write(buffer, 0, readSize);
        }
    }

    /**
     * Checks that the file resolves to a location inside the target directory.
     */
    private static boolean isInsideDir(String targetDir, File file) throws IOException {
        // The trailing separator stops a sibling that shares a prefix from passing: with target
        // /x, the file /xy/a does not start with /x/. getCanonicalPath resolves .. segments, so an
        // entry named ../a resolves outside the target and fails.
        String dirPath = new File(targetDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Extracts every entry under targetDir, which must end with a separator because names are
     * appended directly. Any exception ends extraction and gives false, and files already written
     * stay.
     */
    public static boolean unzip(ZipInputStream zis, String targetDir) {
        try {
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                // The check runs before any directory or file is created, so a skipped entry
                // writes nothing.
                if (!isInsideDir(targetDir, new File(targetDir + ze.getName()))) {
                    // Skip entries that would be written outside the target directory
                    continue;
                }
                if (ze.isDirectory()) {
                    File unzipFile = new File(targetDir + ze.getName());
                    unzipFile.mkdirs();
                } else {
                    // A fresh buffer wraps zis for each entry; ZipInputStream returns -1 at the
                    // end of the current entry, so each copy stops at the entry boundary. It is
                    // not closed, because closing it would also close zis and end the loop.
                    BufferedInputStream innerZipStream = new BufferedInputStream(zis);
                    File unzipFile = new File(targetDir + ze.getName());

                    File parentDir = unzipFile.getParentFile();

                    // Parents are created for file entries because an archive need not list
                    // directory entries before the files inside them.
                    if (null != parentDir) {
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                    }
                    int size = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    Log.d(TAG, "Unzipping %s...", ze.getName());
                    FileOutputStream fOutStream = new FileOutputStream(unzipFile);
                    BufferedOutputStream innerOutStream = new BufferedOutputStream(
                            fOutStream, BUFFER_SIZE);
                    while ((size = innerZipStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        innerOutStream.write(buffer, 0, size);
                    }

                    innerOutStream.flush();
                    // Closing the buffered stream also closes fOutStream.
                    innerOutStream.close();
                }
            }
        } catch (Exception e) {
            // Any exception, including an IOException from the path check, ends the whole
            // extraction with false and prints nothing.
            return false;
        }
        return true;
    }

    /**
     * Same extraction as the stream variant, but it reads through ZipFile and also prints
     * exceptions.
     */
    public static boolean unzip(String zipFile, String targetDir) {
        try {
            // Each entry is opened separately with getInputStream and closed after copying, while
            // zipSource stays open until every entry is done.
            ZipFile zipSource = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zipSource.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!isInsideDir(targetDir, new File(targetDir + entry.getName()))) {
                    // Skip entries that would be written outside the target directory
                    continue;
                }
                if (entry.isDirectory()) {
                    File unzipFile = new File(targetDir + entry.getName());
                    unzipFile.mkdirs();
                } else {
                    BufferedInputStream innerZipStream = new BufferedInputStream(
                            zipSource.getInputStream(entry));
                    File unzipFile = new File(targetDir + entry.getName());
                    File parentDir = unzipFile.getParentFile();
                    if (null != parentDir) {
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                    }
                    int size = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];

                    FileOutputStream fOutStream = new FileOutputStream(unzipFile);
                    BufferedOutputStream innerOutStream = new BufferedOutputStream(
                            fOutStream, BUFFER_SIZE);

                    while ((size = innerZipStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        innerOutStream.write(buffer, 0, size);
                    }

                    innerOutStream.flush();
                    innerOutStream.close();
                    innerZipStream.close();
                }

            }
            // Reached only when every entry succeeded.
            zipSource.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The archive is downloaded to Data.zip.tmp and, once complete, copied over Data.zip and the
     * temp file deleted. A failed download keeps the temp file for a resumed download. A copy
     * failure is printed and also gives false.
     */
    public static boolean downloadResource(NetworkUtil.ProgressListener listener, boolean restartDownload) {
        // The download address depends on the built-in version read from the APK.
        String url = CommonSettings.getSharedInstance().getResourceDownloadUri(
                loadBuiltInResourceVersion()).toString();

        File resDir = (new File(AppConfig.getInstance().getResourcePath())).getParentFile();
        File dataFile = new File(resDir, DATA_FILE_NAME);

        String tempFilePath = dataFile.toString() + ".tmp";
        File tempFile = new File(tempFilePath);
        // restartDownload is passed inverted, so a true argument here sends false to downloadFile.
        boolean result = NetworkUtil.downloadFile(url, tempFilePath, !restartDownload, listener);
        if (result) {
            try {
                IOUtilities.copyFile(tempFile, dataFile);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
            // The temp file is deleted even when the copy failed, so a failed copy leaves no temp
            // file behind.
            tempFile.delete();
        }
        return result;
    }
}
