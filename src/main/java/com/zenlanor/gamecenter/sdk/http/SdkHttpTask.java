/*
 * Runs POST requests off the main thread and delivers each result on the main thread. Each doPost
 * overload queues a Runnable on a shared eight-thread pool; the Runnable builds a fresh task and
 * fills its fields, then calls onPreExecute to turn the parameter map into name-value pairs and
 * doInBackground to post with up to three tries. The body and status-code string are sent to a
 * Handler bound to the main Looper, whose handleMessage calls onPostExecute, and that calls the
 * listener once and then clears it. A non-empty jsonString selects a JSON body; otherwise the
 * request sends form fields.
 */
package com.zenlanor.gamecenter.sdk.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.model.SdkHttpListener;
import com.zenlanor.gamecenter.sdk.model.bean.CYBetHttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SdkHttpTask {
    /**
     * 服务器请求的参数
     */
    Map<String, String> mRequestParamsMap;

    /**
     * Stays null when no map was given, and the form POST then carries no body.
     */
    List<NameValuePair> mRequestParamsList;

    /**
     * http头
     */
    HashMap<String, String> mRequestHeaderMap;

    /**
     * Cleared after the first delivery so the listener is not called again.
     */
    SdkHttpListener mListener;

    /**
     * Counts the tries made so far; each doPost starts it at 0.
     */
    int mRetryCount;

    /**
     * When non-empty, doInBackground posts this string as JSON instead of posting form fields.
     */
    String jsonString;

    /**
     * 最大连接数
     */
    private static final int MAX_THREAD_SIZE = 8;

    /**
     * 最大重试次数
     */
    private static final int MAX_RETRY_TIME = 3;

    /**
     * Static pool shared by every task; requests beyond the eight that can run at once wait in the
     * executor's queue.
     */
    private static ExecutorService sExecutorService = Executors
	    .newFixedThreadPool(MAX_THREAD_SIZE);

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // mHandler is private and doInBackground is its only sender, so obj is always the
            // response built there.
            final CYBetHttpResponse response = (CYBetHttpResponse) msg.obj;
            CYLog.e("handleMessage", "response " + response);
            onPostExecute(response);
        }
    };

    /**
     * 普通的post请求
     */
    public static void doPost(final String url, final Map<String, String> requestParamsMap,
                             final SdkHttpListener listener) {
        // The whole task runs on the pool thread, and doInBackground blocks that thread through
        // all of its tries.
        sExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                SdkHttpTask task = new SdkHttpTask();
                task.mListener = listener;
                task.mRetryCount = 0;
                // This overload sends no extra headers.
                task.mRequestHeaderMap = null;
                task.mRequestParamsMap = requestParamsMap;
                task.onPreExecute();
                task.doInBackground(url);
                CYLog.e("doPost", "task.mListener" + String.valueOf(task.mListener));
            }
        });
    }

    public static void doPost(final String url, final HashMap<String, String> requestParamsMap,
            final HashMap<String, String> requestHeaderMap,
            final SdkHttpListener listener) {
        sExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                SdkHttpTask task = new SdkHttpTask();
                task.mListener = listener;
                task.mRetryCount = 0;
                task.mRequestHeaderMap = requestHeaderMap;
                task.mRequestParamsMap = requestParamsMap;
                task.onPreExecute();
                task.doInBackground(url);
                CYLog.e("doPost", "task.mListener" + String.valueOf(task.mListener));
            }
        });
    }

    /**
     * JSON overload: the params map stays null, so onPreExecute builds nothing, and an empty
     * jsonString falls back to a form POST with no body.
     */
    public static void doPost(final String url, final String jsonString,
                             final HashMap<String, String> requestHeaderMap,
                             final SdkHttpListener listener) {
        sExecutorService.execute(new Runnable() {

            @Override
            public void run() {
                SdkHttpTask task = new SdkHttpTask();
                task.mListener = listener;
                task.mRetryCount = 0;
                task.mRequestHeaderMap = requestHeaderMap;
                task.jsonString = jsonString;
                task.onPreExecute();
                task.doInBackground(url);
                CYLog.e("doPost", "task.mListener" + String.valueOf(task.mListener));
            }
        });
    }

    /**
     * Trims every value and turns null values into "", leaving keys unchanged; for example {"a":"
     * 1 ","b":null} becomes a=1 and b=.
     */
    protected void onPreExecute() {
        if (mRequestParamsMap != null) {
            Iterator<String> keys = mRequestParamsMap.keySet().iterator();
            // 组装数据
            mRequestParamsList = new ArrayList<NameValuePair>();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = mRequestParamsMap.get(key);
                if (value == null) {
                    value = "";
                }
                value = value.trim();
                NameValuePair nameValuePair = new BasicNameValuePair(key,
                        value);
                mRequestParamsList.add(nameValuePair);
            }
        }
    }

    protected void doInBackground(String url) {
        // The jsonString field picks JSON or form mode; responseBody ends the loop once set.
        String responseBody = null;
        // Stays "" if no response ever arrived; otherwise it holds the status code of the last
        // response.
        String statusCodeString = "";
        CYLog.e("start http request", "url:" + url
                + " jsonString:" + this.jsonString);
        // The loop stops once a body is read or after three tries (counts 0, 1 and 2).
        while (responseBody == null
                && mRetryCount < MAX_RETRY_TIME) {
            try {
                if(!TextUtils.isEmpty(this.jsonString)) {
                    // A null response, meaning the utility caught an exception, counts as a failed
                    // try.
                    HttpResponse httpResponse = HttpRequestUtils.postJsonForResponse(url, this.jsonString, mRequestHeaderMap);
                    if (httpResponse != null) {
                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                        statusCodeString = String.valueOf(statusCode);
                        CYLog.e("http: statusCode", "statusCode = " + statusCode);
                        // Integer division makes this true for 200 through 399, so 3xx counts as
                        // success; for example 204/200 is 1, 404/200 is 2 and 199/200 is 0.
                        if (statusCode / 200 == 1) {
                            HttpEntity httpEntity = httpResponse.getEntity();
                            if (httpEntity != null) {
                                InputStream is = httpEntity.getContent();
                                if (is != null) {
                                    // A successful status with no entity or no stream leaves
                                    // responseBody null, so the loop tries again.
                                    responseBody = convertStreamToString(is);
                                }
                            }
                        } else if (httpResponse.getEntity() != null) {
                            // gives the connection back to the pool
                            httpResponse.getEntity().consumeContent();
                        }
                    }
                } else {
                    // Posts the trimmed pairs from onPreExecute as a form.
                    HttpResponse httpResponse = HttpRequestUtils.postFormForResponse(url, mRequestParamsList,
                            mRequestHeaderMap);
                    if (httpResponse != null) {
                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                        statusCodeString = String.valueOf(statusCode);
                        CYLog.e("http: statusCode", "statusCode = " + statusCode);
                        if (statusCode / 200 == 1) {
                            HttpEntity httpEntity = httpResponse.getEntity();
                            if (httpEntity != null) {
                                InputStream is = httpEntity.getContent();
                                if (is != null) {
                                    responseBody = convertStreamToString(is);
                                }
                            }
                        } else if (httpResponse.getEntity() != null) {
                            // gives the connection back to the pool
                            httpResponse.getEntity().consumeContent();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Incremented on every pass, including the one that succeeds.
            mRetryCount++;
        }
        // After three failed tries the body is null and the status is the last one seen, or "".
        final CYBetHttpResponse response = new CYBetHttpResponse(responseBody,
                statusCodeString);
        // Message.obtain reuses a pooled Message instead of allocating a new one.
        Message msg = Message.obtain();
        msg.obj = response;
        mHandler.sendMessage(msg);
    }

    protected void onPostExecute(CYBetHttpResponse result) {
        Log.e("onPostExecute", "response: " + mListener);
        // The null check and the clearing below make delivery happen at most once per task.
        if (mListener != null) {
            mListener.onResponse(result);
            mListener = null;
        }
    }

    /**
     * Public so that HttpRequestUtils.startGet can use it. It joins lines without newlines using
     * the default charset, and it always closes the stream.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
