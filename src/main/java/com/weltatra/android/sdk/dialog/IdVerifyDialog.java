/*
 * Collects a name, an identity number and an on-screen captcha in a dialog, checks them locally,
 * then posts the name and an encrypted number to one of three endpoints chosen by mode. Mode 1
 * binds a card, mode 2 verifies an old card and on success opens a fresh dialog in mode 3, which
 * binds a new card. Each request callback forwards the JSON reply to the shared handler under its
 * own message code. The handler then updates the user session, checks the age, and either closes
 * the dialog or refreshes the captcha. The number is kept in a field between submitVerify and the
 * handler because the handler derives the age from it.
 */
package com.weltatra.android.sdk.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.config.LoginStage;
import com.weltatra.android.sdk.config.StatEvent;
import com.weltatra.android.sdk.event.EquipmentReporter;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CaptchaGenerator;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.IdCardValidator;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.NameValidator;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the next-time button in mode 1; the other buttons and the
 * captcha image use their own anonymous listeners.
 */
public class IdVerifyDialog extends BaseDialog implements View.OnClickListener {

    public Context context;
    /**
     * Selects the pay-specific tip text in initViews; only the first constructor sets it, the
     * others leave it false.
     */
    public boolean forPayTip = false;
    public OnConfirmListener confirmListener;
    public OnVerifyListener verifyListener;
    public OnCloseListener closeListener;
    public EditText nameInput;
    public EditText idNumberInput;
    public EditText verifyCodeInput;
    public ImageView captchaImage;
    public Button gotoVerifyButton;
    public Button nextTimeButton;
    public TextView tipText;
    /**
     * When the auth type is "2", true forces the next-time button visible after mode 1 hid it; the
     * two listener constructors set it true, the mode constructor sets it false.
     */
    public boolean showNextTime = true;

    /**
     * Chooses the endpoint and reply code: 1 binds, 2 checks the old card, 3 binds the new card;
     * any other value passes validation but sends nothing.
     */
    public int mode = 1;
    /**
     * Holds the trimmed number from the last submit so the handler can compute the age once the
     * reply arrives; it is assigned before validation, so it may hold a rejected value.
     */
    public String idNumber = "";

    public CaptchaGenerator captchaGenerator;

    /**
     * Leaves closeListener null, so a successful bind is reported only through verifyListener.
     */
    public IdVerifyDialog(Context context, boolean forPayTip, OnConfirmListener listener,
                          OnVerifyListener verifyListener) {
        super(context, ActivityHelper.getStyleResId("dialog_act"));
        this.context = context;
        confirmListener = listener;
        this.forPayTip = forPayTip;
        this.verifyListener = verifyListener;
        showNextTime = true;
    }

    /**
     * Leaves forPayTip false and verifyListener null, so the default tip shows and success is
     * reported only through closeListener.
     */
    public IdVerifyDialog(Context context, boolean forPayTip, OnConfirmListener listener,
                          OnCloseListener closeListener) {
        super(context, ActivityHelper.getStyleResId("dialog_act"));
        this.context = context;
        confirmListener = listener;
        this.closeListener = closeListener;
        showNextTime = true;
    }

    /**
     * Takes no listeners, so the next-time button and a successful reply just close the dialog;
     * the mode 2 reply uses this to open the mode 3 dialog.
     */
    public IdVerifyDialog(Context context, int mode) {
        super(context, ActivityHelper.getStyleResId("dialog_act"));
        this.context = context;
        this.mode = mode;
        showNextTime = false;
    }

    @Override
    public String getLayoutName() {
        return "niulayout_act_verify_indentity";
    }

    @Override
    public void onBackPressed() {
        // back key is ignored
    }

