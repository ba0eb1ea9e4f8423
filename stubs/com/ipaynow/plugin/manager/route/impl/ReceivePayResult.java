/*
 * Stand-in for the ipaynow payment plug-in's com.ipaynow.plugin.manager.route.impl.ReceivePayResult (not that
 * plug-in; no registry serves it): the pay result callback.
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {

    void onIpaynowTransResult(ResponseParams responseParams);
}
