/*
 * Turns a RequestData into an Apache HttpClient GET or POST, runs it on the calling thread and
 * wraps the response in an HttpResponseHolder. The client-wide defaults come from one lazily built
 * HttpParams. Keep-alive calls also share one lazily built thread-safe connection manager, which
 * the first such call creates and starts together with its reaper thread. Per-request settings
 * such as timeouts, redirects and headers go on the request's own params, so the shared defaults
 * are never changed. Checked IOExceptions leave execute as unchecked throws.
 */
package com.mimeren.browser.http;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Runs the request a RequestBuilder describes. Keep-alive requests share one pooled connection
 * manager whose idle connections a reaper thread closes; the others get a client of their own.
 */
public class HttpRequestTask {

    private static HttpParams defaultParams;
    private static ClientConnectionManager connectionManager;
    private static IdleConnectionReaper reaper;

    /**
     * 20 s to connect, 60 s between reads, at most 4 pooled connections per route.
     */
    private static synchronized HttpParams getDefaultParams() {
        // The getter is synchronized, so two threads making the first call at the same time still
        // build a single instance, and every later call gets that same object.
        if (defaultParams == null) {
            BasicHttpParams params = new BasicHttpParams();
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(4));
            HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
            HttpConnectionParams.setSoTimeout(params, 60 * 1000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            // Turns off the Expect: 100-continue handshake, so a POST sends its body together with
            // its headers instead of waiting for a server reply first.
            HttpProtocolParams.setUseExpectContinue(params, false);
            defaultParams = params;
        }
        return defaultParams;
    }

    private static synchronized ClientConnectionManager getConnectionManager() {
        if (connectionManager == null) {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", new TlsSocketFactory(), 443));
            // The manager is built with the shared default params, so the limit of 4 connections
            // per route applies across all keep-alive requests together.
            connectionManager = new ThreadSafeClientConnManager(getDefaultParams(), registry);
            reaper = new IdleConnectionReaper(connectionManager);
            // The reaper is a daemon thread, so it never keeps the process alive by itself; it
            // starts once, together with the first manager.
            reaper.setDaemon(true);
            reaper.start();
        }
        return connectionManager;
    }

    private final RequestData data;

    HttpRequestTask(RequestData data) {
        this.data = data;
    }

    /**
     * IOExceptions are thrown on undeclared.
     */
    public HttpResponseHolder execute(boolean keepAlive) {
        // Keep-alive clients reuse the pooled manager; any other call builds a fresh client whose
        // connections are not shared.
        DefaultHttpClient client = keepAlive
                ? new KeepAliveHttpClient(getConnectionManager(), getDefaultParams())
                : new KeepAliveHttpClient();
        // A null userAgent falls back to a freshly built UserAgent value.
        String userAgent = data.userAgent != null ? data.userAgent : new UserAgent().getUserAgent();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);

        HttpRequestBase request;
        if (data.entity != null) {
            HttpPost post = new HttpPost(data.url);
            // Set again on the request, so the POST skips Expect: 100-continue even on a client
            // that was built without the shared defaults.
            post.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            post.setEntity(data.entity);
            if (data.contentType != null) {
                post.setHeader("Content-Type", data.contentType);
            }
            request = post;
        } else {
            request = new HttpGet(data.url);
        }
        if (data.headers != null) {
            for (Header header : data.headers) {
                // addHeader appends, so a caller header whose name is already set here, such as
                // Content-Type, is sent twice instead of replacing the earlier one.
                request.addHeader(header);
            }
        }
        HttpClientParams.setRedirecting(request.getParams(), data.followRedirects);
        // A negative value keeps the client's setting, e.g. -1 leaves the shared 20 000 ms connect
        // timeout in force, while 0 is passed on unchanged.
        if (data.connectTimeout >= 0) {
            HttpConnectionParams.setConnectionTimeout(request.getParams(), data.connectTimeout);
        }
        if (data.socketTimeout >= 0) {
            HttpConnectionParams.setSoTimeout(request.getParams(), data.socketTimeout);
        }
        if (!data.cacheable) {
            request.setHeader("Cache-Control", "no-cache");
            request.setHeader("Pragma", "no-cache");
        }
        // The interceptor sees the finished request and can change any header except Connection,
        // which is written after it.
        if (data.interceptor != null) {
            data.interceptor.process(request);
        }
        // This header follows data.keepAlive, not the execute argument, so the header and the
        // choice of pooled client can differ.
        request.setHeader("Connection", data.keepAlive ? "Keep-Alive" : "Close");

        try {
            HttpResponse response = client.execute(request);
            return new HttpResponseHolder(response);
        } catch (IOException e) {
            // sneakyThrow never returns; the throw keyword here only tells the compiler that this
            // branch ends.
            throw sneakyThrow(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the unchecked cast lets a checked
     * exception leave without a throws clause; the return type exists only so callers can write
     * throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
