/*
 * Stand-in for the ipaynow payment plug-in's com.ipaynow.plugin.utils.PreSignMessageUtil (not that plug-in; no
 * registry serves it): holds the order fields and joins the non-empty ones, by field name order, as key=value&...
 */
package com.ipaynow.plugin.utils;

import java.util.Map;
import java.util.TreeMap;

public class PreSignMessageUtil {

    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderTimeOut;
    public String mhtCharset;
    public String payChannelType;
    public String consumerId;
    public String consumerName;
    public String mhtLimitPay;
    public String mhtReserved;

    public String generatePreSignMessage() {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appId", appId);
        fields.put("mhtOrderNo", mhtOrderNo);
        fields.put("mhtOrderName", mhtOrderName);
        fields.put("mhtOrderAmt", mhtOrderAmt);
        fields.put("mhtOrderDetail", mhtOrderDetail);
        fields.put("mhtOrderStartTime", mhtOrderStartTime);
        fields.put("notifyUrl", notifyUrl);
        fields.put("mhtOrderType", mhtOrderType);
        fields.put("mhtCurrencyType", mhtCurrencyType);
        fields.put("mhtOrderTimeOut", mhtOrderTimeOut);
        fields.put("mhtCharset", mhtCharset);
        fields.put("payChannelType", payChannelType);
        fields.put("consumerId", consumerId);
        fields.put("consumerName", consumerName);
        fields.put("mhtLimitPay", mhtLimitPay);
        fields.put("mhtReserved", mhtReserved);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
