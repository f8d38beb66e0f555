/*
 * Downloads an update file, checks it and hands it to the installer, all within one shared
 * instance bound to a CtsdkService. The caller sets the URL and expected hashes with setHashes,
 * then calls downloadPackage. That call streams the response into the service's files directory,
 * reports progress through service.onProgress, checks the file hash and records a full or partial
 * update event. After that, isDownloadVerified checks the cached APK against the package hash, and
 * installApk opens the system installer on it. deleteCachedFiles removes both cached files.
 */
package com.mimeren.eshore.update.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TimingLogger;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.eshore.ctsdk.CtsdkService;
import com.mimeren.eshore.http.HttpExecutor;
import com.mimeren.eshore.http.HttpRequestBuilder;
import com.mimeren.eshore.util.CryptoUtil;
import com.mimeren.eshore.util.HttpResult;
import com.mimeren.eshore.util.Logger;
import com.mimeren.eshore.util.PackageHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HTTP;

public class UpdateDownloader {

    /**
     * Supplies the files directory, the package name, progress callbacks and activity launching;
     * it is replaced on every getInstance call.
     */
    private CtsdkService service;
    private static UpdateDownloader instance;
    /**
     * expectedFileHash checks the raw downloaded file in downloadPackage, while
     * expectedPackageHash checks the cached APK in isDownloadVerified.
     */
    private String expectedPackageHash, expectedFileHash;
    /**
     * Stays null until setHashes runs, and downloadPackage builds its request from it, so
     * setHashes must come first.
     */
    private String url = null;

    private UpdateDownloader(CtsdkService service) {
        setService( service );
    }

    /**
     * Returns the one instance and always rebinds it to the latest service passed, so any
     * reference held earlier also sees the new service.
     */
    public static synchronized UpdateDownloader getInstance(CtsdkService service) {
        if(instance==null) {
            instance = new UpdateDownloader(service);
        }
        instance.setService( service );

        return instance;
    }

    private void setService(CtsdkService service) {
        this.service = service;
    }

    /**
     * Both names come from the package name, so com.example.app gives com.example.app_.apk and
     * com.example.app_.patch. The result of delete is ignored.
     */
    public void deleteCachedFiles() {
        String apkName = getApkFileName();
        String patchName = getPatchFileName();

        File cachedApkFile = new File(service.getFilesDir(), apkName);
        if( cachedApkFile.exists() ) {
            cachedApkFile.delete();
        }

        File cachedPatchFile = new File(service.getFilesDir(), patchName);
        if( cachedPatchFile.exists() ) {
            cachedPatchFile.delete();
        }
    }

    /**
     * Points ACTION_VIEW with the APK MIME type at the cached APK. FLAG_ACTIVITY_NEW_TASK lets the
     * activity start from a context that is not an Activity.
     */
    public void installApk() {
        Intent promptInstall = new Intent( Intent.ACTION_VIEW );
        promptInstall.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        File file = new File( service.getFilesDir(), getApkFileName() );
        promptInstall.setDataAndType( Uri.fromFile(file), "application/vnd.android.package-archive" );
        service.startActivity( promptInstall );
    }

    /**
     * Returns true only when the transfer or hash check passes. With an empty expectedFileHash, a
     * finished copy is enough; otherwise the saved file must match that hash. Exceptions are
     * logged, never thrown.
     */
    public boolean downloadPackage() {
        DataInputStream download_input = null;
        DataOutputStream internal_output = null;
        String downloadFileName = "";
        boolean completed = false;

        // The copy loop reads up to 4096 bytes per read.
        final int BUFFER_SIZE = 4*1024;

        HttpRequestBuilder builder = new HttpRequestBuilder(url);
        HttpExecutor executor = builder.build();
        try {
            Logger.debug("Download", "begin to download target: " + url);
            HttpResult result = executor.execute(true);
            HttpResponse response = result.response;
            // The Content-Length header may be absent, in which case the progress total becomes 0.
            Header contentLen = response.getFirstHeader(HTTP.CONTENT_LEN);
            // a non-200 response skips the transfer and goes on to the verification below
            if( response.getStatusLine().getStatusCode()==HttpStatus.SC_OK ) {
                download_input = new DataInputStream( response.getEntity().getContent() );
                // A header value of "1048576" gives a total of 1048576, while a missing or empty
                // header gives 0. A non-numeric value throws NumberFormatException, which the
                // outer catch turns into completed staying false.
                int totalSizeBytes = Integer
                        .parseInt(contentLen == null || TextUtils.isEmpty(contentLen.getValue()) ? "0" : contentLen.getValue());
                service.onProgress(0, totalSizeBytes);

                // The target file is chosen by the URL suffix, so a URL ending in .patch writes
                // <package>_.patch. Any other suffix returns false at once, and the finally block
                // still closes the input stream.
                if( url.endsWith(".apk") ) {
                    downloadFileName = getApkFileName();
                } else if( url.endsWith(".patch") ) {
                    downloadFileName = getPatchFileName();
                } else {
                    return false;
                }

                // openFileOutput replaces any earlier file of the same name in the files
                // directory.
                internal_output = new DataOutputStream( service.openFileOutput(downloadFileName, Context.MODE_WORLD_READABLE) );
                byte [] buffer = new byte[BUFFER_SIZE];
                int length ;
                int progress = 0;
                // read returns -1 at end of stream, which stops the loop. Progress is the running
                // total, so a 10000-byte body reports 4096, 8192 and then 10000.
                while( true ) {
                    length = download_input.read( buffer );
                    if( length<=0 ) {
                        break ;
                    }
                    internal_output.write(buffer, 0, length);
                    progress += length;
                    service.onProgress(progress, totalSizeBytes);
                }
                // Set only after the whole stream has been copied with no exception.
                completed = true;
            }
        } catch (Exception ex) {
            Logger.info( getClass().getSimpleName(), ex.toString() );
        } finally {
            // The output is closed before the input, and a close failure is only logged.
            try {
                if( internal_output!=null ) {
                    internal_output.close();
                }
                if( download_input!=null ) {
                    download_input.close();
                }
            } catch (IOException e) {
                Logger.info( getClass().getSimpleName(), e.toString() );
            }
        }

        //download completed; without an expected hash (push and dialog downloads) a complete transfer counts
        boolean ok = TextUtils.isEmpty(expectedFileHash) ? completed : isDownloadSuccess(downloadFileName);
        // For an accepted patch, any stale APK at the APK path is deleted, paths are logged, a
        // partial_update event is tracked and the APK path is made readable.
        if( ok && downloadFileName.endsWith(".patch") ) {
            String oldPath = service.getPackageCodePath();
            File newFile = new File(service.getFilesDir(), getApkFileName());
            if( newFile.exists() ) {
                newFile.delete();
            }
            String newPath = newFile.getAbsolutePath();
            Logger.debug("Download", "download: patch found, oldPath: " + oldPath + ", newPath: " + newPath
                    + ", downloadFile: " + new File(service.getFilesDir(), downloadFileName).getAbsolutePath());
            int resultCode = 0;
            Logger.debug("Download", "download: resultCode: " + resultCode);
            String tag = PackageHelper.buildClientTag(service);
            BelugaTracker.trackEvent("update_client", "partial_update", tag );
            Logger.info("beluga_show", "update_client-->partial_update-->" + tag);

            File readablePatchFile = new File(newPath);
            // Passing false for ownerOnly grants read access to every user, not only the owner.
            readablePatchFile.setReadable(true, false);
        } else if(ok){
            String tag = PackageHelper.buildClientTag(service);
            BelugaTracker.trackEvent("update_client",
                    "full_update", tag);
            Logger.info("beluga_show", "update_client-->full_update-->" + tag);
        }

        return ok;
    }

