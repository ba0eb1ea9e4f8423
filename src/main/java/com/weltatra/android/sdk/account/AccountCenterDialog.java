/*
 * Shows an account-center dialog with the user's name, badge counters, a red-bag balance panel and
 * shortcuts to message, service, pay-record, settings and gift pages. onCreate reports "home_show"
 * and calls onLayoutReady, which creates the handler before initViews binds the views and click
 * listeners. Each time the window gains focus, the dialog reloads the unread count, refreshes the
 * badges from UserSession and posts a red-bag request. The response comes back through the handler
 * as message 146. imageUrl, amount, redbagReady and notOpenedTip are written by the handler and
 * the withdraw callback and read by onClick.
 */
package com.weltatra.android.sdk.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.GameRoleReporter;
import com.weltatra.android.sdk.activity.WeltatraGameRedBagActivity;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.dialog.WithdrawDialog;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.helper.PrefsHelper;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.RedBagInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AccountCenterDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Log tag used when printing the red-bag response.
	 */
	public static final String TAG = AccountCenterDialog.class.getSimpleName();
	public TextView giftCountView;
	public TextView redbagCountView;
	public TextView redbagTitleView;
	public TextView redbagContentView;
	public TextView tipContentView;
	public String imageUrl = "";
	public String amount = "";
	/**
	 * Stays false until a successful response has isCanOpen equal to "1", so a tap on the panel
	 * before any response only shows notOpenedTip.
	 */
	public boolean redbagReady = false;
	/**
	 * Default tip for a red bag that can't be opened; a response whose isCanOpen is not "1"
	 * replaces it with the server's own tip.
	 */
	public String notOpenedTip = "您已有账号参与该活动，无法重复参与，请切换账号登录";
	/**
	 * Created in onLayoutReady and null before then, so showTip and requestRedbagInfo rely on
	 * onLayoutReady having run first.
	 */
	public DialogHandler handler = null;
	public TextView unreadNumView;

	public AccountCenterDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Removing any pending 1230 before reposting restarts the 2000 ms timer. Without it, a tip
	 * shown 1.5 s after an earlier one would be hidden by the older message after only 0.5 s.
	 */
	public final void showTip(String tip) {
		tipContentView.setText(tip);
		tipContentView.setVisibility(View.VISIBLE);
		handler.removeMessages(1230);
		handler.sendEmptyMessageDelayed(1230, 2000);
	}

	@Override
	public String getLayoutName() {
		return "niulayout_act_account_center";
	}


	@Override
	public void onLayoutReady() {
		super.onLayoutReady();
		handler = new DialogHandler(getContext(),new DialogHandler.MessageCallback() {
			@Override
			public void onMessage(Message msg) {
				// Message 1230 is the delayed hide posted by showTip.
				if (1230 == msg.what) {
					tipContentView.setVisibility(View.GONE);
				}

				if (146 == msg.what) {

					// Message 146 carries the JSONObject that requestRedbagInfo's onSuccess placed
					// in msg.obj.
					RedBagInfo redBagInfo = new RedBagInfo((JSONObject) msg.obj);
					if (redBagInfo.isSuccess()) {
						findViewById(ActivityHelper.getIdResId("niuviewid_rel_redbag_info")).setVisibility(View.VISIBLE);
						findViewById(ActivityHelper.getIdResId("niuviewid_rel_redbag")).setVisibility(View.VISIBLE);
						redbagCountView.setText(redBagInfo.getBalance() + "");
						redbagTitleView.setText(redBagInfo.getTitle());
						redbagContentView.setText(redBagInfo.getContent());
						imageUrl = redBagInfo.getImage();
						amount = redBagInfo.getBalance();
						// Mirrors the pay-close flags into PrefsHelper. Any value other than "1"
						// stores "0" for both keys, so an older "1" and its count do not survive a
						// later response.
						if(redBagInfo.getClosePayShow().equals("1")){
							PrefsHelper.getInstance().setString("close_pay_show","1");
							PrefsHelper.getInstance().setString("close_pay_num",redBagInfo.getClosePayNum());
						}else{
							PrefsHelper.getInstance().setString("close_pay_show","0");
							PrefsHelper.getInstance().setString("close_pay_num","0");
						}
						// Only the exact string "1" makes the red bag openable; any other value
						// keeps it closed and swaps in the server's tip.
						if (redBagInfo.getIsCanOpen().equals("1")) {
							redbagReady = true;
						} else {
							redbagReady = false;
							notOpenedTip = redBagInfo.getNotOpenedTip();
						}
					} else {
						// A response that is not a success hides both red-bag views; the fields
						// keep their previous values.
						findViewById(ActivityHelper.getIdResId("niuviewid_rel_redbag_info")).setVisibility(View.GONE);
						findViewById(ActivityHelper.getIdResId("niuviewid_rel_redbag")).setVisibility(View.GONE);
					}
				}
			}
		}) ;

		// Runs after the handler exists, because initViews ends in updateBadges and the views it
		// finds are the ones the handler writes to.
		initViews();
	}

	/**
	 * Sends nothing when no network is available, so the panel keeps its last state. The request
	 * carries an empty parameter list and the signed info query. onSuccess forwards the response
	 * to the handler so the views are updated in onMessage rather than inside the request
	 * callback. A failure is ignored.
	 */
	public final void requestRedbagInfo() {
		if (HttpUploader.isNetworkAvailable(this.getContext())) {
			ArrayList<NameValuePair> params = new ArrayList<>();
			String redActiveUrl = ApiUrls.getInstance().getRedActiveUrl();
			String query = ApiParams.buildSignedInfoQuery();
			new PostRequest(redActiveUrl, params, query, new BaseRequest.Listener() {
				@Override
				public void onSuccess(JSONObject response) {

					Logger.info(TAG, response + "");

					Message msg = handler.obtainMessage();
					msg.what = 146;
					msg.obj = response;
					msg.setData(new Bundle());
					handler.sendMessage(msg);

				}

				@Override
				public void onFailure() {
				}
			});

		}

	}

	/**
	 * Opens the feedback page and zeroes the service count; the badge is hidden the next time
	 * updateBadges runs, for example on focus regain.
	 */
	public final void openService() {
		WeltatraGameNavigator.openSdkPage(getContext(), "", ApiUrls.getInstance().getFeedbackUrl(), "", "");
		UserSession.getInstance().setKefuNum(0);
	}

	public final void openMessage() {
		WeltatraGameNavigator.openSdkPage(getContext(), "", ApiUrls.getInstance().getNewsListUrl(), "", "");
		UserSession.getInstance().setMsgNum(0);
	}

	public final void openGift() {

		WeltatraGameNavigator.openWebPageWithTitle(getContext(), "", ApiUrls.getInstance().getGiftListUrl(), "", "", "");
	}

	/**
	 * The page title comes from the pay-record string resource; the other pages open with empty
	 * titles.
	 */
	public final void openRecord() {
		WeltatraGameNavigator.openSdkPage(getContext(), getStringById(ActivityHelper.getStringResId("niustring_text_payrecord")), ApiUrls.getInstance().getPayListUrl(), "", "");
	}

	/**
	 * Shows the current login name and caches the views that the handler, showTip and updateBadges
	 * use. giftCountView must be assigned here before updateBadges reads it.
	 */
	public final void initViews() {
		((TextView) findViewById(ActivityHelper.getIdResId("niuviewid_txv_username"))).setText(UserSession.getInstance().getCurrentUserLoginName());


		giftCountView = findViewById(ActivityHelper.getIdResId("niuviewid_img_list_gift_count"));
		redbagCountView = findViewById(ActivityHelper.getIdResId("niuviewid_txv_redbag_count"));
		redbagTitleView = findViewById(ActivityHelper.getIdResId("niuviewid_txv_list_redbag_title"));
		redbagContentView = findViewById(ActivityHelper.getIdResId("niuviewid_txv_list_redbag_content"));
		tipContentView = findViewById(ActivityHelper.getIdResId("niuviewid_txv_tip_content"));
		unreadNumView = findViewById(ActivityHelper.getIdResId("niuViewUnReadNum"));
		// Each id here needs a matching branch in onClick; an id missing from this array never
		// reaches onClick.
		int[] clickIds = {
				ActivityHelper.getIdResId("niuviewid_view_null"),
				ActivityHelper.getIdResId("niuviewid_imv_close"),
				ActivityHelper.getIdResId("niuviewid_lin_ac_message"),
				ActivityHelper.getIdResId("niuviewid_lin_ac_service"),
				ActivityHelper.getIdResId("niuviewid_lin_ac_record"),
				ActivityHelper.getIdResId("niuviewid_lin_ac_setting"),
				ActivityHelper.getIdResId("niuviewid_rel_redbag"),
				ActivityHelper.getIdResId("niuviewid_btn_redbag_tixian"),
				ActivityHelper.getIdResId("niuviewid_rel_gift")};
		bindClickListeners(this, clickIds);
		updateBadges();
	}

	/**
	 * Each of the three session counts shows its marker when above zero and hides it otherwise;
	 * the gift count is also written as text, e.g. 3 becomes "3".
	 */
	public final void updateBadges() {
		if (UserSession.getInstance().getMsgNum() > 0) {
			findViewById(ActivityHelper.getIdResId("niuviewid_menu_imv_msg_point")).setVisibility(View.VISIBLE);
		} else {
			findViewById(ActivityHelper.getIdResId("niuviewid_menu_imv_msg_point")).setVisibility(View.GONE);
		}
		if (UserSession.getInstance().getKefuNum() > 0) {
			findViewById(ActivityHelper.getIdResId("niuviewid_menu_imv_kfmsg_point")).setVisibility(View.VISIBLE);
		} else {
			findViewById(ActivityHelper.getIdResId("niuviewid_menu_imv_kfmsg_point")).setVisibility(View.GONE);
		}
		if (UserSession.getInstance().getGiftNum() > 0) {
			giftCountView.setVisibility(View.VISIBLE);
			giftCountView.setText(UserSession.getInstance().getGiftNum() + "");
		} else {
			giftCountView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vid = v.getId();
		// Both the empty background area and the close button dismiss the dialog through the
		// broadcast.
		if (ActivityHelper.getIdResId("niuviewid_view_null") == vid || ActivityHelper.getIdResId("niuviewid_imv_close") == vid) {//关闭后退出画面
			sendDismissBroadcast();
		} else if (ActivityHelper.getIdResId("niuviewid_lin_ac_message") == vid) {//消息中心
			openMessage();
			UserSession.getInstance().setMsgNum(0);
		} else if (ActivityHelper.getIdResId("niuviewid_lin_ac_service") == vid) {//客服
			openService();
			UserSession.getInstance().setKefuNum(0);
		} else if (ActivityHelper.getIdResId("niuviewid_lin_ac_record") == vid) {//充值记录
			openRecord();
		} else if (ActivityHelper.getIdResId("niuviewid_lin_ac_setting") == vid) {//设置
			WeltatraGameNavigator.openMainMenu(getContext(), "", "");
		} else if (ActivityHelper.getIdResId("niuviewid_rel_gift") == vid) {//活动
			openGift();
			// Clears both gift counters, so the gift badge is gone after the next updateBadges.
			UserSession.getInstance().setGiftNum(0);
			UserSession.getInstance().setGiftRed(0);
		} else if (ActivityHelper.getIdResId("niuviewid_rel_redbag") == vid) {//红包
			// redbagReady reflects only the latest successful response.
			if (redbagReady) {
				//上报 跳转到红包活动页面
				GameRoleReporter.reportRoleType("home_toActivity");
				UserSession.getInstance().setDotShow(0);
				// amount may already hold the value returned by a withdrawal instead of the server
				// balance.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ImageUrl", imageUrl);
				map.put("amount", amount);
				WeltatraGameNavigator.startActivityWithFlag(getContext(), WeltatraGameRedBagActivity.class, dialogFlag, map);

			} else {//红包未开启
				showTip(notOpenedTip);
			}
		} else if (ActivityHelper.getIdResId("niuviewid_btn_redbag_tixian") == vid) {//提现
			// The withdrawal result overwrites both the shown count and the amount field, so a
			// later panel tap passes the new amount to the red-bag page.
			new WithdrawDialog(getContext(), new WithdrawDialog.OnResultListener() {
				@Override
				public void onResult(String amount) {
					//更新页面
					redbagCountView.setText(amount + "");
					AccountCenterDialog.this.amount = amount;
				}
			}).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reported once per onCreate, before the layout is set up.
		GameRoleReporter.reportRoleType("home_show");
		onLayoutReady();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus comes back after any page opened from this dialog closes, so counters zeroed by
		// those clicks and a changed balance appear here. The unread count is applied only when
		// the menu messages finish loading.
		if (hasFocus) {
			ActivityHelper.getMenuMsg(new ActivityHelper.OnMenuMsgListener() {
				@Override public void onMenuMsgLoaded() {
					if (UserSession.getInstance().getUnreadMsgNum() > 0) {
						unreadNumView.setVisibility(View.VISIBLE);
						unreadNumView.setText(UserSession.getInstance().getUnreadMsgNum() + "");
					} else {
						unreadNumView.setVisibility(View.GONE);
					}
				}
			});
			updateBadges();
			requestRedbagInfo();
		}
	}
}
