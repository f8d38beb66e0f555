/*
 * Process-wide holder of the application Context used to load a BKS trust store from the app's
 * assets, created lazily with double-checked locking on a volatile field.
 */
package com.mimeren.eshore.http;

import android.content.Context;

import com.mimeren.eshore.util.Logger;

import java.io.InputStream;
import java.security.KeyStore;

public class TrustStoreManager {
	private static volatile TrustStoreManager instance = null;
	private Context context = null;

	public static TrustStoreManager getInstance() {
		if (instance == null) {
			synchronized (TrustStoreManager.class) {
				if (instance == null) {
					instance = new TrustStoreManager();
				}
			}
		}
		return instance; 
	}
	
	public void init(Context context) {
		// Keeping the application context means the singleton never holds an Activity; init must
		// run before loadTrustStore.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Loads the file anew on each call, and returns null without init or when no BKS provider
	 * exists.
	 */
	public KeyStore loadTrustStore() {
		KeyStore keyStore = null;
		if (context != null) {
		      try {
		    	 keyStore = KeyStore.getInstance("BKS");
		    	 InputStream trustStoreStream = context.getAssets().open("mytruststore.bks");
		         keyStore.load(trustStoreStream, "secret".toCharArray());
		      } catch (Exception e) {
		    	 Logger.info(getClass().getSimpleName(), e.toString());
		    	 Logger.info("MyTrustStoreManager", "failed to load truststore!");
		      }
		}
		return keyStore;
	}
}
