/*
 * Background thread that, every five seconds, closes expired connections and connections idle over
 * 15 seconds in one connection manager, until shutdown is called or it is interrupted.
 */
package com.mimeren.eshore.http;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;

public class IdleConnectionMonitor extends Thread {
	private final ClientConnectionManager connectionManager;
	private volatile boolean stopped;
    
	public IdleConnectionMonitor(ClientConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	@Override 
	public void run() {
	   try {
	       while (!stopped) {
	           synchronized (this) {
	               // shutdown's notifyAll ends this wait early, yet one more sweep still runs
	               // before the loop sees stopped.
	               wait(5000);
	               // Close expired connections
	               connectionManager.closeExpiredConnections();
	               // Close connections
	               // that have been idle longer than 15 sec
	               connectionManager.closeIdleConnections(15, TimeUnit.SECONDS);
	           }
	      }
	   } catch (InterruptedException e) {
		   // terminate if interrupted
	   }
	}

	public void shutdown() {
	   stopped = true;
	   synchronized (this) {
		   notifyAll();
	   }
	}
}
