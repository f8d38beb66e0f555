/*
 * Reports device details and launcher-visible installed apps to the upload API and hands the
 * server's JSON array reply to a callback. requireUploadSync runs upload on the calling thread.
 * upload puts device identifiers and cached parameters into the URL query and sends the app list
 * from buildInstalledAppsInfo as a POST form body. It then executes the request and passes the
 * success flag and parsed array to the callback. The single shared instance is created lazily
 * under the class lock.
 */
package com.mimeren.eshore.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.mimeren.eshore.ctsdk.DeviceInfo;
import com.mimeren.eshore.http.HttpRequestBuilder;
import com.mimeren.eshore.http.RequestCustomizer;
import com.mimeren.eshore.util.AppStoreSettings;
import com.mimeren.eshore.util.HttpResult;
import com.mimeren.eshore.util.HttpTrafficLogger;
import com.mimeren.eshore.util.HttpUtils;
import com.mimeren.eshore.util.Logger;
import com.mimeren.eshore.util.PackageHelper;
import com.mimeren.eshore.util.ServerConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class UploadManager {

    private static UploadManager instance;

    private UploadManager() {
    }

    public synchronized static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Keeps only packages found in the launcher set and appends each summary followed by '|',
     * giving for example "a.b:3:ff|c.d:7:" after trimming. Returns an empty string when nothing
     * matches. The elapsed milliseconds are logged.
     */
    private String buildInstalledAppsInfo(Context context) {
        long start = System.currentTimeMillis();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.
                getInstalledPackages(0);
        HashSet<String> launcherPackages = PackageHelper.getLauncherPackages(context);
        StringBuilder result = new StringBuilder();
        for (PackageInfo packageInfo : packageInfoList) {
            if (launcherPackages.contains(packageInfo.packageName)) {
                AppInfo appInfo = AppInfo.fromPackage(context, packageManager, packageInfo);
                result.append(appInfo.toSummary()).append('|');
            }
        }
        // 去除最后的字符'|'。
        int length = result.length();
        // The length check stops an empty builder from being indexed at -1, and only the final
        // separator is removed.
        if (length > 0 && result.charAt(length - 1) == '|') {
            result.setLength(length - 1);
        }
        long end = System.currentTimeMillis();
        Logger.verbose("UploadManager", "getInstalledAppsInCompactFormat time cost: " + (end - start));
        return result.toString();
    }

    /**
     * A null context returns false before any callback. Once the request stage is reached, a given
     * callback is called once: with false for a non-200 status or any thrown exception, and with a
     * parsed array only after a 200 reply. Exceptions from building the app list occur before the
     * try and propagate instead.
     */
    private boolean upload(Context context, UploadCallback callback) {
        Logger.info("UploadManager", "upload2 E");
        if (context == null) {
            return false;
        }
        HttpResult httpResult = null;
        StringBuilder url = null;
        boolean bRet = true;
        JSONArray jArray = null;

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String clientId = deviceInfo.getUuid(context);

        url = new StringBuilder();
        url.append(ServerConfig.getUploadApi())
                .append('?');

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("clientid", clientId));
        // Combines this app's package name and version code, for example "com.example_42".
        params.add(new BasicNameValuePair("source", new StringBuilder()
                .append(deviceInfo.getPackageName())
                .append('_').append(deviceInfo.getVersionCode())
                .toString()));
        params.add(new BasicNameValuePair("device_model", Build.MODEL));
        params.add(new BasicNameValuePair("os", String.valueOf(deviceInfo.getSdkVersion())));
        params.add(new BasicNameValuePair("screensize", deviceInfo.getScreenResolution(context)));
        params.add(new BasicNameValuePair("chn", ServerConfig.ofwKey));

        // The phone number is added only when DeviceInfo returns a non-empty value.
        String phoneNo = deviceInfo.getPhoneNumber(context);
        if (!TextUtils.isEmpty(phoneNo)) {
            params.add(new BasicNameValuePair("usrpn", phoneNo));
        }

        // Cached pairs are appended as given, after the fixed pairs and before retlevel.
        ArrayList<BasicNameValuePair> cachedParams = AppStoreSettings.getInstance(context).getCachedParams();
        if (cachedParams != null) {
            for (BasicNameValuePair param : cachedParams) {
                params.add(param);
            }
        }
        params.add(new BasicNameValuePair("retlevel", "2"));
        url.append(URLEncodedUtils.format(params, "UTF-8"));
        Logger.info("UploadManager", "upload2, url = " + url.toString());

        // The query is already encoded into the URL. The list is cleared because it is reused as
        // the form body; without clearing, every query pair would also be posted alongside
        // appinfos.
        params.clear();
        // get device installed apps;
        params.add(new BasicNameValuePair("appinfos", buildInstalledAppsInfo(context)));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpResult = new HttpRequestBuilder(url.toString())
                    .setKeepAlive(false)
                    .setMethod("POST")
                    .setBody(entity)
                    .setCustomizer(new RequestCustomizer() {
                        @Override
                        public void customize(HttpRequestBase requestBase) {
                            // gzip is added only when no Accept-Encoding header is present, so the
                            // header is never duplicated.
                            if (!requestBase.containsHeader("Accept-Encoding")) {
                                requestBase.addHeader("Accept-Encoding", "gzip");
                            }
                        }
                    })
                    .build()
                    .execute(true);
            int statusCode = httpResult.statusLine.getStatusCode();
            Logger.info("UploadManager", "upload2, statusCode: " + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                jArray = HttpUtils.parseJsonArray(httpResult.entity);
            } else {
                bRet = false;
            }
            // Logging has its own catch, so a logging failure cannot turn a successful upload into
            // false.
            try {
                HttpTrafficLogger.logDetails(url.toString(), "POST", entity, null, statusCode, jArray != null ? jArray.toString() : null);
            } catch (Exception e) {
                Logger.info(getClass().getSimpleName(), e.toString());
            }
        } catch (Exception e) {
            bRet = false;
            Logger.info(getClass().getSimpleName(), e.toString());
        }
        if (callback != null) {
            callback.onUploadReceived(bRet, jArray);
        }
        Logger.info("UploadManager", "upload2, X");
        return bRet;
    }

    /**
     * Blocks the caller for the whole network round trip and discards upload's boolean. The
     * outcome reaches callers only through the callback.
     */
    public void requireUploadSync(Context context, UploadCallback callback) {
        Logger.debug("UploadManager", "requireUploadSync E");
        upload(context, callback);
        Logger.debug("UploadManager", "requireUploadSync X");
    }

}
