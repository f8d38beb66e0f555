/*
 * Applies a chain of patch archives stored inside one outer zip, whose patch.txt entry lists them
 * in order. Each P: line extracts one inner archive into a temp folder beside the target and hands
 * it to SimpleApplier. That step's output becomes the old file for the next line, so the lines
 * must appear in the order the patches build on each other. After the last line, the final
 * intermediate file is renamed to the target and the temp folder is removed.
 */
package com.mimeren.browser.bspatch;

import android.util.Log;

import com.mimeren.browser.task.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Batch apply
 */
class BatchApplier {
    private static final String TAG = "BatchApplier";
    /**
     * Starts as the caller's old file and is replaced by each step's output, so it always names
     * the newest intermediate result.
     */
    private File mOldFile;
    private File mNewFile;
    private File mTempDir;
    private ZipFile mPatchFile;
    private boolean mEnableLog = false;

    public BatchApplier(boolean enableLog) {
        mEnableLog = enableLog;
    }

    public BatchApplier() {
        this(false);
    }

    public void setEnableLog(boolean enableLog) {
        mEnableLog = enableLog;
    }

    public void apply(File oldFile, File newFile, ZipFile patchFile)
            throws IOException {
        mOldFile = oldFile;
        mNewFile = newFile;
        mPatchFile = patchFile;
        // Sibling folder of the target, e.g. app.apk gives app.apk.tmp; every intermediate file of
        // the chain lives here.
        mTempDir = new File(newFile.getPath() + ".tmp");

        ZipEntry configEntry = mPatchFile.getEntry(Constants.PATCH_CONFIG_FILE);
        if (configEntry == null) {
            throw new RuntimeException("Can't find " + Constants.PATCH_CONFIG_FILE + " in " + mPatchFile.getName());
        }

        String line = null;
        BufferedReader reader = new BufferedReader(IoUtils.newReader(mPatchFile.getInputStream(configEntry)));
        // The first two lines must be the batch head and a version line that
        // Applier.checkVersionHead accepts; anything else aborts before any entry is processed.
        String head = reader.readLine();
        if (!Constants.BATCH_PATCH_HEAD.equals(head)) {
            throw new RuntimeException("BatchApplier can't process head " + head);
        }
        String versionLine = reader.readLine();
        if (!Applier.checkVersionHead(versionLine)) {
            throw new RuntimeException("BatchApplier can't process version head " + versionLine);
        }
        while ((line = reader.readLine()) != null) {
            if (mEnableLog) {
                System.out.println(line);
            }
            if (line.startsWith(Constants.P_PATCH_FILE)) {
                // Drops the prefix and its separator, e.g. "P: step1.zip" yields "step1.zip".
                processPatchFile(line.substring(Constants.P_PATCH_FILE.length() + Constants.SPLIT.length()));
            } else if (line.startsWith(Constants.P_COMMENT)) {
                // skip
            } else {
                throw new RuntimeException("Can't process line " + line);
            }
        }
        Utils.closeStream(reader);

        mPatchFile.close();

        if (mNewFile.exists()) {
            if (!mNewFile.delete()) {
                Log.w(TAG, "delete file failed");
            }
        }
        // When the config has no P: lines, this renames the caller's original old file itself.
        if (!mOldFile.renameTo(mNewFile)) {
            Log.w(TAG, "rename file failed");
        }

        Utils.deleteDir(mTempDir, true);

        System.out.println("batch apply finished.");
    }

    /**
     * The nested applier writes to <entry>.new and keeps its own .tmp folder and .zip output next
     * to it, so all of its working files sit inside mTempDir.
     */
    private void processPatchFile(String entryName) throws IOException {
        ZipEntry zipEntry = mPatchFile.getEntry(entryName);
        if (zipEntry == null) {
            throw new RuntimeException("Can't find " + entryName + " in " + mPatchFile.getName());
        }
        File oldFile = mOldFile;
        File newFile = resolveInDir(mTempDir, entryName + ".new");
        File patchFile = resolveInDir(mTempDir, entryName);
        Utils.extractZipFile(mPatchFile, zipEntry, patchFile);
        ZipFile zipPatchFile = new ZipFile(patchFile);
        SimpleApplier applier = new SimpleApplier();
        applier.apply(oldFile, newFile, zipPatchFile);
        mOldFile = newFile;
    }

    /**
     * Rejects entry names that resolve outside dir: with dir /data/a.tmp, the name ../x resolves
     * to /data/x, which lacks the prefix /data/a.tmp/ and throws. The trailing separator keeps a
     * sibling such as /data/a.tmpx from passing.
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
