/*
 * Confirms that the signed-in user still controls the mobile number stored in the session, then
 * opens an IdVerifyDialog. The user types that number, asks for an SMS code and submits it. Both
 * actions first require the typed number to equal the session user's mobile. Each request encrypts
 * its fields with the device key and posts them with a signed query, and responses come back as
 * messages to messageHandler, whose callback writes the server description into tvTip or moves to
 * the next dialog. A SendCodeTimer locks the send button during the resend delay, and dismiss
 * resets it.
 */
package com.weltatra.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.MessageUtil;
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

public class VerifyPhoneDialog extends Dialog
{
  public Button btnSendMsg;
  public Button btnSubmit;
  public Context context;
  public EditText etCheckMsg;
  public EditText etMobilePhone;
  /**
   * The callback acts on two codes, and both expect msg.obj to be the JSONObject response. On 125,
   * the answer to the SMS request, it shows the server description as a tip. On 127, the answer to
   * verification, it opens IdVerifyDialog with argument 2 and closes this dialog on success, or
   * shows the description otherwise.
   */
  public DialogHandler messageHandler = new DialogHandler(this.context, new DialogHandler.MessageCallback()
  {
    public void onMessage(Message msg)
    {
      if (125 == msg.what)
      {
        BaseResponse response = new BaseResponse((JSONObject)msg.obj);
        VerifyPhoneDialog.this.tvTip.setText(response.getDesc());
      }
      if (127 == msg.what)
      {
        BaseResponse response = new BaseResponse((JSONObject)msg.obj);
        if (response.isSuccess())
        {
          new IdVerifyDialog(VerifyPhoneDialog.this.context, 2).show();
          VerifyPhoneDialog.this.dismiss();
        }
        else
        {
          VerifyPhoneDialog.this.tvTip.setText(response.getDesc());
        }
      }
    }
  });
  /**
   * This is created anew on each send that passes the checks, and it stays null until then;
   * dismiss tests for that null.
   */
  public SendCodeTimer sendCodeTimer;
  public TextView tvOldPhone;
  public TextView tvTip;
  public TextView tvTitle;
  
  public VerifyPhoneDialog(Context context)
  {
    super(context, ActivityHelper.getStyleResId("niuniustyle_full_dialog"));
    this.context = context;
  }
  
  // Hides the middle four digits of a valid phone number; anything else yields an empty string.
  public static String maskPhone(String phone)
  {
    if (CommonUtils.isPhoneNumber(phone)) {
      // replace(3, 7) swaps the four characters at positions 3 to 6, so an 11-digit number keeps
      // its first three and last four digits visible.
      phone = new StringBuffer(phone).replace(3, 7, "****").toString();
    } else {
      phone = "";
    }
    return phone;
  }
  
  /**
   * Posts the encrypted number to the SMS code endpoint. A response is forwarded as message 125,
   * so the tip is updated on the handler. A failed request does nothing, and the countdown already
   * started keeps running.
   */
  public final void requestVerifyCode(String phone)
  {
    ArrayList params = new ArrayList();
    params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
    new PostRequest(ApiUrls.getInstance().getSmsCodeUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener()
    {
      public void onFailure() {}
      
      public void onSuccess(JSONObject response)
      {
        Message message = VerifyPhoneDialog.this.messageHandler.obtainMessage();
        message.what = 125;
        message.obj = response;
        VerifyPhoneDialog.this.messageHandler.sendMessage(message);
      }
    });
  }
  
  public final void sendVerifyCode()
  {
    String phone = this.etMobilePhone.getText().toString().trim();
    // The trimmed input must equal the session user's stored mobile exactly, so only that number
    // can be sent a code from here.
    if (!phone.contentEquals(UserSession.getInstance().getCurrentUser().getMobile()))
    {
      this.tvTip.setText(ActivityHelper.getStringResId("niustring_account_verify_inupt_old_phone"));
      return;
    }
    if (HttpUploader.isNetworkAvailable(this.context))
    {
      requestVerifyCode(phone);
      // 120000 ms with a 1000 ms interval locks the button for about two minutes and updates its
      // label once per second. The timer starts as soon as the network looks available, whatever
      // the request later returns.
      this.sendCodeTimer = new SendCodeTimer(120000L, 1000L);
      this.sendCodeTimer.start();
    }
    else
    {
      this.tvTip.setText(ActivityHelper.getStringResId("niustring_hint_http_request_timeout"));
    }
  }
  
  public final void submitVerifyCode(String phone, String code)
  {
    // Code 102 goes out before the request and 103 once it ends, on failure as well as success, so
    // each submit sends the pair.
    MessageUtil.sendMessage(this.messageHandler, 102);
    ArrayList params = new ArrayList();
    params.add(new BasicNameValuePair("mobile", StringCodec.encryptWithDeviceKey(phone)));
    params.add(new BasicNameValuePair("verifycode", StringCodec.encryptWithDeviceKey(code)));
    new PostRequest(ApiUrls.getInstance().getPhoneVerifyUrl(), params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener()
    {
      public void onFailure()
      {
        MessageUtil.sendMessage(VerifyPhoneDialog.this.messageHandler, 103);
      }
      
      public void onSuccess(JSONObject response)
      {
        // 103 is sent before the 127 result message, so the handler receives them in that order.
        MessageUtil.sendMessage(VerifyPhoneDialog.this.messageHandler, 103);
        Message message = VerifyPhoneDialog.this.messageHandler.obtainMessage();
        message.what = 127;
        message.obj = response;
        VerifyPhoneDialog.this.messageHandler.sendMessage(message);
      }
    });
  }
  
