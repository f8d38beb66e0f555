/*
 * Supplies TLS sockets for the https scheme, and checks each one against the host name with the
 * browser-compatible verifier after the handshake. The SSLContext is built on first socket
 * creation with a single CompositeTrustManager over a null custom store. Trust is therefore
 * decided by the platform certificates plus TrustStoreManager's store. Every instance compares
 * equal.
 */
package com.mimeren.eshore.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory {
	public static final X509HostnameVerifier ALLOW_ALL_VERIFIER = new AllowAllHostnameVerifier();
	public static final X509HostnameVerifier BROWSER_COMPAT_VERIFIER = new BrowserCompatHostnameVerifier();
	public static final X509HostnameVerifier STRICT_VERIFIER = new StrictHostnameVerifier();
	  
	private SSLContext sslContext = null;
	private X509HostnameVerifier hostnameVerifier = BROWSER_COMPAT_VERIFIER;
	
	/**
	 * Any failure, including the unchecked one from CompositeTrustManager, reaches the caller as
	 * an IOException carrying only the message text.
	 */
	private static SSLContext createSslContext() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			X509TrustManager compositeManager = new CompositeTrustManager(null);
		    X509TrustManager[] trustManagers = new X509TrustManager[] {compositeManager};
	        
		    context.init(null, trustManagers, null);
		    return context;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}
	  
	private SSLContext getSslContext() throws IOException {
	    if (sslContext == null) {
	        sslContext = createSslContext();
	    }
	    return sslContext;
	}
	
	@Override
	public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		// With HttpExecutor's default parameters these are 20000 ms and 60000 ms.
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		SSLSocket sslSocket = (SSLSocket) (socket != null ? socket : createSocket());
		
		// Binds only when a local address or positive port is requested; a negative port becomes
		// 0, letting the system pick one.
		if (localAddress != null || localPort > 0) {
			int sPort = (localPort < 0)? 0 : localPort; 
		    InetSocketAddress isa = new InetSocketAddress(localAddress, sPort);
		    sslSocket.bind(isa);
		}

		sslSocket.connect(remoteAddress, connTimeout);
		sslSocket.setSoTimeout(soTimeout);
		try {
		    // verify reads the socket's session, so a failed handshake or name mismatch surfaces
		    // here as IOException, and the socket is closed before rethrowing.
		    hostnameVerifier.verify(host, sslSocket);
		} catch (IOException iox) {
		    // close the socket before re-throwing the exception
		    try {
		        sslSocket.close(); 
		    } catch (Exception x) { /*ignore*/ }
		    throw iox;
		}
		return sslSocket;
	}
	  
	@Override
	public Socket createSocket() throws IOException {
	    return getSslContext().getSocketFactory().createSocket();
	}
	  
	@Override
	public boolean isSecure(Socket socket) {
	    return true;
	}
	
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException{
		SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		hostnameVerifier.verify(host, sslSocket);
		return sslSocket;
	}
	
	@Override
	public boolean equals(Object object) {
	    // Instances compare by exact class, so subclasses never equal this one; hashCode matches
	    // by using the class hash.
	    return object != null && object.getClass().equals(TlsSocketFactory.class);
	}
	  
	@Override 
	public int hashCode() {
		return TlsSocketFactory.class.hashCode();
	}
}
