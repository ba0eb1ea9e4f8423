/*
 * Shows the account menu: nickname, safe-phone binding, change or set password, pay record, coin,
 * about, ID-card verification and logout. onCreate runs the empty initData and then onLayoutReady.
 * That method creates the handler, sets the title, finds the views, fills the verification tip and
 * hides rows according to manifest metadata. Each focus gain posts a user-info request, and the
 * response arrives as message 128 to update the nickname, phone text and hasPassword. onClick
 * reads those values to choose between changing and setting the password, and the session mobile
 * to choose between binding and rebinding the phone.
 */
package com.weltatra.android.sdk.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.dialog.AboutDialog;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.dialog.IdCardVerifyDialog;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.DialogHelper;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.UserProfile;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.json.JSONObject;

public class AccountMenuDialog extends BaseDialog implements View.OnClickListener   {
    public TextView nicknameView, changePasswordView;
    public RelativeLayout safePhoneLayout;

    //aboutus
    public AboutDialog aboutUsDialog;

    /**
     * Only the value "1" is checked, and it makes computeLeftAction return 13 unless a menu flag
     * already matched.
     */
    public String flag = "0";//标记进入来源
    /**
     * Set only from a profile response with a mobile, and passed to the rebind and reset-password
     * dialogs; it stays null until such a response arrives.
     */
    public String phone;
    public TextView safePhoneBindView;
    /**
     * Defaults to true, so a tap before the profile arrives opens the change-password dialog.
     */
    public boolean hasPassword = true;
    public IdVerifyDialog verifyIdcardDialog;
    public TextView verifyIdcardTipView;
    public DialogHandler handler = null;




    public AccountMenuDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    public String getLayoutName() {
        return "niulayout_act_accountcenter_menu";
    }

    @Override
    public int computeLeftAction() {
        if ("flag_menu".equals(dialogFlag) || "flag_manual_menu".equals(dialogFlag)) {
            //from main menu
            return 11;
        } else if ("1".equals(flag) || "flag_menu_account".equals(dialogFlag) || WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU").equals(dialogFlag)) {
            return 13;
        }
        return 12;
    }

    @Override
    public int computeRightAction() {
        // Returns 22 whatever the flags are.
        return 22;
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        handler = new DialogHandler(getContext(),new DialogHandler.MessageCallback() {
            @SuppressLint("")
            @Override
            public void onMessage(Message msg) {
                // Message 128 is posted by requestAccountInfo with the user-info JSON.
                if (128 == msg.what) {
                    UserProfile userProfile = new UserProfile((JSONObject) msg.obj);
                    if (userProfile.isSuccess()) {
                        // A response that arrives after logout is dropped, and no view changes.
                        if (!WeltatraGame.getInstance().isLogined()) {
                            return;
                        }
                        nicknameView.setText(userProfile.getLoginName() + "");
                        // 这个地方获取手机号
                        if (CommonUtils.isEmpty(userProfile.getMobile())) {
                            safePhoneBindView.setText(ActivityHelper.getStringResId("niustring_account_ensure_update"));
                            try { safePhoneBindView.setTextColor(Color.parseColor("")); } catch (RuntimeException ignored) { }
                            safePhoneLayout.setClickable(true);
                        } else {
                            // Copies the mobile into the session's current user and hands that
                            // user back to switchAccount. onClick decides between bind and rebind
                            // from this session mobile, not from the phone field.
                            phone = userProfile.getMobile();
                            safePhoneBindView.setText(ActivityHelper.maskPhone(phone));
                            safePhoneLayout.setClickable(true);
                            try { safePhoneBindView.setTextColor(Color.parseColor("")); } catch (RuntimeException ignored) { }
                            UserSession.getInstance().getCurrentUser().setMobile(phone);
                            UserSession.getInstance().switchAccount(UserSession.getInstance().getCurrentUser());
                        }
                        // The row label follows the server flag: the change-password text when a
                        // password is set, otherwise the set-password text.
                        hasPassword = userProfile.isPasswordSet();
                        changePasswordView.setText(ActivityHelper.getString(hasPassword ? ActivityHelper.getStringResId("niustring_text_change_password") : ActivityHelper.getStringResId("niustring_title_set_password")));
                    } else {
                        // A failed profile makes the phone row unclickable until a later
                        // successful response.
                        safePhoneLayout.setClickable(false);
                    }
                }
            }
        });
        setTitleRes(ActivityHelper.getStringResId("niustring_title_accountenter"));

        // Must run before refreshVerifyStatus, which writes to nicknameView and
        // verifyIdcardTipView found here.
        initViews();
        refreshVerifyStatus();
        bindClickListeners(this, new int[]{});
        // A manifest meta-data value of exactly "YES" hides the coin row; the next check does the
        // same for the about row.
        if (ActivityHelper.getMetaData(getContext(), "NNCHANNEL_HIDECOIN").equals("YES")) {
            findTypedView(View.class, ActivityHelper.getIdResId("niuviewid_rel_niu_coin")).setVisibility(View.GONE);
        }
        if (ActivityHelper.getMetaData(getContext(), "NNCHANNEL_HIDEABOUTUS").equals("YES")) {
            findTypedView(View.class, ActivityHelper.getIdResId("niuviewid_rel_about_us")).setVisibility(View.GONE);
        }
    }


