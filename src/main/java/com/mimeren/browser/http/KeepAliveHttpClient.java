/*
 * DefaultHttpClient that plugs in FallbackKeepAliveStrategy, so a reused connection is kept for 15
 * seconds when the server names no keep-alive timeout.
 */
package com.mimeren.browser.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public final class KeepAliveHttpClient extends DefaultHttpClient {

    KeepAliveHttpClient() {
        super();
    }

    public KeepAliveHttpClient(ClientConnectionManager connectionManager, HttpParams params) {
        super(connectionManager, params);
    }

    /**
     * DefaultHttpClient calls this factory method when it first needs its keep-alive strategy.
     */
    @Override
    protected ConnectionKeepAliveStrategy createConnectionKeepAliveStrategy() {
        return new FallbackKeepAliveStrategy();
    }

}
