/*
 * Lets the user attach a phone number to the current game account. Typing a valid 11-character
 * number asks the server whether the number is free. The send button requests an SMS code and
 * starts a 120-second countdown, and the confirm button posts the phone, password and code. Each
 * successful network reply is wrapped in a Message and routed through the single DialogHandler,
 * whose what value (132 availability, 125 code request, 130 bind result) picks the UI update.
 * onCreate must set the layout before initTitleBar, because initTitleBar looks up the views that
 * the handler, watcher and timer write to.
 */
package com.weltatra.android.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 绑定手机
 */
@SuppressLint("NewApi")
public class WeltatraGameBindSafePhoneActivity extends WeltatraGameBaseActivity {

    /**
     * readIntentExtras sets this to 12 when the intent carries a BIND_PHONE extra and to 11
     * otherwise, so the initial 12 only lasts until then or when the intent is null.
     */
    public int             bindType = 12;//绑定类型

    /**
     * A new timer is created on each accepted code request. It stays null until the first one,
     * which is why onPause checks it before use.
     */
    public SendCodeTimer sendCodeTimer;
    public Button sendCodeButton;
    public EditText phoneInput;
    public EditText codeInput;
    public EditText passwordInput;
    public Button confirmButton;
    public TextView hintText;
    public TextView accountText;
    
    /**
     * 可用标识
     */
    public int statusFree = 2;

    /**
     * 占用标识
     */
    public int statusBusy = 3;

    /**
     * 锁定标识
     */
    public int statusLocked = 4;

    /**
     * Held as a field so the confirm listener, built in the same expression as the dialog, can
     * dismiss it.
     */
    public ConfirmDialog                   exitDialog;
    
    /**
     * Copied from the WELTATRA_TYPE extra and left at 0 when that extra is absent. When it is 1,
     * the close view finishes the activity instead of calling sendRightAction.
     */
    public int         sourceType = 0;
    
    private static final int BIND_TYPE_SAFE_PHONE = 12;

