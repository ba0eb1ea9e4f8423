/*
 * Implements the payment plugin's IpaynowLoading by passing setLoadingMsg, show and dismiss
 * straight to the loading object given at construction, so that object decides everything the user
 * sees.
 */
package com.weltatra.android.sdk.dialog;

import com.ipaynow.plugin.view.IpaynowLoading;

/**
 * 支付加载框：收费中心自己的加载提示，同时作为现在支付插件的自定义加载框，
 * 把提示文字、显示和关闭交给插件的默认加载框。
 */
public class LoadingWrapper implements IpaynowLoading {

    /**
     * Must be non-null before any call, because every method uses it without a check.
     */
    public IpaynowLoading defaultLoading;

    public LoadingWrapper(IpaynowLoading defaultLoading) {
        this.defaultLoading = defaultLoading;
    }

    @Override
    public void setLoadingMsg(String msg) {
        defaultLoading.setLoadingMsg(msg);
    }

    @Override
    public void show() {
        defaultLoading.show();
    }

    @Override
    public void dismiss() {
        defaultLoading.dismiss();
    }
}
