/*
 * Sends a POST through NetworkUtil.sendPost. The constructor stores url, params, user agent and
 * callback, then starts the request via execute, so the result arrives only through the callback.
 */
package weltatra.superniu.android.sdk.api;

import java.io.IOException;
import java.util.ArrayList;

import weltatra.superniu.android.sdk.util.NetworkUtil;

import org.apache.http.HttpResponse;

public class PostRequest extends BaseRequest {

    public PostRequest(String url, ArrayList params, String userAgent,
                       ResponseCallback callback) {
        this.url = url;
        this.params = params;
        this.userAgent = userAgent;
        this.callback = callback;
        execute();
    }

    @Override
    public HttpResponse performRequest() throws IOException {
        // params and userAgent are passed to NetworkUtil.sendPost unchanged.
        HttpResponse result = NetworkUtil.sendPost(url, params, userAgent);
        return result;
    }

}
