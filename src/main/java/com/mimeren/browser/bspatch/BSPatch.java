/*
 * Applies binary diffs between files, and creates them, through a native library when it loads,
 * otherwise by running the bspatch and bsdiff commands as child processes. A static initializer
 * tries the library once and stores the outcome in a flag that every call reads, so the chosen
 * path stays fixed while the class is loaded. Both paths take the old, new and patch file in the
 * same order, and both turn a non-zero result into a RuntimeException.
 */
package com.mimeren.browser.bspatch;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BSPatch {
    private static final String TAG = "BSPatch";

    /**
     * Stays false unless loadLibrary returns normally; any Throwable during loading, including a
     * missing library, leaves it false and selects the command fallback.
     */
    private static boolean sJniEnable = false;
    static {
        try {
            System.loadLibrary("dpatch");
            sJniEnable = true;
        } catch (Throwable e) {
            sJniEnable = false;
        }
    }

    public static void applyPatch(File oldFile, File newFile, File patchFile)
            throws IOException {
        if (sJniEnable) {
            // The native route does no existence checks here, and any non-zero return code is
            // reported together with all three paths.
            int ret = applyBSPatch(oldFile.getPath(), newFile.getPath(), patchFile.getPath());
            if (ret != 0) {
                throw new RuntimeException(String.format("bspatch failed, ret: %d, oldFile: %s, newFile: %s, patchFile: %s",
                        ret, oldFile.getPath(), newFile.getPath(), patchFile.getPath()));
            }
        } else {
            if (!oldFile.exists()) {
                throw new FileNotFoundException(oldFile.getPath() + " doesn't exists.");
            }

            if (!patchFile.exists()) {
                throw new FileNotFoundException(patchFile.getPath() + " doesn't exists.");
            }

            // Makes sure the output's folder exists before the command writes into it; a false
            // result is only logged and does not stop the patch.
            if (!newFile.getParentFile().mkdirs()) {
                Log.w(TAG, "make dirs failed");
            }

            Process process = Runtime.getRuntime().exec(new String[] {"bspatch",
                    oldFile.getPath(), newFile.getPath(), patchFile.getPath()});
            try {
                // Blocks until the command ends so its exit code can be read; an interrupt is
                // rethrown as an unchecked exception.
                process.waitFor();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            int exitValue = process.exitValue();
            if (exitValue != 0) {
                throw new RuntimeException(String.format("bspatch failed, exitValue: %d, oldFile: %s, newFile: %s, patchFile: %s",
                        exitValue, oldFile.getPath(), newFile.getPath(), patchFile.getPath()));
            }
        }
    }

    public static void createPatch(File oldFile, File newFile, File patchFile)
            throws IOException {
        if (sJniEnable) {
            // Diff creation is only available through the command fallback, so this always fails
            // while the library is loaded.
            throw new RuntimeException("Create patch doesn't support");
        } else {
            if (!oldFile.exists()) {
                throw new FileNotFoundException(oldFile.getPath() + " doesn't exists.");
            }

            if (!newFile.exists()) {
                throw new FileNotFoundException(newFile.getPath() + " doesn't exists.");
            }

            if (!patchFile.getParentFile().mkdirs()) {
                Log.w(TAG, "make dirs failed");
            }

            Process process = Runtime.getRuntime().exec(new String[] {"bsdiff",
                    oldFile.getPath(), newFile.getPath(), patchFile.getPath()});
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            int exitValue = process.exitValue();
            if (exitValue != 0) {
                throw new RuntimeException(String.format("bsdiff failed, exitValue: %d, oldFile: %s, newFile: %s, patchFile: %s",
                        exitValue, oldFile.getPath(), newFile.getPath(), patchFile.getPath()));
            }
        }
    }

    public static boolean isJniEnable() {
        return sJniEnable;
    }

    /* ------ native part -------- */

    static native int applyDolphinPatch(String oldApkPath, String newApkPath, String patchPath);
    /**
     * Native entry used by applyPatch, which treats a return of 0 as success and any other value
     * as failure.
     */
    static native int applyBSPatch(String oldFilePath, String newFilePath, String patchPath);
    /* ---- end of native part --- */
}
