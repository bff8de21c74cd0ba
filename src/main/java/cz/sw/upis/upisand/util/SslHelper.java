/*
 * Builds a TLS SSLContext whose trust store holds a single X.509 certificate read from a raw app
 * resource, so connections made with it accept servers whose chain verifies against that
 * certificate rather than against the system CA set.
 */
package cz.sw.upis.upisand.util;

import android.content.Context;

import cz.sw.upis.upisand.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslHelper {

    public static SSLContext provideSslContext(final Context context) throws Exception {
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // The stream is closed in the finally block so the resource is released even when
        // certificate parsing throws.
        final InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(R.raw.cert_rapid));
        final Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing trusted CAs
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null input initialises an empty keystore, which must happen before any
        // entry can be set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source lets
        // the platform pick its default.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }
}
