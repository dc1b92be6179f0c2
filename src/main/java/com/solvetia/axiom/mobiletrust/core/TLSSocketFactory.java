/*
 * Passes every socket creation to the factory of the given context, then limits each SSL socket it
 * returns to the TLSv1.2 protocol. Cipher suite queries pass straight through, so only the
 * protocol list differs from the wrapped factory.
 */
package com.solvetia.axiom.mobiletrust.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** The context's socket factory with TLSv1.2 switched on, which old Android leaves off. */
public class TLSSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory factory;

    public TLSSocketFactory(SSLContext context) {
        factory = context.getSocketFactory();
    }

    private Socket enableTLS(Socket socket) {
        // Plain sockets pass through unchanged. For SSL sockets the enabled list is replaced, not
        // extended, so TLSv1.2 is the only protocol they offer.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over a socket that is already connected; autoClose decides whether closing
        // the result also closes s.
        return enableTLS(factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(factory.createSocket(address, port, localAddress, localPort));
    }
}
