/*
 * Sends HTTP requests with Apache HttpClient: a GET that reports through an SdkHttpListener, and
 * form or JSON POSTs that return either the body text or the raw HttpResponse. The POSTs share one
 * lazily built pooled client with HTTP and HTTPS schemes and set timeouts, while the GET builds a
 * new DefaultHttpClient on each call. The POST methods return null for an empty URL and on any
 * exception, which they print rather than throw, so callers such as SdkHttpTask check for null.
 * Caller headers are added first and the fixed headers are set afterwards, so a caller header with
 * the same name is replaced.
 */
package com.zenlanor.gamecenter.sdk.http;

import android.text.TextUtils;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.model.SdkHttpListener;
import com.zenlanor.gamecenter.sdk.model.bean.CYBetHttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpRequestUtils {

    /**
     * Built once by getMultiThreadDefaultHttpClient and reused by every POST afterwards; it is
     * never reset.
     */
    private static HttpClient customHttpClient;

    /**
     * 15000 ms applies only to opening the connection; the socket read timeout is set separately
     * to 10 s.
     */
    private static final int REQUEST_TIME_OUT = 1000 * 15; // 连接超时15S

    public static final int HTTP_STATUS_CODE_INVALID = -1;

    public static final int HTTP_STATUS_CODE_SUCCESS = 200;

    /**
     * Synchronized so that concurrent first calls from worker threads create a single client, and
     * every later call returns the cached one.
     */
    private static synchronized HttpClient getMultiThreadDefaultHttpClient() {
	if (customHttpClient == null) {
	    final HttpParams params = new BasicHttpParams();

	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
	    // POSTs send Expect: 100-continue, so the body is held back until the server answers the
	    // headers.
	    HttpProtocolParams.setUseExpectContinue(params, true);

	    // 从连接池中获取连接的超时时间
	    ConnManagerParams.setTimeout(params, 1000);
	    // 连接超时
	    HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIME_OUT);
	    // 请求超时
	    HttpConnectionParams.setSoTimeout(params, 1000 * 10);

	    // 设置我们的HttpClient支持HTTP和HTTPS两种模式
	    SchemeRegistry schReg = new SchemeRegistry();
	    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    // The thread-safe manager lets several worker threads execute on this one client at once,
	    // and a thread waits at most 1 s for a free pooled connection.
	    final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
	    customHttpClient = new DefaultHttpClient(conMgr, params);
	}
	return customHttpClient;
    }

    /**
     * 可以让http get一些非敏感数据
     */
    public static void startGet(String serverUrl, final SdkHttpListener httpListener) {
	// This is a new unpooled client, so none of the timeouts configured for the shared client
	// apply to GETs.
	DefaultHttpClient httpclient = new DefaultHttpClient();

	CYLog.e("HttpRequestUtils", "startGet url : " + serverUrl);

	HttpGet httpGet = new HttpGet(serverUrl);
	try {
	    httpGet.setHeader("Content-Type", "application/json");
	    httpGet.setHeader("Accept", "application/json");
	    // On a protocol or I/O error the listener gets a null body and an empty status code, as
	    // SdkHttpTask gives after its failed tries.
	    HttpResponse httpResponse = httpclient.execute(httpGet);
	    // The body is read whatever the status, so a 404 reaches the listener as status "404"
	    // together with the error body text.
	    String jsonString = SdkHttpTask.convertStreamToString(httpResponse.getEntity().getContent());
	    String statusCodeString = String.valueOf(httpResponse.getStatusLine().getStatusCode());

	    httpListener.onResponse(new CYBetHttpResponse(jsonString, statusCodeString));
	} catch (ClientProtocolException e) {
	    e.printStackTrace();
	    httpListener.onResponse(new CYBetHttpResponse(null, ""));
	} catch (IOException e) {
	    e.printStackTrace();
	    httpListener.onResponse(new CYBetHttpResponse(null, ""));
	}
    }

    /**
     * form形式，返回响应内容
     */
    public static String postHttp(String serverUrl, List<NameValuePair> params, Map<String, String> headers) {
	// A null or empty URL returns null without sending anything.
	if (TextUtils.isEmpty(serverUrl)) {
	    return null;
	}
	String response = null;
	HttpPost httppost = new HttpPost(serverUrl);
	if (headers != null) {
	    // Headers are added before the Accept header is set below, and setHeader replaces any
	    // Accept header the caller supplied.
	    Iterator<String> itr = headers.keySet().iterator();
	    while (itr.hasNext()) {
		String key = itr.next();
		httppost.addHeader(key, headers.get(key));
	    }
	}
	HttpClient httpClient = getMultiThreadDefaultHttpClient();
	try {
	    httppost.setHeader("Accept", "application/json");
	    if (params != null) {
		// The pairs are URL-encoded as UTF-8; with null params the POST carries no body.
		httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	    }
	    HttpResponse httpResponse = httpClient.execute(httppost);
	    // The body is read for any status code; any failure, including a null entity, is printed
	    // and leaves the result null.
	    response = convertStreamToString(httpResponse.getEntity().getContent());
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return response;
    }

    /**
     * form形式，返回HttpResponse
     */
    public static HttpResponse postFormForResponse(String serverUrl, List<NameValuePair> params, Map<String, String> headers) {
        // Same request as postHttp, but the entity is left unread, so the caller must read or
        // consume it to return the connection to the pool, as SdkHttpTask does.
        if (TextUtils.isEmpty(serverUrl)) {
            return null;
        }
        HttpResponse httpResponse = null;
        HttpPost httppost = new HttpPost(serverUrl);
        if (headers != null) {
            Iterator<String> itr = headers.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                httppost.addHeader(key, headers.get(key));
            }
        }
        HttpClient httpClient = getMultiThreadDefaultHttpClient();
        try {
            httppost.setHeader("Accept", "application/json");
            if (params != null) {
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            }
            httpResponse = httpClient.execute(httppost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponse;
    }

    /**
     * json形式
     */
    public static HttpResponse postJsonForResponse(String serverUrl, String jsonString, Map<String, String> headers) {
        // A null JSON string is rejected, but an empty string is still posted.
        if(TextUtils.isEmpty(serverUrl) || jsonString == null){
            return null;
        }
        HttpResponse httpResponse = null;
        HttpPost httppost = new HttpPost(serverUrl);
        if (headers != null) {
            Iterator<String> itr = headers.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                httppost.addHeader(key, headers.get(key));
            }
        }
        HttpClient httpClient = getMultiThreadDefaultHttpClient();
        try {
            // The Content-Type set next replaces any caller header of that name; the body is
            // encoded as UTF-8.
            httppost.setHeader("Accept-Type", "application/json");
            httppost.setHeader("Content-Type", "application/json");
            httppost.setEntity(new StringEntity(jsonString, HTTP.UTF_8));
            httpResponse = httpClient.execute(httppost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponse;
    }

    /**
     * Reads line by line with the platform default charset and joins the lines without separators,
     * so "a\nb" becomes "ab". The stream is closed even after a read error, and whatever text was
     * read up to that point is returned.
     */
    private static String convertStreamToString(InputStream is) {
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
