/*
 * Stand-in for the ipaynow payment plug-in's com.ipaynow.plugin.view.IpaynowLoading (not that plug-in; no registry
 * serves it): the loading indicator the plug-in shows while it pays.
 */
package com.ipaynow.plugin.view;

public interface IpaynowLoading {

    void setLoadingMsg(String msg);

    void show();

    void dismiss();
}
