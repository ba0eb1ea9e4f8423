/*
 * Sends a request with type code 1 as soon as it is constructed. Each constructor fills the
 * BaseRequest fields and calls execute, so building the object is the send.
 */
package com.weltatra.android.sdk.http;

import java.util.List;

import org.apache.http.NameValuePair;

public class PostRequest extends BaseRequest {
    /**
     * This form leaves params null, and execute passes that null on to ApiManager.
     */
    public PostRequest(String url, String userAgent, Listener listener) {
        this.url = url;
        this.userAgent = userAgent;
        this.listener = listener;
        execute();
    }

    public PostRequest(String url, List<NameValuePair> params, String userAgent, Listener listener) {
        this.url = url;
        this.params = params;
        this.userAgent = userAgent;
        this.listener = listener;
        execute();
    }

    public PostRequest(String url, List<NameValuePair> params, String userAgent, Listener listener, boolean isImg) {
        this.url = url;
        this.params = params;
        this.userAgent = userAgent;
        this.listener = listener;
        execute();
    }

    @Override
    public int getType() {
        return 1;
    }
}
