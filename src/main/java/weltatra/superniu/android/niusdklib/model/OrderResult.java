/*
 * Parses the order-placement response into the tip flag, tip text, order id and sign, on top of
 * what BaseResponse reads; getMessage returns the base desc.
 */
package weltatra.superniu.android.niusdklib.model;

import com.weltatra.android.sdk.model.BaseResponse;

import org.json.JSONObject;

/**
 * 下单结果：desc 提示，is_tip 为 "1" 时显示 tip 并不支付，orderid 订单号，sign 订单签名
 */
public class OrderResult extends BaseResponse {
    private String tipFlag;
    private String tip;
    private String orderId;
    private String sign;

    public OrderResult(JSONObject json) {
        super(json);
        // optString yields an empty string for a missing key, so none of these fields is ever
        // null.
        tipFlag = json.optString("is_tip");
        tip = json.optString("tip");
        orderId = json.optString("orderid");
        sign = json.optString("sign");
    }

    public String getMessage() {
        return getDesc();
    }

    public String getTipFlag() {
        return tipFlag;
    }

    public String getTip() {
        return tip;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSign() {
        return sign;
    }
}
