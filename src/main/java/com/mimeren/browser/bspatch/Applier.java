/*
 * Builds newApk from oldApk plus patchZip, through the native BSPatch routine when it is enabled
 * and loaded, otherwise in Java. The Java path reads the first line of the patch config entry,
 * then hands an open ZipFile to the applier that head names and closes it afterwards. Listener
 * start and end callbacks bracket whichever path runs.
 */
package com.mimeren.browser.bspatch;

import com.mimeren.browser.task.IoUtils;
import com.mimeren.browser.update.UpdateListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Rebuilds a new APK from the old APK and a patch zip. The first line of the zip's patch.txt
 * picks SimpleApplier or BatchApplier.
 */
public class Applier {
    private final UpdateListener listener;

    public Applier(UpdateListener listener) {
        this.listener = listener;
    }

    public void apply(File oldApk, File newApk, File patchZip) throws IOException {
        if (Constants.USE_NATIVE_APPLIER && BSPatch.isJniEnable()) {
            listener.onNativeApplyStart();
            int ret = BSPatch.applyDolphinPatch(oldApk.getPath(), newApk.getPath(), patchZip.getPath());
            listener.onNativeApplyEnd();
            // A nonzero native result becomes an exception; onNativeApplyEnd has already fired, so
            // listeners see the end even on failure.
            if (ret != 0) {
                throw new RuntimeException("Native apply failed, ret: " + ret);
            }
            return;
        }
        listener.onJavaApplyStart();
        // The head comes from a separate ZipFile that readHead closes before the main one is
        // opened.
        String head = readHead(patchZip);
        ZipFile zipFile = new ZipFile(patchZip);
        try {
            if (Constants.SIMPLE_PATCH_HEAD.equals(head)) {
                new SimpleApplier().apply(oldApk, newApk, zipFile);
            } else if (Constants.BATCH_PATCH_HEAD.equals(head)) {
                new BatchApplier().apply(oldApk, newApk, zipFile);
            } else {
                // An unknown head, or null from an empty config entry, ends here without
                // onJavaApplyEnd being called.
                throw new RuntimeException("Unknown patch head " + head);
            }
        } finally {
            // Closed on every path, including an exception from the applier.
            zipFile.close();
        }
        listener.onJavaApplyEnd();
    }

    private static String readHead(File patchZip) throws IOException {
        ZipFile zipFile = new ZipFile(patchZip);
        try {
            ZipEntry entry = zipFile.getEntry(Constants.PATCH_CONFIG_FILE);
            if (entry == null) {
                throw new RuntimeException("Can't find " + Constants.PATCH_CONFIG_FILE + " in " + patchZip);
            }
            // Only the first line is read; it is null when the entry is empty.
            return new BufferedReader(IoUtils.newReader(zipFile.getInputStream(entry))).readLine();
        } finally {
            zipFile.close();
        }
    }

    /**
     * Accepts "Version N" for MIN_VERSION <= N <= VERSION.
     */
    static boolean checkVersionHead(String line) {
        String prefix = Constants.VERSION_HEAD + Constants.SPLIT;
        if (line == null || !line.startsWith(prefix)) {
            return false;
        }
        try {
            // trim allows spaces around the number, e.g. a prefix followed by " 3 " parses as 3;
            // text that is not a number returns false instead of throwing.
            int version = Integer.parseInt(line.substring(prefix.length()).trim());
            return version >= Constants.MIN_VERSION && version <= Constants.VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
