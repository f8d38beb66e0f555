/*
 * Sends one HTTP request described by a RequestData and wraps the response in HttpResult.
 * Keep-alive requests go through a PersistentHttpClient on a process-wide pooled
 * ThreadSafeClientConnManager. That manager is built from lazily created static parameters and a
 * scheme registry whose https entry uses TlsSocketFactory. Other requests get a fresh
 * DefaultHttpClient with library defaults. Transport failures leave execute as IOException even
 * though the method declares none.
 */
package com.mimeren.eshore.http;

import android.text.TextUtils;

import com.mimeren.eshore.ctsdk.DeviceInfo;
import com.mimeren.eshore.util.HttpResult;
import com.mimeren.eshore.util.StreamUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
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

public class HttpExecutor {
private static String userAgent;
	
	/**
	 * Built once from DeviceInfo; for example, version name 2.1 and code 21 give "estore
	 * client/2.1(21) (Android)".
	 */
	public static String getUserAgent() {
		if (HttpExecutor.userAgent == null) {
			HttpExecutor.userAgent = StreamUtils.formatString("estore client/%s(%s) (Android)",
					  DeviceInfo.getInstance().getVersionName(),
					  String.valueOf(DeviceInfo.getInstance().getVersionCode()));
		}
		return HttpExecutor.userAgent;
	}
	
	private static HttpParams defaultParams;

	 /**
	  * Four connections per route, 20 s connect and 60 s read timeouts, 8192-byte buffers, no
	  * Expect: 100-continue and no automatic redirects, so 3xx responses reach the caller.
	  */
	 private static HttpParams createDefaultParams() {
	      BasicHttpParams params = new BasicHttpParams();
	      ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(4));
	      HttpConnectionParams.setStaleCheckingEnabled(params, false);
	      HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
	      HttpConnectionParams.setSoTimeout(params, 60 * 1000);
	      HttpConnectionParams.setSocketBufferSize(params, 8192);
	      HttpProtocolParams.setUseExpectContinue(params, false);
	      HttpClientParams.setRedirecting(params, false);
	     
	      return params;
	  }
	  
	  public static HttpParams getDefaultParams() {
	      if (defaultParams == null) {
	          defaultParams = createDefaultParams();
	      }
	      return defaultParams;
	  }
	  
	  private static SchemeRegistry schemeRegistry;

	  private static SchemeRegistry createSchemeRegistry() {
	      SchemeRegistry registry = new SchemeRegistry();
	      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	      registry.register(new Scheme("https", new TlsSocketFactory(), 443));

	      return registry;
	  }
	  
	  public static SchemeRegistry getSchemeRegistry() {
	      if (schemeRegistry == null) {
	          schemeRegistry = createSchemeRegistry();
	      }
	      return schemeRegistry;
	  }

	  private static ClientConnectionManager connectionManager;
	  private static IdleConnectionMonitor idleMonitor;

	  /**
	   * Any previous monitor is shut down before a new one is created for this pool.
	   */
	  private static ClientConnectionManager createConnectionManager() {
	      HttpParams params = getDefaultParams();
	      SchemeRegistry registry = getSchemeRegistry();
	      ClientConnectionManager conn = new ThreadSafeClientConnManager(params, registry);
	      if (idleMonitor != null) {
	    	  idleMonitor.shutdown();
	      }
	      idleMonitor = new IdleConnectionMonitor(conn);
	      return conn;
	  }
	  
	  /**
	   * Synchronized so the pool and its monitor are created once even under concurrent first use.
	   */
	  public static synchronized ClientConnectionManager getConnectionManager() {
	      if (connectionManager == null) {
	          connectionManager = createConnectionManager();
	      }
	      return connectionManager;
	  }
	  
	  private static HttpClient createClient(boolean keepAlive) {
	      HttpClient client;

	      // Only the keep-alive path uses the parameters and TLS registry above;
	      // DefaultHttpClient() builds its own connection manager and defaults.
	      if (keepAlive) {
	          client = new PersistentHttpClient(getConnectionManager(), getDefaultParams());
	      } else {
	          client = new DefaultHttpClient();
	      }

	      // Every client gets the version-based user agent; a non-empty requestData.userAgent
	      // replaces it below for this client only.
	      HttpProtocolParams.setUserAgent(client.getParams(), HttpExecutor.getUserAgent());
	      return client;
	  }

	  private final RequestData requestData;

	  HttpExecutor(RequestData requestData) {
	      this.requestData = requestData;
	  }

	  public HttpResult execute(boolean keepAlive) {
	      HttpClient client = createClient(keepAlive);

	      HttpRequestBase request;
          // A body or an exact "POST" method selects POST; any other method name without a body,
          // such as "PUT", is sent as GET.
          if (requestData.entity != null || "POST".equals(requestData.method)) {
              HttpPost post = new HttpPost(requestData.url);

              request = post;
              post.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
              post.setEntity(requestData.entity);
          }else{
        	  request = new HttpGet(requestData.url);
          }

          if (requestData.headers != null && requestData.headers.length != 0) {
              for (Header header : requestData.headers) {
                  request.addHeader(header);
              }
          }
	      
	      // The customizer runs after the extra headers, so it can change them. It runs before the
	      // Connection header is set, which overwrites any Connection value it adds.
	      if (requestData.customizer != null) {
	    	  requestData.customizer.customize(request);
	      }
	      
          // This header follows requestData.keepAlive, which is independent of the keepAlive
          // argument that chose the client.
          if (requestData.keepAlive) {
              request.setHeader("Connection", "Keep-Alive");
          } else {
              request.setHeader("Connection", "Close");
          }
		  
          if (!TextUtils.isEmpty(requestData.userAgent)) {
        	  //如有设定userAgent, 则添加
        	  HttpProtocolParams.setUserAgent(client.getParams(), requestData.userAgent);
          }
		  
		  
	      HttpResponse response;
	      try {
	          // OutOfMemoryError and SecurityException are turned into IOException so callers
	          // handle one failure type; callers must catch Exception, since IOException is
	          // undeclared here.
	          response = client.execute(request);
	      } catch (OutOfMemoryError e) {
	          throw sneakyThrow(new IOException(e.toString()));
	      } catch (SecurityException e) {
	          throw sneakyThrow(new IOException(e.toString()));
	      } catch (IOException e) {
	          throw sneakyThrow(e);
	      }

	      HttpResult result = new HttpResult(response);
		  return result;
	  }

	  // Rethrows a checked exception without declaring it on the caller.
	  @SuppressWarnings("unchecked")
	  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	      // At call sites T is inferred as RuntimeException, so no throws clause is needed. The
	      // erased cast lets the original exception object propagate unchanged, and the
	      // RuntimeException return type only lets callers write throw.
	      throw (T) thrown;
	  }

}
