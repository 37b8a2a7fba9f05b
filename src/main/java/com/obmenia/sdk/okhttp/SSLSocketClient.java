/*
 * Supplies TLS settings for OkHttpManger: the platform's default hostname verifier, and a socket
 * factory built on the system trust store paired with its X509TrustManager, which OkHttp needs
 * alongside any custom factory. getSSLSocketFactory returns null instead of throwing when setup
 * fails, so callers can keep the client defaults.
 */
package com.obmenia.sdk.okhttp;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLSocketClient  {

    public static HostnameVerifier getHostnameVerifier(){
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static SSLParams getSSLSocketFactory()  {
        SSLParams sslParams = null;
        try {
            sslParams = new SSLParams();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManager[] trustManagers = getTrustManager();
            // If the first trust manager is not an X509TrustManager, the ClassCastException is
            // caught below and null is returned.
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, trustManagers, new SecureRandom());
            sslParams.sslSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;
        }catch (Exception e){
            e.printStackTrace();
            sslParams = null;
        }

        return sslParams;
    }

    // 使用系统默认的证书校验
    private static TrustManager[] getTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    /**
     * Plain holder that keeps the factory and its matching trust manager together for
     * OkHttpClient.Builder.sslSocketFactory.
     */
    public static class SSLParams {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }
}
