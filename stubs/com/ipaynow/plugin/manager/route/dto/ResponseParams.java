/*
 * Stand-in for the ipaynow payment plug-in's com.ipaynow.plugin.manager.route.dto.ResponseParams (not that
 * plug-in; no registry serves it): the pay result handed to ReceivePayResult.
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {

    /** 支付结果码："00" 成功，"01" 失败，"02" 用户取消 */
    public String respCode;
    public String errorCode;
    public String respMsg;
}
