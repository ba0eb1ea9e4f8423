/*
 * Receives WeChat callbacks for the login flow and turns a successful authorization into a
 * user-info JSON for the SDK listener. onCreate and onNewIntent hand the launching intent to the
 * WeChat API, which calls onReq or onResp on this activity. A successful auth response starts a
 * token request whose reply reaches WxResultHandler as message 1. That branch stores the tokens in
 * this activity's fields and, when both an openid and an access token are present, requests user
 * info as message 4. The final branch adds the stored tokens to that reply before passing it to
 * ActivityHelper.callWxListener.
 */
package com.weltatra.android.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.wechat.NetworkHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录回调页面类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * Created in onCreate with the app id read from the WELTATRA_WXAPPID metadata entry, and
     * reused by onNewIntent.
     */
    public IWXAPI wxApi;
    public WxResultHandler handler;
    /**
     * Both tokens start empty, are set by the message-1 branch and read back by the message-4
     * branch.
     */
    public String accessToken = "";
    public String refreshToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String wxAppId = ActivityHelper.getMetaData(this, "WELTATRA_WXAPPID");
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        handler = new WxResultHandler(this);
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this newest callback rather
        // than the one that first started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                finishActivity();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                logMessageDetails((ShowMessageFromWX.Req) baseReq);
                break;
            default:
                break;
        }
        // Runs after every branch, so the activity finishes for any request type, including
        // unknown ones.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result = "";
        // Picks the toast text from the error code, but the text is shown only when the token
        // exchange below is not started.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "发送成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "不支持错误";
                break;
            default:
                result = "发送返回";
                break;
        }

        // Only an auth response with ERR_OK starts the token exchange; a failed auth or any other
        // successful response type goes to the toast branch.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // 用授权码换取 access_token
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String code = resp.code;

            // The trailing 1 matches case 1 in WxResultHandler.handleMessage, which parses this
            // reply.
            NetworkHelper.request(handler,
                    String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                            ActivityHelper.getMetaData(this, "WELTATRA_WXAPPID"),
                            ActivityHelper.getMetaData(this, "WELTATRA_WXSECRET"),
                            code), 1);
        } else {
            ActivityHelper.showToast(result);
        }
        //end activity
        this.finish();
    }

    public final void finishActivity() {
        finish();
    }

    /**
     * Reads the description and the extInfo and filePath of the app-extend object attached to the
     * shown message, then finishes the activity.
     */
    public final void logMessageDetails(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msg = new StringBuffer();
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);
        finish();
    }

    public class WxResultHandler extends Handler {

        public WxResultHandler(WXEntryActivity mActivity) {
            new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Bundle bundle = msg.getData();
                    try {
                        // The pattern masks both token values before logging, so "access_token" :
                        // "abc" becomes "access_token":"***", while openid and other fields are
                        // logged as they are.
                        Logger.error(getTag(), bundle.getString("result").replaceAll("\"(access_token|refresh_token)\"\\s*:\\s*\"[^\"]*\"", "\"$1\":\"***\""));
                        JSONObject jsonResult = new JSONObject(bundle.getString("result"));
                        // optString returns an empty string for a missing key, so an error reply
                        // without openid leaves openId empty rather than throwing.
                        String openId = jsonResult.optString("openid");

                        setAccessToken(WXEntryActivity.this, jsonResult.optString("access_token"));
                        setRefreshToken(WXEntryActivity.this, jsonResult.optString("refresh_token"));
                        // The user-info request is sent only when both the openid and the stored
                        // access token are non-empty; otherwise the flow stops here and no
                        // listener is called.
                        if (!openId.isEmpty() && !getAccessToken(WXEntryActivity.this).isEmpty()) {
                            NetworkHelper.request(getHandler(WXEntryActivity.this), String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", getAccessToken(WXEntryActivity.this), openId), 4);
                        }

                    } catch (JSONException e) {
                        Log.e(getTag(), e.getMessage());
                    }
                }
                break;
                case 4: {
                    Bundle bundle = msg.getData();
                    try {
                        // Logged unmasked, since this reply carries user info and not the tokens.
                        Logger.error(getTag(), bundle.getString("result"));
                        JSONObject jsonResult = new JSONObject(bundle.getString("result"));
                        // Adds the tokens stored by the message-1 branch to the user-info JSON, so
                        // the listener gets the profile and both tokens in one object.
                        jsonResult.put("access_token", getAccessToken(WXEntryActivity.this));
                        jsonResult.put("refresh_token", getRefreshToken(WXEntryActivity.this));
                        //callback
                        ActivityHelper.callWxListener(jsonResult);
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged, and the listener is never
                        // called.
                        Log.e(getTag(), e.getMessage());
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    public static String getAccessToken(WXEntryActivity wxEntry) {
        return wxEntry.accessToken;
    }

    /**
     * Returns the value it stored, which allows the call to be used in an expression.
     */
    public static String setAccessToken(WXEntryActivity wxEntry, String accessToken) {
        wxEntry.accessToken = accessToken;
        return accessToken;
    }

    public static String getRefreshToken(WXEntryActivity wxEntry) {
        return wxEntry.refreshToken;
    }

    public static String setRefreshToken(WXEntryActivity wxEntry, String refreshToken) {
        wxEntry.refreshToken = refreshToken;
        return refreshToken;
    }

    public static WxResultHandler getHandler(WXEntryActivity wxEntry) {
        return wxEntry.handler;
    }
}
