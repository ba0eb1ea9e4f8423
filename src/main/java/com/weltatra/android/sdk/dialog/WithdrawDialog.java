/*
 * Shows a withdraw dialog with three panels (withdraw form, success, record list); only one is
 * visible at a time. onCreate looks up the views, wires the clicks and adapters, then loads wallet
 * info. Every network reply is posted to the shared handler under a message code, and the handler
 * updates the lists, labels and flags there. While the dialog is showing, a WeChat info listener
 * is registered so the account can be bound; dismiss removes it again. Withdrawing needs
 * wechatBound to be true, a selected amount option and enough balance.
 */
package com.weltatra.android.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.Md5Util;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.AmountOption;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.RecordItem;
import com.weltatra.android.sdk.model.RecordListInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.model.WalletInfo;
import com.weltatra.android.sdk.ui.adapter.RecordAdapter;
import com.weltatra.android.sdk.ui.adapter.RedBagAdapter;
import com.weltatra.android.sdk.ui.adapter.WithdrawAdapter;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.wechat.WeChatManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WithdrawDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Static, so the last constructed dialog's context is used by every instance's network checks.
	 */
	public static Context sContext;//上下文
	public RelativeLayout withdrawLayout;//提现
	public RelativeLayout successLayout;//成功
	public RelativeLayout recordLayout;//记录
	public RecyclerView recordRecyclerView;//提现记录
	public RecyclerView coinRecyclerView;//可提现金额
	public RecordAdapter recordAdapter;//提现记录
	public WithdrawAdapter withdrawAdapter;//可提现金额
	public TextView tipTextView;//提示
	public LinearLayout selectCoinsLayout;
	/**
	 * These list objects are handed to the adapters once and later only cleared and refilled,
	 * never replaced, so notifyDataSetChanged keeps showing their current contents.
	 */
	public List<RecordItem> recordList = new ArrayList();
	public List<AmountOption> amountList = new ArrayList();
	/**
	 * Set by wallet info or a successful bind; withdraw refuses while false and the bind label
	 * only starts a login while false.
	 */
	public boolean wechatBound = false;//微信绑定标志
	/**
	 * Kept as the server's string and parsed with Double.parseDouble only when a withdrawal is
	 * checked.
	 */
	public String balance = "0";//余额
	// 147: 提现记录, 150: 提现信息, 151: 提现结果, 152: 绑定微信结果, 1230: 隐藏提示
	public DialogHandler handler = new DialogHandler(getContext(), new DialogHandler.MessageCallback() {
		@Override
		public void onMessage(Message msg) {
			switch(msg.what) {
				case 147:
					// Refills recordList in place, the list the RecordAdapter holds; a failed
					// reply leaves the old rows showing.
					RecordListInfo recordListInfo = new RecordListInfo((JSONObject)msg.obj);
					if(recordListInfo.isSuccess()) {
						WithdrawDialog.this.recordList.clear();
						Iterator iterator = recordListInfo.getRecords().iterator();

						while(iterator.hasNext()) {
							RecordItem record = (RecordItem)iterator.next();
							WithdrawDialog.this.recordList.add(record);
						}

						WithdrawDialog.this.recordAdapter.notifyDataSetChanged();
					}
					break;
				case 150:
					WalletInfo walletInfo = new WalletInfo((JSONObject)msg.obj);//提现信息
					if(walletInfo.isSuccess()) {
						WithdrawDialog.this.amountList.clear();
						Iterator optionIterator = walletInfo.getAmountList().iterator();

						while(optionIterator.hasNext()) {
							AmountOption item = (AmountOption)optionIterator.next();
							WithdrawDialog.this.amountList.add(item);
						}

						// The grid has three columns, so more than six options means more than two
						// rows; the option area then gets the height ActivityHelper.calDpi2px
						// returns for 70.
						if(WithdrawDialog.this.amountList.size() > 6) {
							android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)WithdrawDialog.this.selectCoinsLayout.getLayoutParams();
							layoutParams.height = ActivityHelper.calDpi2px(70);
						}

						WithdrawDialog.this.withdrawAdapter.notifyDataSetChanged();
						// "1" marks a bound account; the label then shows the nickname instead of
						// the bind prompt.
						if(walletInfo.getIsBandWx().equals("1")) {
							WithdrawDialog.this.wechatBound = true;
							((TextView)WithdrawDialog.this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_bind_wechat"))).setText(walletInfo.getNickname());
						}

						WithdrawDialog.this.balance = walletInfo.getBalance();//金额
						((TextView)WithdrawDialog.this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_inputcode_content"))).setText(WithdrawDialog.this.balance + "元");
					}
					break;
				case 151:
					// The withdraw reply is read as WalletInfo, so its balance is the amount left
					// after withdrawing.
					WalletInfo withdrawResult = new WalletInfo((JSONObject)msg.obj);
					if(withdrawResult.isSuccess()) {
						WithdrawDialog.this.withdrawLayout.setVisibility(View.GONE);
						WithdrawDialog.this.successLayout.setVisibility(View.VISIBLE);
						WithdrawDialog.this.recordLayout.setVisibility(View.GONE);
						// The caller gets the new balance string; a null listener is allowed.
						if(WithdrawDialog.this.resultListener != null) {
							WithdrawDialog.this.resultListener.onResult(withdrawResult.getBalance());
						}

						((TextView)WithdrawDialog.this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_inputcode_content"))).setText(withdrawResult.getBalance() + "元");
					} else {
						WithdrawDialog.this.displayTip(withdrawResult.getDesc());
					}
					break;
				case 152:
					// The server's description is shown whether binding succeeded or not; on
					// failure the flag is cleared and the label goes back to the bind prompt.
					BaseResponse response = new BaseResponse((JSONObject)msg.obj);
					WithdrawDialog.this.displayTip(response.getDesc());
					if(response.isSuccess()) {
						WithdrawDialog.this.wechatBound = true;
					} else {
						WithdrawDialog.this.wechatBound = false;
						((TextView)WithdrawDialog.this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_bind_wechat"))).setText(ActivityHelper.getStringResId("niustring_text_bind_wechat"));
					}
					break;
				// Sent after a delay by displayTip to hide the tip again.
				case 1230:
					WithdrawDialog.this.tipTextView.setVisibility(View.GONE);
			}

		}
	});
	public WithdrawDialog.OnResultListener resultListener;

	/**
	 * requestWindowFeature has to run before the dialog's content is set, which is why it sits in
	 * the constructor, ahead of onCreate.
	 */
	public WithdrawDialog(@NonNull Context context, WithdrawDialog.OnResultListener listener) {
		super(context, ActivityHelper.getStyleResId("niuniustyle_nobg_dialog"));
		sContext = context;
		this.resultListener = listener;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Sends an empty parameter list plus the common parameters; with no network nothing is sent
	 * and onFailure is empty, so the panel keeps its old rows.
	 */
	public final void loadRecords() {
		if(HttpUploader.isNetworkAvailable(sContext)) {
			ArrayList<NameValuePair> plist = new ArrayList<>();
			new PostRequest(ApiUrls.getInstance().getWithdrawRecordsUrl(), plist, ApiParams.getCommonParams(), new BaseRequest.Listener() {
				@Override
				public void onFailure() {
				}

				@Override
				public void onSuccess(JSONObject data) {
					Message msg = WithdrawDialog.this.handler.obtainMessage();
					msg.what = 147;
					msg.obj = data;
					WithdrawDialog.this.handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Its reply (code 150) fills the amount options, the binding state and the balance label.
	 */
	public final void loadWalletInfo() {
		if(HttpUploader.isNetworkAvailable(sContext)) {
			ArrayList<NameValuePair> plist = new ArrayList<>();
			new PostRequest(ApiUrls.getInstance().getWithdrawInfoUrl(), plist, ApiParams.getCommonParams(), new BaseRequest.Listener() {
				@Override
				public void onFailure() {
				}

				@Override
				public void onSuccess(JSONObject data) {
					Message msg = WithdrawDialog.this.handler.obtainMessage();
					msg.what = 150;
					msg.obj = data;
					WithdrawDialog.this.handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Records use a vertical list and amounts a three-column grid; tapping an amount goes to
	 * selectCoin with the tapped position.
	 */
	public final void initRecyclerViews() {
		this.recordRecyclerView = (RecyclerView)this.findViewById(ActivityHelper.getIdResId("niuviewid_rsv_tixian_record"));
		LinearLayoutManager layoutManager = new LinearLayoutManager(sContext);
		this.recordRecyclerView.setLayoutManager(layoutManager);
		this.recordAdapter = new RecordAdapter(this.recordList);
		this.recordRecyclerView.setAdapter(this.recordAdapter);
		this.coinRecyclerView = (RecyclerView)this.findViewById(ActivityHelper.getIdResId("niuviewid_rel_select_coins"));
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), 3);
		this.coinRecyclerView.setLayoutManager(gridLayoutManager);
		this.withdrawAdapter = new WithdrawAdapter(this.amountList);
		this.coinRecyclerView.setAdapter(this.withdrawAdapter);
		this.withdrawAdapter.setListener(new RedBagAdapter.RedBagClickListener() {
			@Override
			public void onRedBagClaim(int position) {
				WithdrawDialog.this.selectCoin(position);
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Both close controls only dismiss; the background view also calls
		// WeltatraGameNavigator.closeMenuAndShowStart.
		if(ActivityHelper.getIdResId("niuviewid_img_tixian_close") == id) {
			this.dismiss();
		} else if(ActivityHelper.getIdResId("niuviewid_btn_close") == id) {
			this.dismiss();
		} else if(ActivityHelper.getIdResId("niuviewid_view_null") == id) {
			this.dismiss();
			WeltatraGameNavigator.closeMenuAndShowStart(sContext, "");
		} else if(ActivityHelper.getIdResId("niuviewid_txv_inputcode_record") == id) {
			this.recordLayout.setVisibility(View.VISIBLE);
			this.successLayout.setVisibility(View.GONE);
			this.withdrawLayout.setVisibility(View.GONE);
			this.loadRecords();
		} else if(ActivityHelper.getIdResId("niuviewid_txv_bind_wechat") == id) {
			// Once bound, tapping the label does nothing; otherwise the result comes back through
			// the listener registered in show.
			if(!this.wechatBound) {
				WeChatManager.getInstance().sendLoginRequest();
			}
		} else if(ActivityHelper.getIdResId("niuviewid_btn_tixian") == id) {
			this.withdraw();
		}
	}

	/**
	 * Clears every flag, then sets one, so at most one option is selected; position must be a
	 * valid index into amountList.
	 */
	public final void selectCoin(int position) {
		for(int i = 0; i < this.amountList.size(); ++i) {
			this.amountList.get(i).setSelected(false);
		}

		this.amountList.get(position).setSelected(true);
		this.withdrawAdapter.notifyDataSetChanged();
	}

	@Override
	public String getLayoutName() {
		return "niulayout_dialog_tixian";
	}

	/**
	 * Unregisters the listener set in show, so WeChat info arriving later does not reach a
	 * dismissed dialog.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		ActivityHelper.setWxListener(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the withdraw panel starts visible.
		this.withdrawLayout = (RelativeLayout)this.findViewById(ActivityHelper.getIdResId("niuviewid_rel_tixian"));
		this.successLayout = (RelativeLayout)this.findViewById(ActivityHelper.getIdResId("niuviewid_rel_tixian_success"));
		this.recordLayout = (RelativeLayout)this.findViewById(ActivityHelper.getIdResId("niuviewid_rel_tixian_record"));
		this.selectCoinsLayout = (LinearLayout)this.findViewById(ActivityHelper.getIdResId("niuviewid_lin_select_coins"));
		this.withdrawLayout.setVisibility(View.VISIBLE);
		this.successLayout.setVisibility(View.GONE);
		this.recordLayout.setVisibility(View.GONE);
		this.tipTextView = (TextView)this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_tip_content"));
		ActivityHelper.hideBottomUIMenu(this.getWindow());
		((ImageView)this.findViewById(ActivityHelper.getIdResId("niuviewid_img_tixian_close"))).setOnClickListener(this);
		this.findViewById(ActivityHelper.getIdResId("niuviewid_view_null")).setOnClickListener(this);
		((TextView)this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_bind_wechat"))).setOnClickListener(this);
		((TextView)this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_inputcode_record"))).setOnClickListener(this);
		((Button)this.findViewById(ActivityHelper.getIdResId("niuviewid_btn_tixian"))).setOnClickListener(this);
		((Button)this.findViewById(ActivityHelper.getIdResId("niuviewid_btn_close"))).setOnClickListener(this);
		// Adapters must exist before loadWalletInfo, because its reply calls
		// withdrawAdapter.notifyDataSetChanged and uses selectCoinsLayout.
		this.initRecyclerViews();
		this.loadWalletInfo();
	}

	@Override
	public void show() {
		super.show();
		// Registered on each show and cleared in dismiss; ActivityHelper holds one listener, so
		// this replaces any earlier one.
		ActivityHelper.setWxListener(new OnWechatInfoListener() {
			@Override
			public void onWechatInfo(JSONObject object) {
				String openId = object.optString("openid");
				String nickname = object.optString("nickname");
				String unionId = object.optString("unionid");
				String accessToken = object.optString("access_token");
				String refreshToken = object.optString("refresh_token");
				String headImgUrl = object.optString("headimgurl");
				// An empty openid counts as failed login info and only shows a tip; no request is
				// sent.
				if(CommonUtils.isNotEmpty(openId)) {
					((TextView)WithdrawDialog.this.findViewById(ActivityHelper.getIdResId("niuviewid_txv_bind_wechat"))).setText(nickname);
					if(HttpUploader.isNetworkAvailable(WithdrawDialog.sContext)) {
						// Unix time in seconds, sent as a parameter and also used in the
						// signature.
						String timestamp = "" + System.currentTimeMillis() / 1000L;
						ArrayList params = new ArrayList();
						params.add(new BasicNameValuePair("openId", openId));

						try {
							// Only the nickname is URL-encoded before sending; Java always
							// supports UTF-8, so the catch is there only for the checked
							// exception, and the nickname field would be left out if it ran.
							params.add(new BasicNameValuePair("nickname", URLEncoder.encode(nickname, "utf-8")));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						params.add(new BasicNameValuePair("appid", UserSession.getInstance().getAppId() + ""));
						params.add(new BasicNameValuePair("unionid", unionId));
						params.add(new BasicNameValuePair("headimgurl", headImgUrl));
						params.add(new BasicNameValuePair("access_token", accessToken));
						params.add(new BasicNameValuePair("refresh_token", refreshToken));
						params.add(new BasicNameValuePair("timestamp", timestamp));
						params.add(new BasicNameValuePair("wxid", ActivityHelper.getMetaData(WithdrawDialog.sContext, "WELTATRA_WXAPPID")));
						// The signature is the lowercase MD5 of appId, openId, timestamp and
						// userId concatenated with no separators; for example appId 5, openId
						// "ab", timestamp "100" and userId 7 give md5("5ab1007").
						params.add(new BasicNameValuePair("sign", Md5Util.md5(UserSession.getInstance().getAppId() + openId + timestamp + UserSession.getInstance().getUserId()).toLowerCase()));
						new GetRequest(ApiUrls.getInstance().getBindWechatUrl(), params, ApiParams.getCommonParams(), new BaseRequest.Listener() {
							@Override
							public void onFailure() {
							}

							@Override
							public void onSuccess(JSONObject data) {
								Message msg = WithdrawDialog.this.handler.obtainMessage();
								msg.what = 152;
								msg.obj = data;
								WithdrawDialog.this.handler.sendMessage(msg);
							}
						});
					}
				} else {
					WithdrawDialog.this.displayTip("绑定失败，获取微信信息不成功！");
				}

			}
		});
	}

	@Override
	public void applyStatusBar() {
	}

	/**
	 * Checks run in order: bound, network, a selected option, enough balance. A missing network
	 * returns without any tip; the other failures each set a tip that is shown at the end.
	 */
	public final void withdraw() {
		String tip = "";
		if(this.wechatBound) {
			if(!HttpUploader.isNetworkAvailable(sContext)) {
				return;
			}

			AmountOption selected = null;
			Iterator iterator = this.amountList.iterator();

			// Scans the whole list with no break, so if several options were flagged the last one
			// wins; selectCoin keeps it to one.
			while(iterator.hasNext()) {
				AmountOption option = (AmountOption)iterator.next();
				if(option.isSelected()) {
					selected = option;
				}
			}

			if(selected == null) {
				tip = "请先选择档位";
			} else if(Double.parseDouble(this.balance) < Double.parseDouble(selected.getAmount())) {
				tip = "余额不足请先完成任务哦~";
			} else {
				String timestamp = "" + System.currentTimeMillis() / 1000L;
				ArrayList params = new ArrayList();
				params.add(new BasicNameValuePair("amountId", selected.getAmountId()));
				params.add(new BasicNameValuePair("appid", UserSession.getInstance().getAppId() + ""));
				params.add(new BasicNameValuePair("amount", selected.getAmount()));
				params.add(new BasicNameValuePair("timestamp", timestamp));
				// Signed like the bind request: lowercase MD5 of appId, amountId, amount,
				// timestamp and userId joined; for example 5, "2", "1", "100" and 7 give
				// md5("52110007").
				String sign = Md5Util.md5(UserSession.getInstance().getAppId() + selected.getAmountId() + selected.getAmount() + timestamp + UserSession.getInstance().getUserId()).toLowerCase();
				params.add(new BasicNameValuePair("sign", sign));
				new GetRequest(ApiUrls.getInstance().getWithdrawUrl(), params, ApiParams.getCommonParams(), new BaseRequest.Listener() {
					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess(JSONObject data) {
						Message msg = WithdrawDialog.this.handler.obtainMessage();
						msg.what = 151;
						msg.obj = data;
						WithdrawDialog.this.handler.sendMessage(msg);
					}
				});
				// Returns so that the success path shows no tip; the reply arrives as code 151.
				return;
			}
		} else {
			tip = "请先绑定微信号";
		}

		this.displayTip(tip);
	}

	/**
	 * Any pending hide is removed first, so each new tip restarts the two-second timer; a tip at 0
	 * s and another at 1.5 s stays up until 3.5 s.
	 */
	public final void displayTip(String tipText) {
		this.tipTextView.setText(tipText);
		this.tipTextView.setVisibility(View.VISIBLE);
		this.handler.removeMessages(1230);
		this.handler.sendEmptyMessageDelayed(1230, 2000L);
	}

	/**
	 * Implemented in show; it receives the WeChat login JSON with fields such as openid, nickname
	 * and access_token.
	 */
	public interface OnWechatInfoListener {
		void onWechatInfo(JSONObject info);
	}

	/**
	 * Called with the balance string from a successful withdraw reply.
	 */
	public interface OnResultListener {
		void onResult(String balance);
	}
}
