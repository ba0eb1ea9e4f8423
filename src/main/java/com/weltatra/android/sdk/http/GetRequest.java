/*
 * Sends a request with type code 2 as soon as it is constructed, by filling the BaseRequest fields
 * and calling execute.
 */
package com.weltatra.android.sdk.http;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetRequest extends BaseRequest {
    public GetRequest(String url, List<NameValuePair> params, String userAgent, Listener listener) {
        this.url = url;
        this.params = params;
        this.userAgent = userAgent;
        this.listener = listener;
        execute();
    }

    @Override
    public int getType() {
        return 2;
    }
}
