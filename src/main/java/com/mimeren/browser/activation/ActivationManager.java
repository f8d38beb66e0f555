/*
 * Sends a GET that reports channel, Android id and a stored install UUID to the listener's server.
 * activate checks, in order, the stored activated flag, Wi-Fi and the listener's veto, and each
 * failed check ends in onSkipActivation; otherwise it builds the query URL and pings it. Only a
 * 2xx answer sets the activated flag, so a failed ping is tried again on the next call;
 * afterActivation always reports the result, on the main thread in async mode.
 */
package com.mimeren.browser.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.mimeren.browser.http.HttpHelper;
import com.mimeren.browser.http.HttpResponseHolder;
import com.mimeren.browser.task.EditorCompat;
import com.mimeren.browser.task.Logger;
import com.mimeren.browser.task.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Install activation: tells the listener's server once per install which channel the app came
 * from (src), on which device (did) and as which install (uid). It gates nothing.
 */
public class ActivationManager {
    private static final String TAG = "Activation";
    private static final String PREFS_NAME = "activation";
    private static final String KEY_ACTIVATED = "activated";
    private static final String KEY_INSTALL_ID = "install_id";

    /**
     * @param force ping even when this install is already activated
     * @param wifiOnly ping only on Wi-Fi
     * @param async send the request on a background thread and report on the main thread;
     *        otherwise everything runs on the calling thread
     */
    public static void activate(Context context, String channel, boolean force, boolean wifiOnly, boolean async,
            final ActivationListener listener) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Checked before Wi-Fi, so an activated install reports reason 1 even when offline; force
        // skips only this check.
        if (!force && prefs.getBoolean(KEY_ACTIVATED, false)) {
            listener.onSkipActivation(1);
            return;
        }
        if (wifiOnly && !NetworkUtils.isWifiConnected(context)) {
            listener.onSkipActivation(3);
            return;
        }
        HashMap<String, String> queries = new HashMap<String, String>();
        queries.put("src", channel);
        queries.put("did", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Reading the install id may create and store it first, so the uid stays the same across
        // later pings, failed ones included.
        queries.put("uid", getInstallId(prefs));
        // The listener sees the map before the URL is built, so keys it adds or changes are what
        // gets sent.
        if (!listener.beforeActivation(queries)) {
            listener.onSkipActivation(2);
            return;
        }
        // The server URL is asked for only after the veto, so a cancelled ping never needs one.
        final String url = buildUrl(listener.getServerUrl(), queries);
        if (!async) {
            // Sync mode blocks the caller for the whole round trip and calls afterActivation on
            // the caller's thread.
            finish(prefs, listener, ping(url));
            return;
        }
        // Bound to the main looper whatever thread calls activate, so in async mode the result
        // always arrives on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = ping(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(prefs, listener, success);
                    }
                });
            }
        }, TAG).start();
    }

    private static void finish(SharedPreferences prefs, ActivationListener listener, boolean success) {
        if (success) {
            // Only success marks the install; a failure leaves the flag unset so the next
            // non-forced call pings again.
            EditorCompat.getInstance().saveEditor(prefs.edit().putBoolean(KEY_ACTIVATED, true));
        }
        listener.afterActivation(success);
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    private static String getInstallId(SharedPreferences prefs) {
        String id = prefs.getString(KEY_INSTALL_ID, null);
        // An empty stored id counts as missing, so it is replaced by a fresh UUID.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            EditorCompat.getInstance().saveEditor(prefs.edit().putString(KEY_INSTALL_ID, id));
        }
        return id;
    }

    private static String buildUrl(String serverUrl, Map<String, String> queries) {
        StringBuilder sb = new StringBuilder(serverUrl);
        char separator = serverUrl.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> entry : queries.entrySet()) {
                // Keys and values are form-encoded in UTF-8, so a space becomes '+', and a null
                // value such as a missing Android id is written as the text "null".
                sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * True when the server answers 2xx.
     */
    private static boolean ping(String url) {
        try {
            HttpResponseHolder holder = HttpHelper.execute(url);
            int status = holder.statusLine.getStatusCode();
            // The body is read only so that the entity is consumed; its text is discarded.
            HttpHelper.readString(holder.entity);
            Logger.debug(TAG, "Activation answered %d", status);
            // e.g. 204 counts as success, while 304 or 500 do not.
            return status >= 200 && status < 300;
        } catch (Exception e) {
            // Any exception, network or otherwise, becomes a failed ping instead of propagating.
            Logger.error(TAG, e);
            return false;
        }
    }
}
