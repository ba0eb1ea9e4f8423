/*
 * Drives payment over two openings of the same activity, with the SDK order id in the intent's
 * params deciding which step runs. Without an id, the screen only places the order through
 * RequestHelper and closes. With an id, it disables the button and hands a pre-signed message to
 * the payment plugin. The plugin answers through ReceivePayResult; that handler builds a small
 * JSON text with the order id, sends it to the success or error path, and closes.
 */
package weltatra.superniu.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import weltatra.superniu.android.sdk.api.RequestHelper;
import weltatra.superniu.android.sdk.helper.NiuSuperSdkHelper;
import weltatra.superniu.android.sdk.helper.SdkHelperProvider;
import weltatra.superniu.android.sdk.net.NiuSuperRequest;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.CommonUtil;

/**
 * 充值界面：读 "VOUCHER_ORDER_DATA" 的支付参数。还没有订单号时点“支付”先下单（成功后带订单号再次打开本界面），
 * 有订单号时拉起支付插件，结果 "00" 通知 66173003，其余通知 66173013。
 */
public class NiuSuperVoucherActivity extends Activity implements ReceivePayResult {
    private NiuSuperPayParams payParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, since every later line dereferences payParams.
        payParams = (NiuSuperPayParams) getIntent().getSerializableExtra("VOUCHER_ORDER_DATA");
        setContentView(AppContext.getLayoutId("niu_super_act_voucher"));
        ((TextView) findViewById(AppContext.getViewId("niusuper_viewid_voucher_goods"))).setText(
                payParams.getCurrencyName() + " x" + payParams.getGoodCount() + "  ¥" + payParams.getPayAmount() / 100f);
        View payButton = findViewById(AppContext.getViewId("niusuper_viewid_voucher_pay"));
        if (CommonUtil.isNotEmpty(payParams.getNiuOrderId())) {
            payButton.setEnabled(false);
            startPay();
        } else {
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This click does not pay; it only requests an order and closes this screen.
                    RequestHelper.requestPayOrder(NiuSuperVoucherActivity.this, payParams);
                    finish();
                }
            });
        }
    }

    private void startPay() {
        PreSignMessageUtil preSign = new PreSignMessageUtil();
        preSign.appId = String.valueOf(NiuSuperRequest.getInstance().getAppId());
        preSign.mhtOrderNo = payParams.getNiuOrderId();
        preSign.mhtOrderName = payParams.getCurrencyName();
        // The plugin receives the raw fen value, for example "600", not the yuan figure shown on
        // screen.
        preSign.mhtOrderAmt = String.valueOf(payParams.getPayAmount());
        preSign.mhtOrderDetail = payParams.getOrderDesc();
        // Start time is the device's current time as fourteen digits in yyyyMMddHHmmss form.
        preSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        IpaynowPlugin.getInstance().init(this).setCallResultReceiver(this).pay(preSign.generatePreSignMessage());
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        boolean paid = "00".equals(responseParams.respCode);
        // The message carries codetype 30 when paid and 31 otherwise, together with the SDK order
        // id.
        String msg = "{\"codetype\":" + (paid ? 30 : 31) + ",\"orderid\":\"" + payParams.getNiuOrderId() + "\"}";
        if (paid) {
            Bundle bundle = new Bundle();
            bundle.putString("supersdkmsg", msg);
            // Success goes straight to the static listener on NiuSuperSdkHelper, while failure
            // goes through the provided helper's notifyError.
            NiuSuperSdkHelper.listener.finishProcess(66173003, bundle);
        } else {
            SdkHelperProvider.getHelper().notifyError(msg);
        }
        finish();
    }
}
