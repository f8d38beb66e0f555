/*
 * Queries the update service and turns its reply into a list of UpdateInfo. checkUpdates defines a
 * request whose fetch step encodes device and package data as a URL-encoded JSON body, posts it
 * and parses the JSON array reply. It then adjusts buttons, saves self-update info and moves the
 * running app's entry to the front. runRequest runs the request and turns argument, I/O, parse and
 * memory failures into UpdateServiceException. executeRequest turns non-200 statuses into
 * UpdateServiceException codes and throws them without declaring them, using sneakyThrow.
 */
package com.cybelix.update;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.browser.http.HttpRequestTask;
import com.mimeren.browser.http.HttpResponseHolder;
import com.mimeren.browser.http.JsonResponseParser;
import com.mimeren.browser.http.RequestBuilder;
import com.mimeren.browser.task.Logger;
import com.mimeren.browser.task.TraceTimer;
import com.mimeren.browser.update.base.DeviceInfo;
import com.mimeren.browser.update.base.UpdateChecker;
import com.mimeren.browser.update.base.UpdateServiceException;
import com.mimeren.browser.update.model.DialogButton;
import com.mimeren.browser.update.model.UpdateInfo;
import com.mimeren.browser.update.model.UpdatePackageInfo;
import com.mimeren.browser.update.model.UpdateRequestBody;
import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.app.PhoneManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServiceClient extends UpdateChecker {

    public UpdateServiceClient(DeviceInfo config) {
        super(config);
    }

    public UpdateServiceConfig getConfig() {
        // Assumes the DeviceInfo given to the constructor is an UpdateServiceConfig. Any other
        // type fails this cast.
        return (UpdateServiceConfig) deviceInfo;
    }

    @Override
    public List<UpdateInfo> checkUpdates(boolean checked, final List<UpdatePackageInfo> infoList)
            throws UpdateServiceException {
        // A local class, so it can use checked and infoList from the enclosing method.
        class RequestImpl implements UpdateRequest<List<UpdateInfo>> {
            @Override
            public List<UpdateInfo> call() throws JSONException {
                return fetchUpdates();
            }

            public List<UpdateInfo> fetchUpdates() throws JSONException {
                String url = getUrl();
                String request = buildRequestBody(infoList, checked);
                Logger.debug(TAG, "request url:" + url);
                Logger.debug(TAG, "request body:" + request);
                
                HttpEntity entity = executeRequest(url, request);
                JSONArray json = JsonResponseParser.parseJsonArray(entity);
                
                Logger.debug(TAG, "response json: " + json);
                
                List<UpdateInfo> result = DolphinUpdateInfo.listFromJson(json);
                // Runs before the reorder, so button fixes and saved self-update info apply to
                // every entry wherever it sits.
                handleSelfUpdate(result);
        
                return moveCurrentAppFirst(result);
            }

            private String getUrl() {
                // The path is appended directly, so the host must end with a slash.
                return getConfig().getHost() + "api/4/updateservice.json";
            }
        }

        return runRequest(new RequestImpl());
    }

    private String buildRequestBody(List<UpdatePackageInfo> infoList, boolean checked) throws JSONException {
        // The screen size comes from the system resources, so no Context is needed.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        UpdateRequestBody request = new UpdateRequestBody(infoList, deviceInfo.getAndroidIdHash(),
                deviceInfo.getOsType(), deviceInfo.getOsVersion(),
                dm.widthPixels, dm.heightPixels, deviceInfo.getCpuName(),
                deviceInfo.getModel(), deviceInfo.getRom());
        request.setAuto(checked);

        JSONObject json = request.toJson();
        Logger.debug(TAG, "request json: " + json.toString());

        // The whole JSON text is URL-encoded and sent as the request body. This single-argument
        // encode uses the platform default charset.
        return URLEncoder.encode(json.toString());
    }

    /**
     * Swaps rather than shifts. If the running app's entry is at index 3, entries 0 and 3 trade
     * places and the rest stay where they are. Only the first match moves, and the list is changed
     * in place and returned.
     */
    private List<UpdateInfo> moveCurrentAppFirst(List<UpdateInfo> infoList) {
        String packageName = AppConfig.getInstance().getAppContext().getPackageName();
        for (int i = 0; i < infoList.size(); ++i) {
            UpdateInfo info = infoList.get(i);
            if (packageName.equals(info.getPackageName())) {
                if (i != 0) {
                    UpdateInfo tmp = infoList.get(0);
                    infoList.set(0, info);
                    infoList.set(i, tmp);
                }
                break;
            }
        }

        return infoList;
    }

    /**
     * Fills in missing button package names. If a button targets another
     * package, only the last such button is kept and the download is pointed
     * at its package.
     * 
     * @param updateInfo
     * @return true, if the buttons were reduced
     */
    private boolean resolveButtons(UpdateInfo updateInfo) {
        List<DialogButton> buttons = updateInfo.getButtons();
        boolean buttonsChanged = false;
        DialogButton otherButton = null;
        for (DialogButton button : buttons) {
            if (TextUtils.isEmpty(button.getPackageName())) {
                button.setPackageName(updateInfo.getPackageName());
            } else if (!TextUtils.equals(button.getPackageName(), updateInfo.getPackageName())) {
                buttonsChanged = true;
                otherButton = button;
            }
        }
        // For buttons [A with no package, B for pkg.b, C for pkg.c], A gets the update's package
        // and the list becomes just [C]. The download URL is then set to "pkg.c".
        if (buttonsChanged) {
            buttons.clear();
            buttons.add(otherButton);
            updateInfo.setDownloadUrl(otherButton.getPackageName());
        }

        return buttonsChanged;
    }

    /**
     * Makes each button match what is installed. A launch button whose package is missing becomes
     * download. A download button whose package is present becomes launch, or is removed for a
     * silent update.
     */
    private void refreshButtonActions(UpdateInfo updateInfo) {
        List<DialogButton> buttons = updateInfo.getButtons();
        for (int i = 0 ; i < buttons.size(); ++i) {
            DialogButton button = buttons.get(i);
            String action = button.getType();
            
            if (TextUtils.equals(action, "launch")) {
                if (!PhoneManager.isPackageInstalled(button.getPackageName())) {
                    button.setType("download");
                }
            } else if (TextUtils.equals(action, "download")) {
                if (PhoneManager.isPackageInstalled(button.getPackageName())) {
                    if (updateInfo.isSilent()) {
                        buttons.remove(button);
                        // Steps back after a removal so the element that moved into slot i is not
                        // skipped.
                        --i;
                    } else {
                        button.setType("launch");
                    }
                }
            }
        }
    }
    
    private void refreshUpdateButtons(List<UpdateInfo> updateInfos) {
        for (UpdateInfo info : updateInfos) {
            boolean needRefresh = resolveButtons(info);
            // Action types are refreshed only for updates whose buttons were reduced to another
            // package.
            if (needRefresh) {
                refreshButtonActions(info);
            }
        }
    }

    /**
     * Besides fixing buttons, this saves the info and hashcode of any entry for this app with a
     * higher version code than the running one. For example, 42 is saved when 41 is installed.
     */
    final void handleSelfUpdate(List<UpdateInfo> result) {
        if (result != null && !result.isEmpty()) {
            refreshUpdateButtons(result);
            String packageName = AppConfig.getInstance().getAppContext().getPackageName();
            int currentVersion = AppConfig.getInstance().getVersionCode();
            for (UpdateInfo info : result) {
                if (TextUtils.equals(info.getPackageName(), packageName)
                        && info.getVersionCode() > currentVersion) {
                    JSONObject self = info.toJson();
                    // When toJson gives null nothing is saved, but the event is still tracked.
                    if (self != null) {
                        UpdateManager.getInstance().saveUpdateInfo(self.toString());
                        UpdateManager.getInstance().saveLatestHashcode(info.getHashcode());
                    }
                    BelugaTracker.trackEvent("update_management",
                            "update_apptype", "update_apptype_game");
                }
            }
        }
    }

    // Checked exceptions of the request are rethrown without being declared.
    private HttpEntity executeRequest(String url, String requestBody) {
        try {
            StringEntity entity = null;
            // An empty body sends no entity.
            if (!TextUtils.isEmpty(requestBody)) {
                entity = new StringEntity(requestBody);
            }
            RequestBuilder requestBuilder = new RequestBuilder(url);
            requestBuilder.setCacheable(false);
            HttpRequestTask task = requestBuilder.setEntity(entity).build();
            TraceTimer timer =
                    TraceTimer.createTracer(String.format("Request URL: %s.", url));
            HttpResponseHolder holder = task.execute(true);
            int status = holder.statusLine.getStatusCode();
            timer.stop();
            
            // A 304 status becomes code 3 and any other non-200 status becomes code 2. The catch
            // below rethrows these unchanged.
            if (status == 304) {
                throw new UpdateServiceException(3);
            }

            if (status != 200) {
                throw new UpdateServiceException(2);
            }

            Logger.debug(TAG, "Url %s request success. ", url);
            return holder.entity;
        } catch (Throwable t) {
            // sneakyThrow rethrows any Throwable without a declaration. Its RuntimeException
            // return type only lets this line compile as a throw.
            throw sneakyThrow(t);
        }
    }
    
    /**
     * IllegalArgumentException, IOException, JSONException and OutOfMemoryError are wrapped in
     * UpdateServiceException. Any other throwable propagates unchanged.
     */
    public <T> T runRequest(UpdateRequest<T> request) throws UpdateServiceException {
        try {
            // request.call() may throw an undeclared IOException; this keeps its handler legal.
            if (false) {
                throw (IOException) null;
            }
            return request.call();
        } catch (IllegalArgumentException e) {
            throw new UpdateServiceException(e);
        } catch (IOException e) {
            throw new UpdateServiceException(e);
        } catch (JSONException e) {
            throw new UpdateServiceException(e);
        } catch (OutOfMemoryError e) {
            throw new UpdateServiceException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String TAG = "UpdateServiceClient";

}