    /**
     * Guest accounts see the update prompt in the phone row before any profile arrives. Only the
     * listed ids are routed to onClick.
     */
    public final void initViews() {
        nicknameView = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_nickname"));//nickname

        RelativeLayout changePasswordLayout = findTypedView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_rel_change_password"));//change password
        RelativeLayout idcardLayout = findTypedView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_rel_verify_idcard"));//verify id card
        changePasswordView = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_change_password"));
        safePhoneLayout = findTypedView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_rel_safe_phone"));//bind safe phone
        RelativeLayout payHistory = findTypedView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_rel_payrecord"));//pay history
        RelativeLayout logout = findTypedView(RelativeLayout.class, ActivityHelper.getIdResId("niuviewid_do_logout"));//logout
        TextView niuCoinRest = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_niu_coin_rest"));

        safePhoneBindView = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_safe_phone_bind"));
        verifyIdcardTipView = findTypedView(TextView.class, ActivityHelper.getIdResId("niuviewid_txv_verify_idcard_tip"));

        if (UserSession.getInstance().isGuestAccount()) {
            safePhoneBindView.setText(ActivityHelper.getStringResId("niustring_account_ensure_update"));
        }

        bindClickListeners(this, new int[]{ActivityHelper.getIdResId("niuviewid_rel_change_password"),
                ActivityHelper.getIdResId("niuviewid_rel_safe_phone"), ActivityHelper.getIdResId("niuviewid_rel_payrecord"),
                ActivityHelper.getIdResId("niuviewid_btn_niu_coin_to_voucher"), ActivityHelper.getIdResId("niuviewid_do_logout"),
                ActivityHelper.getIdResId("niuviewid_rel_niu_coin"), ActivityHelper.getIdResId("niuviewid_rel_about_us"),
                ActivityHelper.getIdResId("niuviewid_rel_verify_idcard"), ActivityHelper.getIdResId("niuviewid_view_null")});
    }


    public final void initData() {
    }

