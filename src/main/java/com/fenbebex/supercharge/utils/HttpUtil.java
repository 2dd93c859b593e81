/*
 * Sends one HTTP GET or POST through HttpURLConnection and buffers the response body in memory,
 * optionally copying it to a caller stream and stopping early once a minimum number of bytes has
 * arrived. sendRequest routes the URL, adds the stored headers, writes any POST body, follows 302
 * redirects, and records the status, content length and connection in public fields that
 * getResponseString, getResponseData and getResponseHeader read afterwards. The static get and
 * post helpers wrap one sendRequest on a fresh instance and return null on failure. Static helpers
 * also build connections, install a default TLS socket factory and gzip-encode or decode byte
 * arrays.
 */
package com.fenbebex.supercharge.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpUtil {
    /**
     * Connection whose response code was last read; stays assigned after disconnect so
     * getResponseHeader and getResponseString can still query it.
     */
    public HttpURLConnection Connection=null;
    /**
     * Last response code, with 206 already mapped to 200.
     */
    public int Status =0;
    /**
     * Value of getContentLength, -1 when the length is unknown; overwritten with the buffered size
     * when reading stops early at the minimum length.
     */
    public int ContentLength=0;
    public int ReceivedContentLength =0;
    /**
     * Set only when the body is also copied to an output stream and a positive length was
     * advertised.
     */
    public boolean DownloadCompleted=false;

    /**
     * One attempt per request; redirects decrement the loop counter, so they do not use up this
     * attempt.
     */
    public static final int NETWORK_RETRY_TIMES = 1;

    /**
     * Holds the whole response body; reset at the start of each attempt so a redirect does not
     * append to the earlier response.
     */
    ByteArrayOutputStream baos;
    public HashMap<String, String> mHeaders;
    public String userAgent;

    /**
     * Delegates every check to the platform's default hostname verifier, captured once when the
     * class loads.
     */
    static final HostnameVerifier PLATFORM_VERIFIER = new HostnameVerifier() {
        private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        public boolean verify(String hostname, SSLSession session) {
            return platformVerifier.verify(hostname, session);
        }
    };

    public HttpUtil() {
        baos = new ByteArrayOutputStream();
        mHeaders = new HashMap<String, String>();
        userAgent = null;
    }

    /**
     * Returns false for an empty URL, a connection or I/O exception, or more than 20 redirects;
     * returns true for 200 or 206, for any other non-error, non-302 status, and also for 400 and
     * above without reading the body, so callers must check Status. getdataMinLength below zero
     * leaves the body unread on Connection, zero reads everything, and a positive value stops once
     * that many bytes are buffered. A non-null data makes it a POST, otherwise a GET.
     */
    public boolean sendRequest(String url, byte[] data, String method, Proxy proxy, int getdataMinLength, OutputStream os) {
        boolean bRet = false;
        if (isEmptyString(url))
            return false;
        // Spaces become '+' before routing, so "a b" is sent as "a+b".
        url = com.jalbero.base.http.LYHttpUtils.route(url.replace(' ', '+'));

        int redirects = 0;
        for (int tryCount = 0; tryCount < NETWORK_RETRY_TIMES; tryCount++) {
            bRet = false;
            baos.reset();

            HttpURLConnection conn = null;
            try {
                conn = createConnection(url, proxy);
                // Headers are reapplied to every new connection, including the one opened for a
                // redirect target.
                if (mHeaders != null) {
                    Iterator<Map.Entry<String, String>> iter = mHeaders.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        conn.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // The body must be written before getResponseCode, because reading the code sends
                // the request.
                if (data != null) {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");

                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.flush();
                    out.close();
                } else {
                    conn.setRequestMethod("GET");
                }

                int iStatus = conn.getResponseCode();

                // Treats a partial-content reply like 200, so range downloads take the same
                // reading path.
                if (iStatus == HttpURLConnection.HTTP_PARTIAL)
                    iStatus = HttpURLConnection.HTTP_OK;
                Status = iStatus;
                Connection = conn;
                if (iStatus == HttpURLConnection.HTTP_OK) {
                    ContentLength = conn.getContentLength();
                    // The caller reads the stream itself through the public Connection, which is
                    // left open.
                    if (getdataMinLength < 0) {
                        bRet = true;
                    } else {
                        byte[] buffer = new byte[4096];
                        InputStream is = conn.getInputStream();
                        int readDataSize = 0;
                        while (true) {
                            int readSize = is.read(buffer);
                            if (readSize <= 0) {
                                // Compares bytes copied to os against Content-Length: an
                                // advertised 1000 with 1000 copied gives true, while an early stop
                                // leaves the flag untouched.
                                if (ContentLength > 0 && os != null) {
                                    int totalSize = conn.getContentLength();
                                    DownloadCompleted = totalSize == readDataSize;
                                }
                                break;
                            }
                            baos.write(buffer, 0, readSize);

                            if (os != null) {
                                os.write(buffer, 0, readSize);
                                readDataSize = readDataSize + readSize;
                            }

                            // With a minimum of 512 and a first read of 4096 bytes, the buffer
                            // already holds 4096 bytes, so ContentLength becomes 4096 and reading
                            // stops.
                            if (getdataMinLength > 0 && baos.size() >= getdataMinLength) {
                                ContentLength =baos.size();
                                break;
                            }
                        }
                        if (is != null)
                            is.close();
                        conn.disconnect();

                        bRet = true;
                    }
                } else if (iStatus == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // Follows a 302 to its Location header. The decrement keeps the loop alive, so
                    // consecutive 302s are followed, up to 20 as the platform's own following does;
                    // one more fails the request.
                    url = conn.getHeaderField("Location");
                    conn.disconnect();
                    if (++redirects > 20)
                        return false;
                    tryCount--;
                    continue;
                } else if (iStatus >= HttpURLConnection.HTTP_BAD_REQUEST || iStatus < 0) {
                    return true;
                }
                else {
                    // Codes such as 204 or 301 succeed with an empty body; only 302 is followed.
                    bRet = true;
                }
            } catch (Exception e) {
                if (conn != null)
                    conn.disconnect();
                return false;
            }
            // An unknown length (-1) from this or an earlier response ends the request as success.
            if (isChunked()) {
                return true;
            }
            if(getdataMinLength>0 && baos.size()>=getdataMinLength) {
                return true;
            }
        }
        return bRet;
    }

    /**
     * getContentLength reports -1 when no length header is present, as with chunked transfer.
     */
    boolean isChunked() {
        return ContentLength==-1;
    }

    public static HttpUtil get(String url) {
        return get(url, null);
    }

    /**
     * Minimum length 0 means the whole body is buffered before returning.
     */
    public static HttpUtil get(String url, HashMap<String, String> headers) {
        HttpUtil http = new HttpUtil();
        if (headers != null)
            http.mHeaders.putAll(headers);
        if (!http.sendRequest(url, null, null, null, 0,null)) {
            http = null;
        }
        return http;
    }

    public static HttpUtil post(String url, HashMap<String, String> headers,
                                byte[] data) {
        HttpUtil http = new HttpUtil();
        if (headers != null)
            http.mHeaders.putAll(headers);

        if (!http.sendRequest(url, data, null, null, 0, null))
            http = null;
        return http;
    }

    /**
     * Decodes only when the length was unknown or both the buffer and the advertised length are
     * positive; a Content-Type containing "utf" selects UTF-8, any other or absent type selects
     * GBK. Returns null otherwise.
     */
    public String getResponseString() {
        String s = null;
        if (isChunked() || (baos.size()>0 && ContentLength>0)) {
            String ctype = Connection.getHeaderField("Content-Type");
            if(ctype!=null && ctype.toLowerCase().contains("utf")){
                byte [] body= baos.toByteArray();
                s = byteToUTF8(body, 0, body.length);
            }else{
                try {
                    s = new String(baos.toByteArray(), "GBK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    public byte[] getResponseData() {
        return baos.toByteArray();
    }

    /**
     * Returns null if decoding throws.
     */
    String byteToUTF8(byte[] data, int ofs, int count) {
        String s = null;
        try {
            s = new String(data, ofs, count, "utf-8");
        } catch (Exception e) {
        }
        return s;
    }

    static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    static void Sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null managers to init selects the platform's default key and trust managers; the
     * resulting factory applies to every HttpsURLConnection opened afterwards.
     */
    public static void useDefaultSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the HTTPS cast by the "https" prefix and opens the connection directly or through
     * the given proxy. Returns null if the URL is malformed or opening fails; sendRequest then
     * fails on the null connection, catches it and returns false.
     */
    public static HttpURLConnection createConnection(String url, Proxy proxy) {
        HttpURLConnection conn = null;
        try {
            URL _url = new URL(url);
            if (url.startsWith("https")) {
                if (proxy == null) {
                    conn = (HttpsURLConnection) _url.openConnection();
                } else {
                    conn = (HttpsURLConnection) _url.openConnection(proxy);
                }
            } else {
                if (proxy == null) {
                    conn = (HttpURLConnection) _url.openConnection();
                } else {
                    conn = (HttpURLConnection) _url.openConnection(proxy);
                }
            }
            // "Connection: Close" asks the server not to keep the socket alive; both timeouts are
            // 120 seconds.
            conn.addRequestProperty("Connection", "Close");
            conn.setConnectTimeout(120000);
            conn.setReadTimeout(120000);
        } catch (Exception e) {
        }
        return conn;
    }

    /**
     * Headers persist across requests made on the same instance until cleared.
     */
    public void clearHeaders() {
        mHeaders.clear();
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public static byte[] gzipEncode(String str) {
        // getBytes uses the platform default charset.
        return gzipEncode(str.getBytes());
    }

    public static byte[] gzipEncode(byte[] data) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so it must happen before toByteArray.
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(data);
            gos.close();
            data = bos.toByteArray();
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Returns null when the stream reports nothing available at the start or when decoding throws,
     * for example on input that is not gzip data.
     */
    public static byte[] gzipDecode(byte[] data) {
        ByteArrayOutputStream baos;
        GZIPInputStream gis;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            gis = new GZIPInputStream(bais);
            baos = new ByteArrayOutputStream();
            if (gis.available() > 0) {
                byte[] buffer = new byte[8192];
                while (true) {
                    int readSize = gis.read(buffer);
                    if (readSize <= 0)
                        break;
                    baos.write(buffer, 0, readSize);
                }
                gis.close();
                bais.close();
                return baos.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no request has reached a response code yet.
     */
    public String getResponseHeader(String name) {
        return Connection!=null ? Connection.getHeaderField(name):null;
    }
}
