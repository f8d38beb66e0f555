/*
 * Combines two X509 trust managers so that a certificate chain passes if either one accepts it.
 * One manager comes from the KeyStore passed to the constructor, the other from the store
 * TrustStoreManager loads; a null store makes TrustManagerFactory fall back to the platform's
 * system certificates. The default manager is asked first, and the custom one only after it throws
 * CertificateException. The accepted issuers of both are joined once at construction.
 */
package com.mimeren.eshore.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CompositeTrustManager implements X509TrustManager {
	private X509TrustManager customTrustManager = null;
	private X509TrustManager defaultTrustManager = null;
	private X509Certificate[] acceptedIssuers = null;
	
	/**
	 * Returns the first X509TrustManager the factory produced, or null when it produced none.
	 */
	static X509TrustManager findX509TrustManager(TrustManagerFactory tmFactory) {
		TrustManager tms[] = tmFactory.getTrustManagers();
		for (int i = 0; i < tms.length; i++) {
			if (tms[i] instanceof X509TrustManager) {
				return (X509TrustManager) tms[i];
			}
		}
		return null;
	}
    
	private X509TrustManager createDefaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
		KeyStore keyStore = TrustStoreManager.getInstance().loadTrustStore();
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    factory.init(keyStore);
	    X509TrustManager trustManager = findX509TrustManager(factory);
	    if (trustManager == null) {
	    	throw new IllegalStateException("Could't find X509TrustManager");
	    }
	    return trustManager;
	}
	
	private X509TrustManager createTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    factory.init(keyStore);
	    X509TrustManager trustManager = findX509TrustManager(factory);
	    if (trustManager == null) {
	    	throw new IllegalStateException("Could't find X509TrustManager");
	    }
	    return trustManager;		
	}
	
	/**
	 * Security failures while building either manager are rethrown unchecked, so construction
	 * either yields both managers or fails.
	 */
	public CompositeTrustManager(KeyStore keyStore) {
	    try {
	        customTrustManager = createTrustManager(keyStore);
	        if (customTrustManager == null) {
	        	throw new IllegalStateException("Could't find X509TrustManager");
	        }
	        defaultTrustManager = createDefaultTrustManager();
	        if (customTrustManager == null) {
	        	throw new IllegalStateException("Could't find X509TrustManager");
	        }
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
		
		final List<X509Certificate> issuers = new ArrayList<X509Certificate>();
		// Issuers are concatenated custom first, then default, without removing duplicates; the
		// same array is returned by every getAcceptedIssuers call.
		for (X509Certificate certificate: customTrustManager.getAcceptedIssuers()) {
			issuers.add(certificate);
		}
		for (X509Certificate certificate: defaultTrustManager.getAcceptedIssuers()) {
			issuers.add(certificate);
		}
		acceptedIssuers = issuers.toArray(new X509Certificate[issuers.size()]);
	}
	
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			// Client chains follow the same default-then-custom order as server chains.
			defaultTrustManager.checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			customTrustManager.checkClientTrusted(chain, authType);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			// Only CertificateException triggers the second check; when both reject, the caller
			// sees the custom manager's exception.
			defaultTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			customTrustManager.checkServerTrusted(chain, authType);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return acceptedIssuers;
	}
}
