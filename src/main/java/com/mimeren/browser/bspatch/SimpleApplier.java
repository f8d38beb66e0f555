/*
 * Rebuilds a zip archive, such as an APK, from an old archive and a patch archive whose patch.txt
 * entry lists one action per line. Lines are handled in order, and each action line appends one
 * entry to a new zip written beside the target. Unchanged entries are copied from the old archive,
 * modified ones are rebuilt by running BSPatch on extracted copies in a temp folder, and added
 * ones are copied from the patch archive. An S: line compares a signature hash of the old archive.
 * When every line succeeds, the new zip replaces the target.
 */
package com.mimeren.browser.bspatch;

import android.util.Log;

import com.mimeren.browser.task.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Simple apply
 */
class SimpleApplier {
    static private final String TAG = "SimpleApplier";
    private boolean mEnableLog = false;
    private File mNewFile;
    private File mTempDir;
    private ZipFile mOldFile;
    private ZipFile mPatchFile;

    public SimpleApplier(boolean enableLog) {
        mEnableLog = enableLog;
    }

    public SimpleApplier() {
        this(false);
    }

    public void setEnableLog(boolean enableLog) {
        mEnableLog = enableLog;
    }

    public void apply(File oldFile, File newFile, ZipFile patchFile)
            throws IOException {
        Utils.ALOGD("Open old file start");
        mOldFile = new ZipFile(oldFile);
        Utils.ALOGD("Open old file end");
        mNewFile = newFile;
        mPatchFile = patchFile;
        // Working folder for extracted old entries, patches and patched output, e.g. base.apk
        // gives base.apk.tmp.
        mTempDir = new File(newFile.getPath() + ".tmp");

        ZipEntry configEntry = mPatchFile.getEntry(Constants.PATCH_CONFIG_FILE);
        if (configEntry == null) {
            throw new RuntimeException("Can't find " + Constants.PATCH_CONFIG_FILE + " in " + mPatchFile.getName());
        }
        // Output is built under a separate name, e.g. base.apk.zip, and moved onto the target only
        // after every line has been processed.
        File newZipFile = new File(mNewFile.getPath() + ".zip");
        ZipOutputStream zipOutStream = new ZipOutputStream(new FileOutputStream(
                newZipFile));

        String line = null;
        BufferedReader reader = new BufferedReader(IoUtils.newReader(mPatchFile.getInputStream(configEntry)));
        String head = reader.readLine();
        if (!Constants.SIMPLE_PATCH_HEAD.equals(head)) {
            // Closes the output stream before throwing so its file handle is released.
            zipOutStream.close();
            throw new RuntimeException("SimpleApplier can't process head " + head);
        }
        String versionLine = reader.readLine();
        if (!Applier.checkVersionHead(versionLine)) {
            zipOutStream.close();
            throw new RuntimeException("SimpleApplier can't process version head " + versionLine);
        }
        Utils.ALOGD("Parse cmd start");
        long start = System.currentTimeMillis();
        // Entries are appended in the order of the config lines, so the new archive's entry order
        // follows patch.txt.
        while ((line = reader.readLine()) != null) {
            log(line);
            if (line.startsWith(Constants.P_UNCHANGED_FILE)) {
                processUnchangedFile(
                        zipOutStream,
                        line.substring(Constants.P_UNCHANGED_FILE.length()
                                + Constants.SPLIT.length()));
            } else if (line.startsWith(Constants.P_MODIFIED_FILE)) {
                processModifiedFile(
                        zipOutStream,
                        line.substring(Constants.P_MODIFIED_FILE.length()
                                + Constants.SPLIT.length()));
            } else if (line.startsWith(Constants.P_ADDED_FILE)) {
                processAddedFile(
                        zipOutStream,
                        line.substring(Constants.P_ADDED_FILE.length()
                                + Constants.SPLIT.length()));
            } else if (line.startsWith(Constants.P_COMMENT)) {
                // skip
            } else if (line.startsWith(Constants.P_SIGN_HASH)) {
                // The check reads only the old archive, so its position among the lines does not
                // change what it compares.
                checkSignHash(mOldFile,
                        line.substring(Constants.P_SIGN_HASH.length() + Constants.SPLIT.length()));
            } else {
                throw new RuntimeException("Can't process line " + line);
            }
        }
        Utils.ALOGD("Parse cmd end, cost %dms", System.currentTimeMillis() - start);
        Utils.closeStream(reader);
        Utils.closeStream(zipOutStream);

        mOldFile.close();
        mPatchFile.close();

        if (mNewFile.exists()) {
            if (!mNewFile.delete()) {
                Log.w(TAG, "delete file failed");
            }
        }
        // The target is removed first and then the built zip takes its name; a failure in either
        // step is only logged.
        if (!newZipFile.renameTo(mNewFile)) {
            Log.w(TAG, "rename file failed");
        }

        Utils.ALOGD("deleteDir start");
        Utils.deleteDir(mTempDir, true);
        Utils.ALOGD("deleteDir end");
        Utils.ALOGD("Apply finished.");
    }

