/*
 * Receives a BaseRequest outcome: onSuccess from the worker thread, onError via its handler.
 */
package weltatra.superniu.android.sdk.api;

import org.json.JSONObject;

public interface ResponseCallback {

    /**
     * 请求结束，返回结果 JSON
     */
    public void onSuccess(JSONObject json);

    /**
     * 处理结果时发生异常
     */
    public void onError();

}
