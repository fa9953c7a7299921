// Stand-in for the maker's HTTP library (not to be had): builds a request and runs it over
// HttpURLConnection on the calling thread; the callback gets the status, headers and body.
package com.transsion.http.builder;

import android.util.Log;

import com.transsion.http.impl.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@SuppressWarnings("unchecked")
public class RequestBuilder<T extends RequestBuilder<T>> {
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String url;
    private boolean log;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private SSLSocketFactory sslSocketFactory;
    protected String body;

    protected RequestBuilder(String method) {
        this.method = method;
    }

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T log(boolean log) {
        this.log = log;
        return (T) this;
    }

    public T connectTimeout(int millis) {
        connectTimeout = millis;
        return (T) this;
    }

    public T readTimeout(int millis) {
        readTimeout = millis;
        return (T) this;
    }

    public T sslSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
        return (T) this;
    }

    public T addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return (T) this;
    }

    public Call build() {
        return new Call();
    }

    public class Call {
        public void execute(StringCallback callback) {
            int status = -1;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }
                connection.setRequestMethod(method);
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                final int code = connection.getResponseCode();
                status = code;
                boolean ok = code >= 200 && code < 300;
                String response = read(ok ? connection.getInputStream() : connection.getErrorStream());
                if (log) {
                    Log.d("HttpClient", method + " " + url + " -> " + code + " " + response);
                }
                callback.dispatch(() -> {
                    if (ok) {
                        callback.onResponseHeader(connection.getHeaderFields());
                        callback.onSuccess(code, response);
                    } else {
                        callback.onFailure(code, response, new Exception("HTTP " + code));
                    }
                });
            } catch (Exception e) {
                if (log) {
                    Log.d("HttpClient", method + " " + url + " failed: " + e);
                }
                int failedStatus = status;
                callback.dispatch(() -> callback.onFailure(failedStatus, "", e));
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        }
    }
}