    /**
     * Passes when the computed hash occurs anywhere within the expected text, because the test is
     * a substring match, not equality.
     */
    private void checkSignHash(ZipFile oldFile, String expectedHash) {
        Utils.ALOGD("checkSignHash start");
        String currentHash = Utils.getApkSigFileMd5(oldFile);
        if (!expectedHash.contains(currentHash)) {
            throw new RuntimeException(String.format("Sign hash doesn't match, current is %s, expected is %s",
                    currentHash, expectedHash));
        }
        Utils.ALOGD("checkSignHash end");
    }

    /**
     * Entries whose names end this way go through addFileToZip; every other entry goes through
     * addUncompressFileToZip with an explicit size and CRC.
     */
    private static boolean needCompress(String name) {
        return name.endsWith(".xml") || name.endsWith(".dex")
                || name.endsWith(".so") || name.endsWith(".jar");
    }

    /**
     * Reads the payload from the patch archive under PATCHES_DIR, e.g. "A: res/new.png" reads
     * /patches/res/new.png and writes it as res/new.png, reusing that entry's size and CRC on the
     * uncompressed route.
     */
    private void processAddedFile(ZipOutputStream zipOutputStream, String file)
            throws IOException {
        String newPath = Constants.PATCHES_DIR + "/" + file;
        ZipEntry entry = mPatchFile.getEntry(newPath);
        if (entry == null) {
            throw new RuntimeException("Can't find patch file " + newPath);
        }
        if (needCompress(file)) {
            Utils.addFileToZip(zipOutputStream, file,
                    mPatchFile.getInputStream(entry));
        } else {
            Utils.addUncompressFileToZip(zipOutputStream, file, entry.getSize(), entry.getCrc(),
                    mPatchFile.getInputStream(entry));
        }
    }

    /**
     * For "M: classes.dex", the old entry is extracted to classes.dex.old and /patches/classes.dex
     * to classes.dex.patch in the temp folder, then bspatch writes classes.dex there. If either
     * source entry is missing, a RuntimeException is thrown.
     */
    private void processModifiedFile(ZipOutputStream zipOutputStream,
            String file) throws IOException {
        String patchPath = Constants.PATCHES_DIR + "/" + file;
        ZipEntry entry = mOldFile.getEntry(file);
        if (entry == null) {
            throw new RuntimeException("Can't find old file " + file);
        }
        File oldFile = resolveInDir(mTempDir, file + ".old");
        File patchFile = resolveInDir(mTempDir, file + ".patch");
        File newFile = resolveInDir(mTempDir, file);
        Utils.extractZipFile(mOldFile, entry, oldFile);
        entry = mPatchFile.getEntry(patchPath);
        if (entry == null) {
            throw new RuntimeException("Can't find patch file " + patchPath);
        }
        Utils.extractZipFile(mPatchFile, entry, patchFile);
        BSPatch.applyPatch(oldFile, newFile, patchFile);

        if (needCompress(file)) {
            Utils.addFileToZip(zipOutputStream, file, new FileInputStream(
                    newFile));
        } else {
            // The patched file has no archive entry of its own, so its size and CRC are computed
            // from the file on disk.
            Utils.addUncompressFileToZip(zipOutputStream, file, newFile.length(),
                    Utils.getFileCrc(newFile), new FileInputStream(newFile));
        }
    }

    /**
     * Copies the old archive's entry under the same name, reusing its recorded size and CRC on the
     * uncompressed route; a name missing from the old archive aborts the apply.
     */
    private void processUnchangedFile(ZipOutputStream zipOutputStream,
            String file) throws IOException {
        ZipEntry entry = mOldFile.getEntry(file);
        if (entry == null) {
            throw new RuntimeException("Can't find old file " + file);
        }
        if (needCompress(file)) {
            Utils.addFileToZip(zipOutputStream, file,
                    mOldFile.getInputStream(entry));
        } else {
            Utils.addUncompressFileToZip(zipOutputStream, file, entry.getSize(), entry.getCrc(),
                    mOldFile.getInputStream(entry));
        }
    }

    private void log(CharSequence msg) {
        if (mEnableLog) {
            System.out.println(msg);
        }
    }

    /**
     * Names such as ../x that resolve outside the temp folder throw, and the trailing separator
     * keeps sibling folders with a longer name from passing.
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new RuntimeException("Invalid entry name " + name);
        }
        return file;
    }
}
