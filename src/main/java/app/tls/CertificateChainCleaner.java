/*
 * Abstract step that turns a presented certificate chain into a cleaned list, throwing
 * SSLPeerUnverifiedException on failure. get asks the current Platform to build the implementation
 * for a trust manager.
 */
package app.tls;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import platform.Platform;

public abstract class CertificateChainCleaner {
    public abstract List<Certificate> clean(List<Certificate> chain, String trustAnchorMap) throws SSLPeerUnverifiedException;

    public static CertificateChainCleaner get(X509TrustManager trustManager) {
        return Platform.getPlatform().buildCertificateChainCleaner(trustManager);
    }
}
