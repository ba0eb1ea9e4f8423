/*
 * Shows an announcement in a WebView. onCreate loads an empty page, then loadNotice posts a signed
 * request; its response is wrapped in white-text HTML and sent as message 106 to messageHandler,
 * which loads it into the WebView. Opening and closing are reported to EquipmentReporter. dismiss
 * also broadcasts 39 on the package init action before the base cleanup.
 */
package com.weltatra.android.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.config.StatEvent;
import com.weltatra.android.sdk.event.EquipmentReporter;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.WebViewLoader;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.MessageInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.json.JSONObject;

public class NoticeDialog extends BaseDialog {

    public ImageView closeButton; // 关闭
    public WebView contentWeb; // 内容
    public Context context; //上下文

    public NoticeDialog(Context context) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_dialog"));
        this.context = context;
    }

    @Override
    public String getLayoutName() {
        return "niulayout_view_nitice_dialog_show";
    }

    @Override
    public void dismiss() {
        // The broadcast and report run before super.dismiss, and on every dismiss call, repeated
        // calls included.
        ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_INIT"), 39, context);
        EquipmentReporter.getInstance().reportEquipment(StatEvent.CLOSE_NOTICE);
        super.dismiss();
    }

    @Override
    public void applyStatusBar() {
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        TextView titelView = findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_title"));
        TextView subTitleView = findViewById(ActivityHelper.getIdResId("niuviewid_txv_view_content"));

        closeButton = findViewById(ActivityHelper.getIdResId("niuviewid_imv_view_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        contentWeb = findViewById(ActivityHelper.getIdResId("niuviewid_web_view_content"));
        // Shows empty content until the request returns.
        WebViewLoader.loadHtml(context,contentWeb,"",0);

        // Called after contentWeb is assigned, since the handler writes into it when the response
        // arrives.
        loadNotice();

        EquipmentReporter.getInstance().reportEquipment(StatEvent.OPEN_NOTICE);
    }


    /**
     * 公告Handler，106 为公告内容消息
     */
    public DialogHandler messageHandler = new DialogHandler(ActivityHelper.getGlobalApplicationContext(), new DialogHandler.MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            // Only message 106 is handled; other message types are ignored.
            if (106 == msg.what) {
                String content = (String) msg.obj;
                WebViewLoader.loadHtml(context,contentWeb, content ,0);
            }
        }
    });

    /**
     * 请求公告内容并交给Handler显示
     */
    public final void loadNotice() {

        // appid is the session status as text; for example, a status of 3 gives appid=3 in the
        // query.
        final String appid = "" + UserSession.getInstance().getStatus();
        final String url = ApiUrls.getInstance().getNoticeV2Url().concat("?v=2&appid=").concat(appid);

        PostRequest request = new PostRequest(url, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A null response or a failure leaves the empty page in place, since onFailure
                // does nothing.
                if (CommonUtils.isNotNull(response)) {
                    MessageInfo messageInfo = new MessageInfo(response);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 106;//消息类型
                    // Uses the content field, falling back to getFallbackContent when it is empty.
                    msg.obj = "<span style=\"color: rgb(255,255,255);\">"
                            + (CommonUtils.isNotEmpty(messageInfo.getContent()) ? messageInfo.getContent() : messageInfo.getFallbackContent())
                            + "</span>";
                    // Handed to messageHandler so the WebView is loaded from the handler callback
                    // rather than inside the request listener.
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
