/*
 * Builds OkHttp clients with timeouts given in seconds and automatic retry on connection failure
 * turned off. On Android API levels 16 to 22 it also makes an SSL context backed by the platform's
 * default X509 trust manager. It gives that context's socket factory to the client and installs it
 * as the default for every HttpsURLConnection in the process. On other levels OkHttp's own TLS
 * setup is kept.
 */
package com.welvitia.utils;

import android.os.Build;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class OkHttpClientUtils {
    /**
     * The defaults are 3 s connect and 15 s read and write, which become 3000 ms and 15000 ms
     * after the conversion below.
     */
    public static OkHttpClient buildClient() { return buildClient(3, 15); }

    public static OkHttpClient buildClient(int connectTimeout, int readTimeout) {
        boolean shouldFixSll = shouldTrustAllCertificates();
        SSLSocketFactory sslSocketFactory = null;
        X509TrustManager trustManager = null;

        if (shouldFixSll) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's installed CA certificates.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
                if (trustManager == null) {
                    throw new IllegalStateException("No X509TrustManager available");
                }

                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[] {trustManager}, new SecureRandom());

                // Create an ssl socket factory with the platform's default trust manager
                sslSocketFactory = sslContext.getSocketFactory();

                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                        .getSocketFactory());
            } catch (Exception e) {
                // A failure here is only logged; sslSocketFactory stays null, so the client keeps
                // OkHttp's default TLS setup.
                Logger.error(e);
            }
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false);
        // Zero or negative values skip the setter and keep OkHttp's default, and the read value
        // also sets the write timeout.
        if (connectTimeout > 0) builder.connectTimeout(connectTimeout * 1000, TimeUnit.MILLISECONDS);
        if (readTimeout > 0) builder.readTimeout(readTimeout * 1000, TimeUnit.MILLISECONDS).writeTimeout(readTimeout * 1000, TimeUnit.MILLISECONDS);
        if (sslSocketFactory != null) builder.sslSocketFactory(sslSocketFactory, trustManager);
        return builder.build();
    }

    /**
     * Tells if a dedicated SSL socket factory should be set up or not.
     *
     * @return TRUE if a dedicated SSL socket factory should be used.
     */
    private static boolean shouldTrustAllCertificates() {
        // The non-short-circuit | gives true exactly when SDK_INT is 16 through 22.
        return
                (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN
                        | Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1
                        | Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2
                        | Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                        | Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH
                        | Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                        | Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1);
    }

}
