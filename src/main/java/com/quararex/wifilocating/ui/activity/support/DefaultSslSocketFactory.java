/*
 * Adapts the Apache HttpClient SSLSocketFactory so that its plain and layered sockets come from a
 * TLS SSLContext of this instance, while the superclass is still built from the given truststore.
 */
package com.quararex.wifilocating.ui.activity.support;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 使用系统默认证书校验的SSLSocketFactory
 */
public final class DefaultSslSocketFactory extends SSLSocketFactory {

    /**
     * Built per instance before the constructor body runs; getInstance can throw
     * NoSuchAlgorithmException, which the constructor declares.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public DefaultSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	super(truststore);
	// Null arguments make init use the platform's default key managers, trust managers and random
	// source.
	sslContext.init(null, null, null);
    }

    @Override
    public final Socket createSocket() throws IOException {
	return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
	// Wraps an already connected socket; autoClose decides whether closing the TLS socket closes
	// that one too.
	return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
