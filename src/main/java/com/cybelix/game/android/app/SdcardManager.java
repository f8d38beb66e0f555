/*
 * Lays out the app's working directories under one root: the app's folder under Android/data on
 * external storage when that storage is mounted, otherwise a private app directory named assets.
 * Every getter goes through getDir, which creates the root and the named folder on each call, so
 * callers get a directory that exists even if it was removed in the meantime. init prepares cache,
 * Data, Data/CompiledShaders and temp, and places a .nomedia marker in cache, Data and temp.
 * Download is created only when first requested.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cybelix.game.android.utils.StorageUtil;

import java.io.File;
import java.io.IOException;

final class SdcardManager {
    private final static String DIR_CACHE  = "cache";
    private final static String DIR_DOWNLOAD = "Download";
    private final static String DIR_RESOURCE = "Data";
    /**
     * Nested inside Data; init creates Data first, and mkdirs would create the missing parent
     * anyway.
     */
    private final static String DIR_COMPILED_SHADERS = DIR_RESOURCE + "/" + "CompiledShaders";
    private final static String DIR_TEMP = "temp";

    public void init(){
        File file = getDir(DIR_CACHE);
        ensureDir(file);
        makeNoMedia(file);

        file = getDir(DIR_RESOURCE);
        ensureDir(file);
        makeNoMedia(file);

        file = getDir(DIR_COMPILED_SHADERS);
        ensureDir(file);

        file = getDir(DIR_TEMP);
        ensureDir(file);
        makeNoMedia(file);
    }

    public File getResourceDir() {
        return getDir(DIR_RESOURCE);
    }

    public File getDownloadDir(){
        return getDir(DIR_DOWNLOAD);
    }

    public File getTempDir(){
        return getDir(DIR_TEMP);
    }

    private File getDir(String dir) {
        File folder = ensureAppFolder();
        File ret = new File(folder, dir);
        ensureDir(ret);
        return ret;
    }

    /**
     * Returns the absolute path of a per-category subfolder of cache, creating it if absent; for
     * example, category images gives the root's cache/images.
     */
    public String getCacheDir(String category) {
        File dir = getDir(DIR_CACHE);
        File cacheDir = new File(dir, category);
        ensureDir(cacheDir);
        return cacheDir.getAbsolutePath();
    }

    private void makeNoMedia(File file) {
        File nomedia = new File(file, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The root is chosen again on every call, so mounting or removing external storage at runtime
     * switches later paths between the two roots.
     */
    private File ensureAppFolder() {
        File file = null;
        if (!hasSdcard()) {
            Log.e("SdcardManager", "No Sdcrad");
            file = AppConfig.getInstance().getAppContext().getDir("assets", Context.MODE_PRIVATE);
        } else {
            file = new File(StorageUtil.getExternalStorageDirectory(),
                    "Android/data/" + AppConfig.getInstance().getAppContext().getPackageName());
        }
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    private boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(StorageUtil.getExternalStorageState());
    }

    /**
     * A plain file at the path is deleted and replaced by a directory; failures of delete and
     * mkdirs are not reported.
     */
    private void ensureDir(File dir){
        if(dir.exists()){
            if(dir.isFile()){
                dir.delete();
                dir.mkdirs();
            }
        }else{
            dir.mkdirs();
        }
    }
}
