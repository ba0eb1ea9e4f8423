/*
 * Fetches a URL with the Apache HttpClient. On HTTP 200 with a body longer than 43 bytes, it
 * streams the body to savePath + fileName through FileUtils.extract. A new client and request are
 * made on every call, and both are always aborted and shut down in finally.
 */
package com.weltatra.android.sdk.helper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFileDownloader {

    /**
     * 下载并解压出文件
     */
    public static boolean downloadAndExtract(String fileUrl, String savePath, String fileName) {
        // true is the default, so a 200 response with no entity, or with a body of 43 bytes or
        // fewer, still reports success without writing anything.
        boolean result = true;
        HttpRequestBase httpRequestBase = null;
        AbstractHttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // 6 s to connect, and at most 30 s of waiting between reads of data.
            HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);

            httpRequestBase = new HttpGet(fileUrl);

            HttpResponse response = httpClient.execute(httpRequestBase);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    // getContentLength is -1 when the length is unknown, as with chunked
                    // responses, so those bodies are skipped too.
                    if (httpEntity.getContentLength() > 43) {
                        // The returned path is ignored; a read failure surfaces as
                        // IllegalStateException and is caught below, giving false.
                        FileUtils.extract(httpEntity.getContent(), savePath, fileName);
                    }
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (httpRequestBase != null) {
                // abort releases the connection even when the body was not fully read.
                httpRequestBase.abort();
            }

            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }


}