    public TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                final int count) {
            // Runs on every change. Deleting a digit and typing it again to get back to a valid
            // 11-character number sends another availability request.
            checkPhoneInput(s);
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };

    public DialogHandler handler = new DialogHandler(this, new DialogHandler.MessageCallback() {
        @Override
        public void onMessage(final Message msg) {
            // On 126 the message is shown as a long toast. Only on success is result code 3
            // returned to the caller before the activity closes.
            if (126 == msg.what) {
                UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
                ActivityHelper.showLongToast(userInfo.getMessage());
                //绑定成功就关闭
                if (userInfo.isSuccess()) {
                    //关闭页面
                    Intent intentSuccess = new Intent();
                    setResult(3, intentSuccess);
                    finish();
                }
            } else if (125 == msg.what) {
                UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
                userInfo.isSuccess();

                // The code-request reply's message is shown whether or not it reports success. The
                // countdown started in requestVerifyCode keeps running either way.
                hintText.setText(userInfo.getMessage());
            } else if (130 == msg.what) {
                // 绑定结果的回调

                UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
                if (userInfo.isSuccess()) {
                    // 更新缓存中的账号信息
                    UserInfo switchUser = UserSession.getInstance().getLastLoginUser();
                    switchUser.setLoginType("1");
                    Bundle bundle = msg.getData();
                    if (bundle.containsKey("param1")) {
                        switchUser.setMobile(bundle.getString("param1"));
                    }
                    UserSession.getInstance().switchAccount(switchUser);

                    ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_bind_successed"),
                            new Object[0]);

                    // sourceType comes from the "WELTATRA_TYPE" extra. Only 1 sends the
                    // login-success broadcast.
                    if (sourceType == 1) {
                        ActivityHelper.sendLoginSuccessBroadcast(true, 17,
                                WeltatraGameBindSafePhoneActivity.this, flag);
                    }
					// The meta-data value is lower-cased before the comparison, so "YES" or "Yes"
					// also sends the action-login broadcast.
					if(ActivityHelper.getMetaData(WeltatraGameBindSafePhoneActivity.this, "IS_MUST_BIND_TEL").toLowerCase().equals("yes")){
						ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_LOGIN"),
																										35,
																										17, 
																										WeltatraGameBindSafePhoneActivity.this);
					}

                    // Reached on every successful bind, after both optional broadcasts.
                    sendRightAction();
                } else {
                    hintText.setText(userInfo.getMessage());
                }
            } else if (132 == msg.what) {

                BaseResponse response = new BaseResponse((JSONObject) msg.obj);
                // Example: a reply with code 2 enables both buttons and shows the usable-number
                // hint. Codes 3 and 4 disable both buttons and show the in-use text joined to the
                // server message by "-". Any other code re-enables both buttons and leaves the
                // hint unchanged.
                if (response.getCode() == statusFree) {
                    // 可用状态
                    sendCodeButton.setClickable(true);
                    confirmButton.setClickable(true);

                    hintText.setText(ActivityHelper.getStringResId("niustring_btn_goto_bind_useful_phone"));
                } else if (response.getCode() == statusBusy) {
                    // 占用状态

                    sendCodeButton.setClickable(false);
                    confirmButton.setClickable(false);
                    
                    hintText.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_goto_bind_usered_phone")) + "-" + response.getMessage());
                    
                } else if (response.getCode() == statusLocked) {
                    // 锁定状态
                    sendCodeButton.setClickable(false);
                    confirmButton.setClickable(false);

                    hintText.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_goto_bind_usered_phone")) + "-" + response.getMessage());
                } else {
                    sendCodeButton.setClickable(true);
                    confirmButton.setClickable(true);
                }
            }
        }
    });

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops further ticks but does not run onFinish, so onFinish is run first to
        // give the send button back its label and clickability.
        if (CommonUtils.isNotNull(sendCodeTimer)) {
            sendCodeTimer.onFinish();
            sendCodeTimer.cancel();
        }
    }

    /**
     * Only text of exactly 11 characters that also passes isPhoneNumber reaches the server.
     * Anything else, such as 10 digits, empties the hint so a stale availability message
     * disappears.
     */
    public final void checkPhoneInput(CharSequence s) {
        // 检测输入框内容的正确性

        if (s.toString().length() == 11 && CommonUtils.isPhoneNumber(s.toString())) {
            // 开始请求

            checkPhoneAvailability(s.toString());
        } else {
            // clear
            hintText.setText("");
        }
    }

    /**
     * 检测手机号是否可用
     * 
     * @param phone
     */
    public final void checkPhoneAvailability(final String phone) {
        if (HttpUploader.isNetworkAvailable(this)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The number is encrypted with encryptWithDeviceKey before it goes into the form, as
            // in the other two requests.
            params.add(new BasicNameValuePair("mobile", StringCodec
                    .encryptWithDeviceKey(phone)));

            new PostRequest(ApiUrls.getInstance().getPhoneCheckUrl(), params,
                    ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // An empty Bundle is attached. The 132 branch reads only msg.obj.
                            Message message = handler.obtainMessage();
                            message.what = 132;
                            message.obj = response;

                            Bundle bundle = new Bundle();
                            message.setData(bundle);

                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        } else {
            // The hint is made visible explicitly here before the no-network text is set.
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
        }
    }

    /**
     * 请求验证码
     * 
     * @param reason
     */
    public final void requestVerifyCode(final String reason) {
        // Validation runs in order: empty first, then format. Each failure only sets the hint, so
        // no timer starts and nothing is sent.
        String phoneNum = phoneInput.getText().toString().trim();
        if (CommonUtils.isEmpty(phoneNum)) {
            hintText.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_not_empty"));
        } else if (!CommonUtils.isPhoneNumber(phoneNum)) {
            hintText.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
        } else {
            if (HttpUploader.isNetworkAvailable(this)) {
                // 启动计时并禁用该按钮

                sendCodeTimer = new SendCodeTimer(120 * 1000, 1000);
                sendCodeTimer.start();

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("mobile", StringCodec
                        .encryptWithDeviceKey(phoneNum)));
                

                new PostRequest(ApiUrls.getInstance().getPhoneCodeUrl(), params,
                        ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                            @Override
                            public void onSuccess(final JSONObject response) {
                                Message message = handler.obtainMessage();
                                message.what = 125;
                                message.obj = response;

                                Bundle bundle = new Bundle();

                                message.setData(bundle);

                                handler.sendMessage(message);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
            } else {
                hintText.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
            }
        }
    }
    
    /**
     * 手动开启计时器
     */
    public class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 倒计时
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining milliseconds gives the label, so 45800 ms left
            // shows "重新发送(45)".
            sendCodeButton.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
            // Clickability is reset on every tick, so the button stays locked for the whole
            // countdown even if another path enables it.
            sendCodeButton.setClickable(false);
        }

        // 倒计时完毕
        public void onFinish() {
            // Restores the background, clickability and label. onPause calls this directly because
            // cancel alone would leave the countdown label in place.
            sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_btn_get_verify_bg"));
            sendCodeButton.setClickable(true);
            sendCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
        }
    }


    

    @Override
    public int computeMenuState() {
        // Menu flags close the screen. The account-menu flag or the package-prefixed
        // close-activity flag return MENUSTATE_BACK_A, and any other flag falls through to
        // MENUSTATE_BACK_M.
        if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
            return MENUSTATE_CLOSE;
        }
        else if("1".equals(bindType) || "flag_menu_account".equals(flag) || WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU").equals(flag)){
            return MENUSTATE_BACK_A;
        }
        return MENUSTATE_BACK_M;
    }


    @Override
    public int computeRightMode() {
        return BTNSTATE_BACK_SHOWSTART;
    }

    @Override
    public void handleMenuAction() {
        // Guest accounts under the must-bind setting get a confirm dialog instead of the base menu
        // action. Its cancel button only dismisses, and its sure button dismisses and logs out.
        if(UserSession.getInstance().isGuestAccount() && ActivityHelper.getMetaData(WeltatraGameBindSafePhoneActivity.this, "IS_MUST_BIND_TEL").toLowerCase().equals("yes")){
            exitDialog = new ConfirmDialog(this, "你的账号还未绑定手机号，为了你的账号安全请绑定手机号后进行游戏！", "退出账号", 
                    ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_ensure_update")), new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onClick(View v) {
                    final int viewId = v.getId();
                    if(ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == viewId){
                        exitDialog.dismiss();
                    }
                    if(ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == viewId){
                       exitDialog.dismiss();
                       // The logout listener ignores the action code and result it receives.
                       WeltatraGame.getInstance().logout(WeltatraGameBindSafePhoneActivity.this, new OnProcessListener() {
                        @Override
                        public void finishProcess(int actionCode, Bundle result) {
                        }
                    });
                    }
                }
            });
            exitDialog.show();
        }else{
            super.handleMenuAction();
        }
    }


    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // Every view id is resolved by name at runtime through ActivityHelper, so renaming a
        // layout id breaks the lookup here.
        accountText = findView(TextView.class,  ActivityHelper.getIdResId("niuviewid_mAccountView_act_txv_account"));
        phoneInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mAccountView_act_bind_safe_phone"));
        passwordInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mPasswordView_act_bind_safe_phone_password"));
        codeInput = findView(EditText.class, ActivityHelper.getIdResId("niuviewid_mMessageView_act_bind_safe_phone_textmessage"));
        sendCodeButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"));
        hintText = findView(TextView.class, ActivityHelper.getIdResId("niuviewid_textview_retrivepassword_phone"));
        confirmButton = findView(Button.class, ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"));

        // The watcher is attached only after hintText has been found, because each keystroke may
        // write to it.
        phoneInput.addTextChangedListener(phoneWatcher);

        setTitleResource(ActivityHelper.getStringResId("niustring_title_bind_phone"));
        accountText.setText("当前账号：" + UserSession.getInstance().getGameUserInfo().getNickName());

        // Registers this activity for the send button, the confirm button and the close view.
        // onClick tells them apart by id.
        setClickListeners(this, ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request"),
                ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm"),
                ActivityHelper.getIdResId("niuviewid_view_null"));
        // Sets the initial hint only. Later watcher or handler output replaces it.
        if(UserSession.getInstance().isGuestAccount() && ActivityHelper.getMetaData(WeltatraGameBindSafePhoneActivity.this, "IS_MUST_BIND_TEL").toLowerCase().equals("yes")){
            hintText.setText("为了保证你的账号安全，请先绑定手机号再进行游戏！");
        }
    }

    public final void readIntentExtras(){

        Intent intent = getIntent();

        if(CommonUtils.isNotNull(intent)){
            // The presence of the BIND_PHONE extra, not its value, selects 12.
            bindType = intent.hasExtra("BIND_PHONE") ? BIND_TYPE_SAFE_PHONE : 11;

            if (intent.hasExtra("WELTATRA_TYPE")) {
                // The hasExtra check keeps sourceType at 0 when the caller passes nothing.
                sourceType = intent.getIntExtra("WELTATRA_TYPE", 0);
            }
        }
    }


    /**
     * 提供绑定数据
     */
    public final void submitBindPhone() {
        String phoneNum = phoneInput.getText().toString().trim();
        String verifyCode = codeInput.getText().toString().trim();
        String passWord = passwordInput.getText().toString().trim();
        // Checks run in order: phone, password present, password length 6 to 12 inclusive, then
        // code. The first failure sets the hint and stops, so a 5-character password shows the
        // length hint even if the code field is empty.
        if (CommonUtils.isEmpty(phoneNum) || !CommonUtils.isPhoneNumber(phoneNum)) {
            hintText.setText(ActivityHelper.getStringResId("niustring_hint_phone_num_format"));
        } else if (CommonUtils.isEmpty(passWord)) {
            hintText.setText(ActivityHelper.getStringResId("niustring_text_edt_tip_password"));
        } else if (passWord.length() < 6 || passWord.length() > 12) {
            hintText.setText(ActivityHelper.getStringResId("niustring_hint_password_length"));
        } else if (CommonUtils.isEmpty(verifyCode)) {
            hintText.setText(ActivityHelper.getStringResId("niustring_hint_phone_message_text_not_empty"));
        } else {
            if (HttpUploader.isNetworkAvailable(this)) {

            	// Message 102 is sent before the request, and 103 is sent from both onSuccess and
            	// onFailure, so whichever callback fires pairs with it.
            	MessageUtil.sendMessage(handler, 102);
            	
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("mobile", StringCodec
                        .encryptWithDeviceKey(phoneNum)));
                // The password is hashed with md5Hex and the hash is then encrypted, so the typed
                // text is not sent as is.
                params.add(new BasicNameValuePair("password", StringCodec
                        .encryptWithDeviceKey(StringCodec.md5Hex(passWord))));
                params.add(new BasicNameValuePair("verifycode",
                        StringCodec.encryptWithDeviceKey(verifyCode)));

                new PostRequest(ApiUrls.getInstance().getBindPhoneUrl(), params,
                        ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                            @Override
                            public void onSuccess(final JSONObject response) {

                            	// 103 is queued before 130, so the handler receives it before the
                            	// bind result.
                            	MessageUtil.sendMessage(handler, 103);
                            	
                                Message message = handler.obtainMessage();
                                message.what = 130;
                                message.obj = response;

                                Bundle bundle = new Bundle();
                                // The plain trimmed phone goes into the bundle so the 130 branch
                                // can store it on the session user.
                                bundle.putString("param1", phoneNum);

                                message.setData(bundle);

                                handler.sendMessage(message);
                           
                            }

                            @Override
                            public void onFailure() {
                            	
                            	 MessageUtil.sendMessage(handler, 103);
                            }
                        
                        });
            } else {
                hintText.setText(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first so that findView in initTitleBar can find the views, and
        // readIntentExtras fills bindType and sourceType before the title bar is set up.
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_bind_safe_phone"));
        readIntentExtras();
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before this activity checks for its own three ids.
        super.onClick(v);
        
        final int viewId = v.getId();
        if (ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_bind_safe_phone_request") == viewId) {

            // 请求验证码
            requestVerifyCode("1");
        } else if (ActivityHelper.getIdResId("niuviewid_mCommitView_act_bind_safe_phone_confirm") == viewId) {
            // 提交绑定
            submitBindPhone();
        } else if (ActivityHelper.getIdResId("niuviewid_view_null") == viewId) {
            // Set before either exit path so both the finish and sendRightAction run with it
            // enabled.
            this.useSlideAnimation = true;
            if(sourceType == 1){
                this.finish();
            } else {
                this.sendRightAction();
            }

        }
    }
}