  /**
   * Returns without any tip when either field is empty. Only a non-empty code for the matching
   * stored number reaches submitVerifyCode.
   */
  public final void validateAndSubmit()
  {
    String phone = this.etMobilePhone.getText().toString().trim();
    String msg = this.etCheckMsg.getText().toString().trim();
    if (CommonUtils.isEmpty(phone)) {
      return;
    }
    if (CommonUtils.isEmpty(msg)) {
      return;
    }
    if (!phone.contentEquals(UserSession.getInstance().getCurrentUser().getMobile()))
    {
      this.tvTip.setText(ActivityHelper.getStringResId("niustring_account_verify_inupt_old_phone"));
      return;
    }
    submitVerifyCode(phone, msg);
  }
  
  @Override
  public void dismiss()
  {
    // Calling onFinish directly re-enables and relabels the send button before the dialog closes.
    if (CommonUtils.isNotNull(this.sendCodeTimer)) {
      this.sendCodeTimer.onFinish();
    }
    super.dismiss();
  }
  
  public final void initViews()
  {
    // Every view is found through resource names resolved at runtime by ActivityHelper. The old
    // number is shown masked, or as an empty string when the stored mobile fails the phone check.
    this.tvTitle = ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_mTextView_view_titlebar")));
    this.tvTitle.setText(ActivityHelper.getStringResId("niustring_account_verify_phone_forid"));
    this.tvOldPhone = ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_txv_verify_old_phone")));
    this.tvOldPhone.setText(maskPhone(UserSession.getInstance().getCurrentUser().getMobile()));
    this.tvTip = ((TextView)findViewById(ActivityHelper.getIdResId("niuviewid_act_txv_verify_phone_tip")));
    this.etMobilePhone = ((EditText)findViewById(ActivityHelper.getIdResId("niuviewid_mAccountView_act_verify_phone")));
    this.etCheckMsg = ((EditText)findViewById(ActivityHelper.getIdResId("niuviewid_mMessageView_act_verify_phone_textmessage")));
    this.btnSendMsg = ((Button)findViewById(ActivityHelper.getIdResId("niuviewid_mMessageBtn_act_verify_phone_textmessage")));
    this.btnSubmit = ((Button)findViewById(ActivityHelper.getIdResId("niuviewid_mSubmitView_act_verify_phone")));
    this.btnSendMsg.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        VerifyPhoneDialog.this.sendVerifyCode();
      }
    });
    this.btnSubmit.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        VerifyPhoneDialog.this.validateAndSubmit();
      }
    });
    ((ImageView)findViewById(ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar"))).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        VerifyPhoneDialog.this.dismiss();
      }
    });
    ActivityHelper.hideBottomUIMenu(getWindow());
    // Outside touches do not close the dialog. The click listener on the niuviewid_view_null view
    // below closes it and also calls the navigator.
    setCanceledOnTouchOutside(false);
    findViewById(ActivityHelper.getIdResId("niuviewid_view_null")).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        VerifyPhoneDialog.this.dismiss();
        WeltatraGameNavigator.closeMenuAndShowStart(VerifyPhoneDialog.this.context, "");
      }
    });
  }
  
  @Override
  public void onBackPressed()
  {
    // Back is routed through dismiss, so the send button is reset here as well.
    dismiss();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout has to be set before initViews, since every findViewById there depends on it.
    setContentView(ActivityHelper.getLayoutResId("niulayout_dialog_verify_phone"));
    initViews();
  }
  
  // Counts down the resend delay on the send button and re-enables it when finished.
  public class SendCodeTimer
    extends CountDownTimer
  {
    public SendCodeTimer(long millisInFuture, long countDownInterval)
    {
      super(millisInFuture, countDownInterval);
    }
    
    public void onFinish()
    {
      VerifyPhoneDialog.this.btnSendMsg.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_red_btn_force_bg"));
      VerifyPhoneDialog.this.btnSendMsg.setClickable(true);
      VerifyPhoneDialog.this.btnSendMsg.setText(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_send_message_verify")));
    }
    
    public void onTick(long millisUntilFinished)
    {
      // Shows whole seconds left, truncated by integer division: with 119500 ms remaining the
      // label shows 119.
      VerifyPhoneDialog.this.btnSendMsg.setText("重新发送" + millisUntilFinished / 1000L + "秒");
      VerifyPhoneDialog.this.btnSendMsg.setBackgroundDrawable(ActivityHelper.getDrawableByName("niudraw_conner_btn_get_verify_again_bg"));
      // Each tick reapplies the locked background and disables clicks, so the button stays
      // unclickable until onFinish runs.
      VerifyPhoneDialog.this.btnSendMsg.setClickable(false);
    }
  }
}
