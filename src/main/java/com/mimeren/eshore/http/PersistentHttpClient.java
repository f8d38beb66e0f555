/*
 * DefaultHttpClient whose keep-alive strategy is FallbackKeepAliveStrategy, so connections without
 * a server timeout are reused for 15 seconds; HttpExecutor builds it over the shared pool.
 */
package com.mimeren.eshore.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public final class PersistentHttpClient extends DefaultHttpClient {
	PersistentHttpClient() {
	    super();
	}
   
	public PersistentHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}
	   
	@Override
	protected ConnectionKeepAliveStrategy createConnectionKeepAliveStrategy() {
		return new FallbackKeepAliveStrategy();
	}
}