    @Override
    public void applyStatusBar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Reported once the views are set up; dismiss reports the matching close event.
        EquipmentReporter.getInstance().reportEquipment(StatEvent.AUTH_ID_OPEN);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EquipmentReporter.getInstance().reportEquipment(StatEvent.AUTH_ID_CLOSE);
        // The input fields are still null if dismiss runs before onCreate found the views; the
        // catch absorbs the resulting NullPointerException.
        try {
            nameInput.setText("");
            idNumberInput.setText("");
            verifyCodeInput.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View and event
     */
    public final void initViews() {
        nameInput = (EditText) findViewById(ActivityHelper.getIdResId("niuviewid_edt_input_name"));
        idNumberInput = (EditText) findViewById(
                ActivityHelper.getIdResId("niuviewid_edt_input_idnumber"));
        verifyCodeInput = (EditText) findViewById(
                ActivityHelper.getIdResId("niuviewid_edt_input_verify_code"));
        captchaImage = (ImageView) findViewById(
                ActivityHelper.getIdResId("niuviewid_imv_input_verify_code"));
        // Must run after the captcha image and code input are looked up, since refreshCaptcha
        // writes to both.
        refreshCaptcha();
        gotoVerifyButton = (Button) findViewById(
                ActivityHelper.getIdResId("niuviewid_btn_goto_verify"));
        nextTimeButton = (Button) findViewById(
                ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime"));

        tipText = (TextView) findViewById(
                ActivityHelper.getIdResId("niuviewid_act_txv_verify_id_tip"));

        if (forPayTip) {
            tipText.setText(ActivityHelper.getStringResId("niustring_account_verify_id_tip_for_pay"));
        } else {
            tipText.setText(ActivityHelper.getStringResId("niustring_account_verify_id_tip"));
        }

        // With auth type "2" in mode 1 from a listener constructor, the button is hidden and then
        // shown again because showNextTime is true; from the mode constructor with mode 1 it stays
        // hidden. For any other auth type the layout's visibility is kept.
        if (UserSession.getInstance().getAuthType().equals("2")) {
            if (mode == 1) {
                nextTimeButton.setVisibility(View.GONE);
            }

            if (showNextTime) {
                nextTimeButton.setVisibility(View.VISIBLE);
            }
        }

        // Outside mode 1 the button simply closes the dialog; in mode 1 it goes through onClick,
        // which lets confirmListener take over.
        if (mode != 1) {
            nextTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            nextTimeButton.setOnClickListener(this);
        }

        gotoVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerify();
            }
        });
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });

        if (mode == 2) {
            nameInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_old_idcard_name"));
            idNumberInput.setHint(
                    ActivityHelper.getStringResId("niustring_account_veriyf_old_idcard_number"));
            gotoVerifyButton.setText(ActivityHelper.getStringResId("niustring_text_tonext"));
        }

        if (mode == 3) {
            nameInput.setHint(ActivityHelper.getStringResId("niustring_account_veriyf_new_idcard_name"));
            idNumberInput.setHint(
                    ActivityHelper.getStringResId("niustring_account_veriyf_new_idcard_number"));
        }

        // With back presses ignored as well, the dialog closes only through its buttons or the
        // handler.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 点击时交给confirmListener处理，没有则关闭Dialog
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.isNotNull(confirmListener)) {
            confirmListener.onClick(v);
        } else {
            this.dismiss();
        }
    }

    /**
     * Runs from the verify button. Checks run in order and each failure shows a toast and returns:
     * network, empty name or number, name format, identity number, empty captcha, then captcha
     * match.
     */
    public final void submitVerify() {
        if (HttpUploader.isNetworkAvailable(context)) {

            String name = nameInput.getText().toString().trim();
            idNumber = idNumberInput.getText().toString().trim();
            // The typed code is lowercased here and the generated code at the comparison, so case
            // is ignored; typed "AbC9" matches a generated "abc9".
            String verifyCode = verifyCodeInput.getText().toString().toLowerCase().trim();

            if (name.equals("") || idNumber.equals("")) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_account_inupt_null_nameorid"));
                return;
            }

            if (!NameValidator.isChineseName(name)) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_account_inupt_error_nameorid"));
                return;
            }

            IdCardValidator idCardValidator = new IdCardValidator(idNumber);

            if (!idCardValidator.isValid()) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_account_inupt_error_nameorid"));
                return;
            }

            if (verifyCode.equals("")) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_phone_message_text_not_empty"));
                return;
            }

            // A wrong code replaces the image, so the same captcha cannot simply be retried.
            if (!verifyCode.equals(captchaGenerator.getCode().toLowerCase())) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_btn_wrong_verify"));
                refreshCaptcha();
                return;
            }

            // These are separate checks, but mode holds one value, so at most one request is sent
            // per submit.
            if (mode == 1) {
                requestFirstVerify(name, idNumber);
            }

            if (mode == 2) {
                requestOldIdVerify(name, idNumber);
            }

            if (mode == 3) {
                requestNewIdVerify(name, idNumber);
            }
        } else {
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
        }
    }

    /**
     * Gets the shared generator lazily on first use and draws a new image each call; submitVerify
     * compares against getCode() of this same generator. The input is cleared so a code typed for
     * the old image is not checked against the new one.
     */
    public final void refreshCaptcha() {
        if (CommonUtils.isNull(captchaGenerator)) {
            captchaGenerator = CaptchaGenerator.getInstance();
        }

        Bitmap bitmap = captchaGenerator.generate();
        captchaImage.setImageBitmap(bitmap);
        verifyCodeInput.setText("");
    }

    /**
     * Receives the replies posted by the three request methods: 125 for the first bind, 126 for
     * the old card, 127 for the new card.
     */
    public DialogHandler handler = new DialogHandler(context, new DialogHandler.MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            if ((125 == msg.what)) {
                BaseResponse response = new BaseResponse((JSONObject) msg.obj);

                if (response.isSuccess()) {
                    // On success the user is marked with sign "1", and the age derived from the
                    // stored idNumber is saved as text before the account switch.
                    UserSession.getInstance().getCurrentUser().setCpSign("1");
                    IdCardValidator idCardValidator = new IdCardValidator(idNumber);
                    int age = idCardValidator.getAge();
                    UserSession.getInstance().getCurrentUser().setReservedText(age + "");

                    UserSession.getInstance().switchAccount(UserSession.getInstance().getCurrentUser());

                    UserSession.getInstance().reportBuryingPoint(context, LoginStage.AUTH_ID_SUC);

                    // checkMinorAge decides whether the user may continue; only then are the
                    // success event, toast and listeners fired, otherwise the child event is
                    // reported. The dialog closes in both cases.
                    boolean canContinue = UserSession.getInstance().checkMinorAge(context, age, true);

                    if (canContinue) {
                        EquipmentReporter.getInstance().reportEquipment(StatEvent.AUTH_ID_SUC);

                        ActivityHelper.showToast("认证成功");

                        if (CommonUtils.isNotNull(verifyListener)) {
                            verifyListener.onVerify(true);
                        }

                        if (CommonUtils.isNotNull(closeListener)) {
                            closeListener.onClose(true);
                        }
                    } else {
                        EquipmentReporter.getInstance().reportEquipment(StatEvent.AUTH_ID_CHILD);
                    }

                    dismiss();

                } else {
                    // A failed reply reports failure, issues a new captcha because the old one was
                    // already used, and shows the server's description.
                    EquipmentReporter.getInstance().reportEquipment(StatEvent.AUTH_ID_FAIL);
                    refreshCaptcha();
                    ActivityHelper.showToast(response.getDesc());
                }
            }

            if ((126 == msg.what)) {
                BaseResponse response = new BaseResponse((JSONObject) msg.obj);

                if (response.isSuccess()) {
                    // Success on the old card hands over to a new mode 3 dialog, which carries
                    // none of this dialog's listeners, before this one closes.
                    new IdVerifyDialog(context, 3).show();
                    dismiss();
                } else {
                    refreshCaptcha();
                    ActivityHelper.showToast(response.getDesc());
                }
            }

            if ((127 == msg.what)) {
                BaseResponse response = new BaseResponse((JSONObject) msg.obj);

                // Same session update as code 125, but the account switch and the server's toast
                // happen only if checkMinorAge allows it, and no events or listeners are fired.
                if (response.isSuccess()) {
                    UserSession.getInstance().getCurrentUser().setCpSign("1");
                    IdCardValidator idCardValidator = new IdCardValidator(idNumber);
                    int age = idCardValidator.getAge();
                    UserSession.getInstance().getCurrentUser().setReservedText(age + "");

                    boolean canContinue = UserSession.getInstance().checkMinorAge(context, age, true);

                    if (canContinue) {
                        UserSession.getInstance().switchAccount(UserSession.getInstance().getCurrentUser());
                        ActivityHelper.showToast(response.getDesc());
                    }

                    dismiss();

                } else {
                    refreshCaptcha();
                    ActivityHelper.showToast(response.getDesc());
                }
            }
        }
    });

    /**
     * Posts to the bind URL with the signed info query; the number is encrypted with the device
     * key while the name is sent as typed.
     */
    public final void requestFirstVerify(String name, String idNumber) {

        ArrayList<NameValuePair> postParams = new ArrayList<>();

        postParams.add(new BasicNameValuePair("name", name));
        postParams.add(new BasicNameValuePair("id_number", StringCodec.encryptWithDeviceKey(idNumber)));

        new PostRequest(
                ApiUrls.getInstance().getBindIdCardUrl(),
                postParams,
                ApiParams.buildSignedInfoQuery(),
                new BaseRequest.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Message 103 goes first on both success and failure; the result message
                        // follows only on success, and onMessage has no branch for 103, so a
                        // failure leaves the dialog and its captcha unchanged.
                        MessageUtil.sendEmptyMessage(handler, 103);
                        Message message = handler.obtainMessage();
                        message.what = 125;
                        message.obj = response;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure() {
                        MessageUtil.sendEmptyMessage(handler, 103);
                    }
                });
    }

    /**
     * Same shape as requestFirstVerify but sent to the old-card URL, with the reply handled under
     * code 126.
     */
    public final void requestOldIdVerify(String name, String idNumber) {

        ArrayList<NameValuePair> postParams = new ArrayList<>();

        postParams.add(new BasicNameValuePair("name", name));
        postParams.add(new BasicNameValuePair("id_number", StringCodec.encryptWithDeviceKey(idNumber)));

        new PostRequest(
                ApiUrls.getInstance().getVerifyOldIdCardUrl(),
                postParams,
                ApiParams.buildSignedInfoQuery(),
                new BaseRequest.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        MessageUtil.sendEmptyMessage(handler, 103);
                        Message message = handler.obtainMessage();
                        message.what = 126;
                        message.obj = response;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure() {
                        MessageUtil.sendEmptyMessage(handler, 103);
                    }
                });
    }

    /**
     * Same shape again, sent to the new-card URL, with the reply handled under code 127.
     */
    public final void requestNewIdVerify(String name, String idNumber) {

        ArrayList<NameValuePair> postParams = new ArrayList<>();

        postParams.add(new BasicNameValuePair("name", name));
        postParams.add(new BasicNameValuePair("id_number", StringCodec.encryptWithDeviceKey(idNumber)));

        new PostRequest(
                ApiUrls.getInstance().getBindNewIdCardUrl(),
                postParams,
                ApiParams.buildSignedInfoQuery(),
                new BaseRequest.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        MessageUtil.sendEmptyMessage(handler, 103);
                        Message message = handler.obtainMessage();
                        message.what = 127;
                        message.obj = response;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure() {
                        MessageUtil.sendEmptyMessage(handler, 103);
                    }
                });
    }

    /**
     * Called by onClick for the next-time button in mode 1, in place of the default dismiss.
     */
    public interface OnConfirmListener {

        void onClick(View view);
    }

    /**
     * Called with true only after a successful first bind that passes the age check.
     */
    public interface OnVerifyListener {

        void onVerify(boolean isVerified);
    }

    /**
     * Called with true only after a successful first bind that passes the age check, right after
     * verifyListener.
     */
    public interface OnCloseListener {

        void onClose(boolean isClosed);
    }
}
