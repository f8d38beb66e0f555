/*
 * Background thread that wakes every five seconds until shut down. On each wake it asks the
 * connection manager to close expired connections and any connection idle for more than 15
 * seconds.
 */
package com.mimeren.browser.http;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;

/**
 * Clean up idle connection
 */
public class IdleConnectionReaper extends Thread {

    private final ClientConnectionManager connectionManager;
    /**
     * Volatile so the loop sees the flag that shutdown sets from another thread.
     */
    private volatile boolean stopped;

    public IdleConnectionReaper(ClientConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    public void run() {
        try {
            while (!stopped) {
                synchronized (this) {
                    // Waiting on this object lets shutdown's notifyAll cut the wait short; one
                    // more cleanup pass then runs before the loop checks stopped.
                    wait(5000);
                    connectionManager.closeExpiredConnections();
                    connectionManager.closeIdleConnections(15, TimeUnit.SECONDS);
                }
            }
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    public void shutdown() {
        stopped = true;
        synchronized (this) {
            notifyAll();
        }
    }
}
