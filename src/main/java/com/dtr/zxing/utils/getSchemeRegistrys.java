/*
 * Builds a new Apache HttpClient SchemeRegistry on each call, mapping "http" to plain sockets and
 * "https" to the library's default SSL socket factory.
 */
package com.dtr.zxing.utils;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Schemes for AsyncHttpClient: http on 80 and https (certificate-checking) on 443.
 */
public class getSchemeRegistrys {

    public static SchemeRegistry getSchemeRegistry() {
        SchemeRegistry registry = new SchemeRegistry();
        // The port given to a Scheme is its default, used when a URL names no port.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }
}
