/*
 * X509TrustManager whose client and server checks return without examining the chain or throwing,
 * and whose accepted-issuers list is null.
 */
package com.quararex.wifilocating.ui.activity.support;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 接口X509TrustManager的一个中转实现类
 */
public final class TrustAllManager implements X509TrustManager {

    TrustAllManager() {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
	return null;
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }
}