    /**
     * 请求用户个人信息
     *
     */
    public final void requestAccountInfo() {
        // Unlike the network-checked red-bag request, this posts without a connectivity check.
        // Success forwards the JSON as message 128, and failure is ignored, leaving the views as
        // they were.
        String url = ApiUrls.getInstance().getUserInfoUrl();
        String query = ApiParams.buildSignedInfoQuery();
        new PostRequest(url, query, new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                Message msg = handler.obtainMessage();
                msg.what = 128;
                msg.obj = response;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        // Tapping the empty background dismisses the dialog through the broadcast.
        if (ActivityHelper.getIdResId("niuviewid_view_null") == vid) {
            sendDismissBroadcast();
        } else if (ActivityHelper.getIdResId("niuviewid_rel_change_password") == vid) {
            if (hasPassword) {
                changePassword();
            } else {
                //设置密码
                setPassword();
            }
        } else if (ActivityHelper.getIdResId("niuviewid_rel_safe_phone") == vid) {
            // Reads the session mobile, which the 128 handler updates, so a guest with no mobile
            // is sent to binding.
            if (CommonUtils.isEmpty(UserSession.getInstance().getCurrentUser().getMobile())) {
                bindPhone();
            } else {
                changePhone();
            }
        } else if (ActivityHelper.getIdResId("niuviewid_rel_payrecord") == vid) {
            openPayRecord();
        } else if (ActivityHelper.getIdResId("niuviewid_btn_niu_coin_to_voucher") == vid) {
            ActivityHelper.enterPaymentCenter(getContext());
        } else if (ActivityHelper.getIdResId("niuviewid_do_logout") == vid) {
            // The logout result is not acted on here.
            WeltatraGame.getInstance().logout(getContext(), new OnProcessListener() {
                @Override
                public void finishProcess(int response, Bundle extraInfo) {

                }
            });

        } else if (ActivityHelper.getIdResId("niuviewid_rel_niu_coin") == vid) {
            WeltatraGameNavigator.openSdkPage(getContext(), "", ApiUrls.getInstance().getRechargeListUrl(), "", "");
        } else if (ActivityHelper.getIdResId("niuviewid_rel_about_us") == vid) {
            openAboutUs();
        } else if (ActivityHelper.getIdResId("niuviewid_rel_verify_idcard") == vid) {
            // A verified user gets the read-only verification dialog. Otherwise an IdVerifyDialog
            // is kept in a field so its confirm listener can dismiss it. A successful verification
            // refreshes the tip text.
            BaseDialog dialog = null;
            if (UserSession.getInstance().getCurrentUser().isIdCardVerified()) {
                //跳转到已验证dialog
                dialog = new IdCardVerifyDialog(getContext());
            } else {
                //跳转到验证卡dialog

                verifyIdcardDialog = new IdVerifyDialog(getContext(), false, new IdVerifyDialog.OnConfirmListener() {
                    @Override
                    public void onClick(View v) {
                        verifyIdcardDialog.dismiss();
                    }
                }, new IdVerifyDialog.OnVerifyListener() {
                    @Override
                    public void onVerify(boolean result) {
                        if (result) {
                            refreshVerifyStatus();
                        }
                    }
                });

                dialog = verifyIdcardDialog;
            }
            dialog.show();

        }


    }


    /**
     * Takes the nickname from the session and picks the tip resource from the current user's
     * verified flag.
     */
    public final void refreshVerifyStatus() {
        nicknameView.setText(UserSession.getInstance().getCurrentUserName());
        verifyIdcardTipView.setText(ActivityHelper.getStringResId(UserSession.getInstance().getCurrentUser().isIdCardVerified() ? "niustring_account_start_verify_id_success" : "niustring_account_start_verify_id_now"));
    }

    //bind safe phone
    public final void bindPhone() {
        DialogHelper.getInstance().showBindPhoneDialog(getContext(), 10, 0, "");
    }


    public final void changePassword() {
        DialogHelper.getInstance().showChangePasswordDialog(getContext(), "", dialogFlag);

    }

    //pay history
    public final void openPayRecord() {
        WeltatraGameNavigator.openSdkPage(getContext(),getStringById(ActivityHelper.getStringResId("niustring_text_payrecord")), ApiUrls.getInstance().getPayListUrl(), "", "");
    }

    //safe phone
    public final void changePhone() {

        // Passes the phone from the last successful profile response.
        DialogHelper.getInstance().showRebindPhoneDialog(getContext(),phone,"");
    }

    //set password
    public final void setPassword() {
        // Titled with the set-password string, with the known phone and the current dialogFlag.
        DialogHelper.getInstance().showResetPasswordDialog(getContext(),ActivityHelper.getString(ActivityHelper.getStringResId("niustring_title_set_password")),phone,dialogFlag);


    }

    //open about us

    public final void openAboutUs() {
        // A new AboutDialog is built on every tap and kept in the field.
        aboutUsDialog = new AboutDialog(getContext(), dialogFlag);//menu flag
        aboutUsDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        onLayoutReady();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-requesting on each focus gain shows changes made in the bind, password or
            // verification dialogs once they close.
            requestAccountInfo();

        }

    }


}
