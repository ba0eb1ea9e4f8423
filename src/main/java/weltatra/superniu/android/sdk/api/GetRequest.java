/*
 * Issues a GET by appending params to url as a query string. Both constructors start the request
 * immediately through execute, after the fields are set.
 */
package weltatra.superniu.android.sdk.api;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import weltatra.superniu.android.sdk.util.CommonUtil;
import weltatra.superniu.android.sdk.util.NetworkUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public class GetRequest extends BaseRequest {
    /**
     * params stays null here, so buildQueryUrl returns url unchanged.
     */
    public GetRequest(String url, String userAgent, ResponseCallback listener) {
        this.url = url;
        this.userAgent = userAgent;
        this.callback = listener;
        execute();
    }

    public GetRequest(String url, ArrayList params, String userAgent,
                      ResponseCallback callback) {
        this.url = url;
        this.params = params;
        this.userAgent = userAgent;
        this.callback = callback;
        execute();
    }

    private String buildQueryUrl(String url, ArrayList params) throws IOException {
        StringBuffer url_temp = new StringBuffer();
        url_temp.append(url);

        // Checks the field rather than the argument; performRequest passes the field, so both are
        // the same list.
        if (CommonUtil.isNotEmpty(this.params)) {
            for (int i = 0; i < params.size(); i++) {
                NameValuePair param = (NameValuePair) params.get(i);
                // Null entries are skipped without adding a separator.
                if (!CommonUtil.isNotNull(param))
                    continue;

                String connector = url_temp.toString().contains("?") ? "&"
                        : "?";

                // Only values are URL-encoded, names are not. A null value becomes the text
                // "null".
                url_temp.append(connector).append(param.getName()).append("=")
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        return url_temp.toString();
    }

    @Override
    public HttpResponse performRequest() throws IOException {
        HttpResponse result = null;
        String url = buildQueryUrl(this.url, this.params);
        result = NetworkUtil.sendGet(url, userAgent);
        return result;
    }

}
