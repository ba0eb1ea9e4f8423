/*
 * Stand-in for the ipaynow payment plug-in's com.ipaynow.plugin.api.IpaynowPlugin (not that plug-in; no registry
 * serves it). It takes no money and never reports a payment: pay() answers UNPAID ("01") through the
 * ReceivePayResult callback on the main thread. Only a test's own call to answerPaidOnceForTest() makes the next
 * pay() answer "00"; the app never calls it.
 */
package com.ipaynow.plugin.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {

    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static boolean paidOnceForTest;

    private Context context;
    private IpaynowLoading loading;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    /** Test hook only: the next pay() answers "00". */
    public static void answerPaidOnceForTest() {
        paidOnceForTest = true;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        return new IpaynowLoading() {
            @Override
            public void setLoadingMsg(String msg) {
                dialog.setMessage(msg);
            }

            @Override
            public void show() {
                dialog.show();
            }

            @Override
            public void dismiss() {
                dialog.dismiss();
            }
        };
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        this.loading = loading;
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSignMessage) {
        // preSignMessage is ignored here; the plug-in itself reads it to start a payment, while
        // this stub answers from paidOnceForTest alone.
        final ReceivePayResult target = receiver;
        final ResponseParams result = new ResponseParams();
        if (paidOnceForTest) {
            paidOnceForTest = false;
            result.respCode = "00";
            result.errorCode = "";
            result.respMsg = "";
        } else {
            result.respCode = "01";
            result.errorCode = "STANDIN";
            result.respMsg = "stand-in plug-in: not paid";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The loading is only dismissed: this stub never calls show() or setLoadingMsg,
                // unlike the plug-in while it pays.
                if (loading != null) {
                    loading.dismiss();
                }
                if (target != null) {
                    target.onIpaynowTransResult(result);
                }
            }
        });
    }
}
