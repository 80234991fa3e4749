/*
 * Wraps the first manager that the default TrustManagerFactory returns and forwards the client
 * check, server check and issuer query to it. It therefore accepts and rejects exactly what that
 * manager does, and it is built once per use with no state of its own.
 */
package com.talnevel.welriren.global;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Checks certificates against the platform's default trust store.
public final class PlatformTrustManager implements X509TrustManager {
    private final X509TrustManager defaultTrustManager;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A null chain throws here, before the wrapped manager is reached.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(chain, "chain");
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(chain, "chain");
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    PlatformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory load the platform's default trust
        // anchors.
        factory.init((KeyStore) null);
        // Assumes the first manager is an X509TrustManager; if it is not, the cast throws
        // ClassCastException from this constructor.
        defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }
}
