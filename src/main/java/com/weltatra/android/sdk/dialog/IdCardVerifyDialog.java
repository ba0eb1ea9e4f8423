/*
 * Shows the user's real-name record in a full-screen dialog. onCreate wires the title bar, the
 * backdrop and a change link, then calls loadIdCardInfo. That method posts a signed request and
 * wraps the JSON reply in message 125 for handler. The handler fills the name and ID number views
 * and reveals the change link only when the record is valid; otherwise it toasts the server
 * message. The change link opens ID entry or phone verification, depending on whether the session
 * holds a mobile number.
 */
package com.weltatra.android.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.model.RealNameInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.json.JSONObject;

public class IdCardVerifyDialog extends BaseDialog {
    public TextView mName;
    public TextView mIdCard;
    public TextView mTitle;
    public Context mContext;
    /**
     * Holds whole seconds, not milliseconds, of the last accepted tap on the change link. Because
     * it starts at 0, the first tap always passes the one-second guard.
     */
    public long lastClickTime = 0;
    /**
     * 实例化 , 设置布局样式for baseDialog
     *
     * @param context
     */
    public IdCardVerifyDialog(Context context) {
        super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
        this.mContext = context;
    }

    /**
     * Turns network replies into view updates. mName and mIdCard are assigned in onCreate, so a
     * 125 message must only be handled after onCreate has run.
     */
    public DialogHandler handler = new DialogHandler(mContext, new DialogHandler.MessageCallback() {

        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                // 125 is the code loadIdCardInfo uses for a successful reply; any other code is
                // ignored.
                case 125:
                    RealNameInfo realNameInfo = new RealNameInfo((JSONObject) msg.obj);
                    // Only a valid record fills both fields and shows the change link that
                    // onCreate hid. An invalid one leaves the fields as laid out and shows the
                    // server message instead.
                    if (realNameInfo.isValid()) {
                        mName.setText(realNameInfo.getName());
                        mIdCard.setText(realNameInfo.getIdNumber());
                        ((TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_change_verify_idnumber")))
                                .setVisibility(View.VISIBLE);
                    } else {
                        ActivityHelper.showToast(realNameInfo.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    });

    @Override
    public String getLayoutName() {
        return "niulayout_dialog_about_idcardinfo";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.hideBottomUIMenu(getWindow());

        mName = (TextView) this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_verify_name"));
        mIdCard = (TextView) this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_verify_idnumber"));
        mTitle = (TextView) this.findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar"));
        mTitle.setText(ActivityHelper.getStringResId("niustring_account_start_verify_id_info"));

        ImageView backImagView = (ImageView) this.findViewById(ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar"));
        backImagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Starts the fetch before the change link is hidden below. The reply is applied through
        // handler, and only a valid reply makes the link visible again.
        loadIdCardInfo();

        ((TextView) this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_change_verify_idnumber")))
                .setVisibility(View.GONE);
        ((TextView) this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_change_verify_idnumber")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long clickSeconds = getCurrentSeconds();// 获取当前秒数
                        // With no mobile number on the session the user goes to IdVerifyDialog in
                        // mode 2, otherwise to VerifyPhoneDialog. Both branches apply the same
                        // debounce.
                        if (CommonUtils.isEmpty(UserSession.getInstance().getCurrentUserMobile())) {
                            // 两次点击间隔不超过1秒则不继续执行
                            if ((clickSeconds - lastClickTime) <= 1)
                                return;
                            IdVerifyDialog dialog = new IdVerifyDialog(mContext, 2);
                            dialog.show();
                        }else {
                            // The check uses whole seconds: taps at second 100 and 101 differ by
                            // 1, so the second tap is dropped. The effective gap is therefore one
                            // to two real seconds.
                            if ((clickSeconds - lastClickTime) <= 1)
                                return;
                            VerifyPhoneDialog dialog = new VerifyPhoneDialog(mContext);
                            dialog.show();
                        }
                        // Recorded only after a dialog was opened, so ignored taps do not extend
                        // the wait. The dismiss that follows closes this dialog once the next one
                        // is showing.
                        lastClickTime = clickSeconds;// 上次点击时间
                        dismiss();
                    }
                });
        ActivityHelper.hideBottomUIMenu(getWindow());
        setCanceledOnTouchOutside(false);
        // Outside touches cannot cancel the dialog, so the empty backdrop handles the click
        // itself. It closes the dialog and sends the navigator back to the start screen.
        findViewById(ActivityHelper.getIdResId("niuviewid_view_null"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        WeltatraGameNavigator.closeMenuAndShowStart(mContext, "");
                    }
                });
    }

    /**
     * Uses truncating division: 1999 ms gives 1, so all times inside one wall-clock second compare
     * equal.
     */
    public final long getCurrentSeconds() {// 获得当前时间，精确到秒
        long curTime = System.currentTimeMillis();
        return curTime / 1000;
    }

    /**
     * Sends the signed info query to the ID card URL and forwards success as message 125 carrying
     * the raw JSON. Failure is dropped, which leaves the fields unfilled and the change link
     * hidden.
     */
    public final void loadIdCardInfo() {
        new PostRequest(
                ApiUrls.getInstance().getIdCardUrl(),
                ApiParams.buildSignedInfoQuery(),
                new BaseRequest.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Message msg = handler.obtainMessage();
                        msg.what = 125;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure() {

                    }
                }
        );
    }

}
