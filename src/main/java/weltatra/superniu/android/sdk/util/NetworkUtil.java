/*
 * Checks connectivity and makes blocking HTTP GET and form POST requests with HttpURLConnection.
 * The status, reason and fully read body are wrapped in an Apache BasicHttpResponse, which callers
 * then pass to isResponseOk and getResponseBody. Both requests go through open, which sets
 * 15-second connect and read timeouts and the optional "User-Agent1" header. Both then go through
 * toResponse, which always disconnects.
 */
package weltatra.superniu.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 网络状态与 HTTP 收发；公共参数串放在请求头 "User-Agent1" 中。
 */
public class NetworkUtil {
    private static final int TIMEOUT = 15000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static HttpResponse sendGet(String url, String ua) throws IOException {
        HttpURLConnection conn = open(url, ua);
        return toResponse(conn);
    }

    public static HttpResponse sendPost(String url, ArrayList params, String ua) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            // Every element must be a NameValuePair, or the cast throws ClassCastException; a null
            // list sends an empty body.
            for (Object o : params) {
                NameValuePair p = (NameValuePair) o;
                if (body.length() > 0) {
                    body.append('&');
                }
                // Names and values are URL-encoded as UTF-8 and a null value becomes empty, so the
                // pairs (a, "1") and (b, null) give "a=1&b=".
                body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = open(url, ua);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        return toResponse(conn);
    }

    public static boolean isResponseOk(HttpResponse response) {
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }

    public static String getResponseBody(HttpResponse response) throws IOException {
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    private static HttpURLConnection open(String url, String ua) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (ua != null) {
            conn.setRequestProperty("User-Agent1", ua);
        }
        return conn;
    }

    private static HttpResponse toResponse(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // From status 400 on, the body is read from the error stream; that stream may be null,
            // and the entity is then empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                // Reads until read returns 0 or -1, copying only the n bytes actually filled on
                // each pass.
                for (int n; (n = in.read(buf)) > 0; ) {
                    bo.write(buf, 0, n);
                }
                in.close();
            }
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
            response.setEntity(new ByteArrayEntity(bo.toByteArray()));
            return response;
        } finally {
            // Runs whether reading succeeds or throws, so the connection is released in both
            // cases.
            conn.disconnect();
        }
    }
}