    /**
     * Must run before downloadPackage. An empty fileHash makes downloadPackage accept any
     * completed transfer without a hash check.
     */
    public void setHashes(String url, String packageHash, String fileHash) {
        this.url = url;
        this.expectedPackageHash = packageHash;
        this.expectedFileHash = fileHash;
    }


    /**
     * Returns false for a null file, a missing file or an empty hash. Otherwise it compares
     * CryptoUtil.hashFile's result case-insensitively, so "AB12" matches "ab12", and a null actual
     * hash never matches.
     */
    private static boolean isFileCorrect(File file, String targetHash) {
        boolean result = false;

        if( file==null ) {
            Logger.debug("Download", "isFileCorrect file is null");
        } else if( !file.exists() ) {
            Logger.debug("Download", "isFileCorrect " + file.getPath() + " does not exist");
        } else if( TextUtils.isEmpty(targetHash) ) {
            Logger.debug("Download", "isFileCorrect empty targetHash");
        } else {
            String fileHash = CryptoUtil.hashFile(file);
            Logger.debug("Download", "isFileCorrect expected hash: " + targetHash + " actual fileHash: " + fileHash);
            result = targetHash.equalsIgnoreCase(fileHash);
        }

        return result;
    }


    /**
     * Resolves the name inside the files directory and returns false whenever expectedFileHash is
     * empty.
     */
    private boolean isDownloadSuccess(String downloadFileName) {
        File file = new File(service.getFilesDir(), downloadFileName );
        Logger.debug("Download", "isDownloadSuccess expected file hash: " + expectedFileHash);

        if ( !TextUtils.isEmpty(expectedFileHash) ) {
            Logger.debug("Download", "isDownloadSuccess expected file hash: " + expectedFileHash);
            return isFileCorrect( file, expectedFileHash );
        } else {
            Logger.debug("Download", "isDownloadSuccess invalid expected hash");
        }

        return false;
    }


    /**
     * Checks the cached APK against the package hash, not against the downloaded file's hash.
     */
    public boolean isDownloadVerified() {
        return isUpdatePackageReady(service, expectedPackageHash);
    }

    private String getPatchFileName() {
        return patchFileName(service);
    }

    private String getApkFileName() {
        return apkFileName(service);
    }

    /**
     * Cached file names depend only on the package name, so each new download overwrites the last
     * one.
     */
    private static String patchFileName(Context context) {
        return context.getPackageName() + "_.patch";
    }

    private static String apkFileName(Context context) {
        return context.getPackageName() + "_.apk";
    }

    /**
     * Static, so callers can check the cached <package>_.apk without the instance. An empty hash
     * always gives false. TimingLogger prints its split only when its tag is loggable at VERBOSE.
     */
    public static boolean isUpdatePackageReady(Context context, String expectedHash) {
        boolean result = false;
        TimingLogger timings = new TimingLogger("TimingLogger", "isUpdatePackageReady");

        if( !TextUtils.isEmpty(expectedHash) ) {
            Logger.debug("Download", "isUpdatePackageReady package hash: " + expectedHash);
            File apkFile = new File(context.getFilesDir(), apkFileName(context));
            result = isFileCorrect( apkFile, expectedHash );
        } else {
            Logger.debug("Download", "isUpdatePackageReady invalid hash");
        }

        timings.addSplit("isFileCorrect");
        timings.dumpToLog();

        return result;
    }

}
