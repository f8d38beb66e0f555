/*
 * Serves two paths. connectSocket binds, connects and applies timeouts to a socket the factory
 * creates itself, while the layered createSocket wraps a socket that is already connected, for
 * example one tunnelled through a proxy.
 */
package com.mimeren.browser.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient socket factory that creates TLS sockets from one lazily built SSLContext and
 * checks that the server certificate names the host (browser-compatible rules).
 */
public class TlsSocketFactory implements LayeredSocketFactory{
    
    /**
     * Null until the first socket is needed; every later socket comes from this one context.
     */
    private SSLContext sslContext = null;
    private final X509HostnameVerifier hostnameVerifier = new BrowserCompatHostnameVerifier();
    
    private static SSLContext createTlsContext() throws IOException {
        
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // default trust managers validate the server certificate chain
            context.init(null, null, null);
            
            return context;
        } catch (Exception e) {
            // Any setup failure, such as no TLS provider, surfaces as an IOException that keeps
            // only the message.
            throw new IOException(e.getMessage());
        } 
        
        
    }
    
    private SSLContext getSslContext() throws IOException {
        if (null == sslContext) {
            sslContext = createTlsContext();
        }
        return sslContext;
    }
    
    @Override
    public Socket connectSocket(Socket sock, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {
        // Both come from the connection params; a value of 0 means no limit for the socket's
        // connect and read.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must already be an SSLSocket, or the cast throws.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
        
        // Binds only when a local address or a positive port is given. For example, a null address
        // with port 8080 binds the wildcard address on 8080, and an address with port 0 or less
        // lets the system pick the port.
        if((localAddress != null) || (localPort > 0)){
            int lPort = (localPort > 0 ? localPort : 0);
            InetSocketAddress isa = new InetSocketAddress(localAddress, lPort);
            sslsock.bind(isa);
        }
        sslsock.connect(remoteAddress, connTimeout);
        // The read timeout is set after connecting, because connect takes its own timeout,
        // connTimeout.
        sslsock.setSoTimeout(soTimeout);
        try {
            // The certificate must name the host; on a mismatch the socket is closed before rethrowing.
            hostnameVerifier.verify(host, sslsock);
        } catch (IOException e) {
            try {
                sslsock.close();
            } catch (Exception x) { /*ignore*/ }
            throw e;
        }
        return sslsock;
    }

    /* (non-Javadoc)
     * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
     */
    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    /* (non-Javadoc)
     * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
     */
    @Override
    public boolean isSecure(Socket sock) {
        // Every socket made here is TLS, so the argument is not inspected.
        return true;
    }

    /* (non-Javadoc)
     * @see org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        // autoClose decides whether closing the TLS socket also closes the socket it wraps.
        SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        // A certificate that does not name the host makes this throw an SSLException.
        hostnameVerifier.verify(host, sslsock);
        return sslsock;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances of exactly this class are equal, so the connection manager treats
        // separate instances as the same factory; a subclass instance never equals a base
        // instance.
        return ((obj != null) && obj.getClass() == getClass());
    }

    @Override
    public int hashCode() {
        // Hashing the class keeps hashCode consistent with equals.
        return TlsSocketFactory.class.hashCode();
    }

    
}
