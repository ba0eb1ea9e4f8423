package weltatra.superniu.android.sdk.api;

import java.io.IOException;
import java.util.ArrayList;

import weltatra.superniu.android.sdk.util.NetworkUtil;

import org.apache.http.HttpResponse;

public class PostRequest extends BaseRequest {

    private static final String TAG3 = "d";

    /**
     * The request starts on a worker thread as soon as this object is built. The callback receives
     * the result JSON.
     */
    public PostRequest(String url, ArrayList params, String encoding,
                       ResponseCallback callback) {
        this.url = url;
        this.params = params;
        this.encoding = encoding;
        this.callback = callback;
        execute();
    }

    @Override
    public HttpResponse performRequest() throws IOException {
        // params and encoding are passed to NetworkUtil.sendPost unchanged.
        HttpResponse result = NetworkUtil.sendPost(url, params, encoding);
        return result;
    }

}
