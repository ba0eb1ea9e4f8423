package weltatra.superniu.android.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.extra.WeltatraGameInfo;
import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.helper.PrefsHelper;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.niusdklib.utils.ConfigReader;
import weltatra.superniu.android.sdk.helper.SdkHelperProvider;
import weltatra.superniu.android.sdk.net.NiuSuperRequest;
import weltatra.superniu.android.sdk.application.NiuSuperApplication;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.NiuSuperSDKAuthListener;
import weltatra.superniu.android.sdk.open.NiuSuperSDKListener;
import weltatra.superniu.android.sdk.open.NiuSuperUpLoadData;
import weltatra.superniu.android.sdk.open.WeltatraSuper;
import weltatra.superniu.android.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WeltatraChannelHelper {
	public static NiuSuperSDKListener sdkListener = null;
	private static WeltatraChannelHelper instance = null;

	WeltatraGameInfo gameInfo;
	private static Context appContext;
	private static Context loginContext;
	private boolean initialized = false;
	private boolean appLogInited = false;
	private boolean reportInited = false;

	private static int orientation = 0;
	private static NiuSuperPayParams payParams;

	public static WeltatraChannelHelper getInstance() {
		if (instance == null) {
			instance = new WeltatraChannelHelper();
		}
		return instance;
	}

	public void onCreate(Context context) {
		WeltatraGame.getInstance().onCreate(context);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		WeltatraGame.getInstance().onConfigurationChanged(newConfig);
	}

	public void onStop(Context context) {
		WeltatraGame.getInstance().onStop(context);
	}

	public void onDestroy(Context context) {
		WeltatraGame.getInstance().onDestroy(context);
	}

	public void onResume(Context context) {
		GDTAction.logAction("START_APP");
		WeltatraGame.getInstance().onResume(context);
	}

	public void onPause(Context context) {
		WeltatraGame.getInstance().onPause(context);
	}

	public void onStart(Context context) {
		WeltatraGame.getInstance().onStart(context);
	}

	public void onRestart(Context context) {
		WeltatraGame.getInstance().onRestart(context);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WeltatraGame.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent newIntent) {
		WeltatraGame.getInstance().onNewIntent(newIntent);
	}

	public void init(final Context context, final int appId, String appKey, int orientation,
			NiuSuperSDKListener sdkListener) {
		WeltatraChannelHelper.sdkListener = sdkListener;
		// 从 WeltatraSuper.pay 打开的充值页（NiuSuperVoucherActivity）经 NiuSuperSdkHelper 回调
		SdkHelperProvider.getHelper().setListener(sdkListener);
		WeltatraChannelHelper.orientation = orientation;
		SdkConfig.getInstance().setVerified(false);
		appContext = context;

		TalkingDataAppCpa.init(context, ConfigReader.getTalkingDataAppId(context), ConfigReader.getChannelId(context));
		WeltatraGame.getInstance().setScreenOrientation(orientation);
		gameInfo = new WeltatraGameInfo();
		gameInfo.setCtx(context);
		gameInfo.setAppId(Integer.parseInt(ConfigReader.getAppId(context)));
		gameInfo.setAppKey(ConfigReader.getAppKey(context));
		NiuSuperRequest.checkUpdate(context);
	}

	public void authentication(NiuSuperSDKAuthListener niuSuperSDKAuthListener) {
		if (WeltatraGame.getInstance().getUserInfo() == null) {
			Toast.makeText(appContext, "", Toast.LENGTH_SHORT).show();
		} else {
			if (WeltatraGame.getInstance().getUserInfo().isVerify()) {
				niuSuperSDKAuthListener.onSuccess(WeltatraGame.getInstance().getUserInfo().getUserAge());
			} else {
				niuSuperSDKAuthListener.onFailure(1, "");
			}
		}
	}

	public void initAppLog(Context context) {
		if (ChannelUtils.isChannelMissing(ConfigReader.getContext())) {
			final InitConfig config = new InitConfig(ConfigReader.getAppLogId(context), ConfigReader.getChannelId(context));
			config.setUriConfig(0);
			config.setEnablePlay(true);
			AppLog.setEnableLog(false);
			AppLog.init(context, config);
		}
	}

	private void initTracking(Context context) {
		if (ChannelUtils.isChannelMissing(context)) {
			InitParameters initParameters = new InitParameters();
			initParameters.appKey = ConfigReader.getTrackingAppKey(context);
			initParameters.channelId = ConfigReader.getChannelId(context);
			Tracking.initWithKeyAndChannelId(NiuSuperApplication.instance, initParameters);
		}
	}

	private void initWeltatraGame(final Context context) {
		WeltatraGame.getInstance().init(gameInfo, new OnProcessListener() {

			@Override
			public void finishProcess(int WeltatraCode, Bundle WeltatraMessage) {
				if (39 == WeltatraCode) {// SDK初始化成功
					Logger.logDebug("WeltatraChannelHelper", "");
					showInitSuccessToast();
					initialized = true;
					WeltatraGame.getInstance().setMessageCallBack(processListener);
					initTracking(context);
				} else if (7 == WeltatraCode) {
					showForceUpdateToast();// 触发强制更新
				} else if (10 == WeltatraCode) {

					showErrorToast("");
				} else if (3 == WeltatraCode) {
					showErrorToast(WeltatraMessage.getString("key_error_message"));
				}
			}
		});
	}

	public void onInitComplete() {
		initWeltatraGame(appContext);
	}

	public void setSDKListener(NiuSuperSDKListener sdkListener) {
		WeltatraChannelHelper.sdkListener = sdkListener;
		SdkHelperProvider.getHelper().setListener(sdkListener);
	}

	public void login(final Context context) {
		loginContext = context;
		if (!appLogInited) {
			initAppLog(context);
			appLogInited = true;
		}
		Logger.logInfo("DoLogin", "login in " + context.getClass().getName());
		if (!initialized) {
			Logger.logInfo("DoLogin", "can`t dologin berfore inited");
			return;
		}
		if (isLogined()) {
			Logger.logInfo("DoLogin", "account " + WeltatraGame.getInstance().getUserInfo().getUserId() + " is logined");
			onLoginComplete();
		} else {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Logger.logInfo("DoLogin", "do login");
					WeltatraGame.getInstance().login(context, processListener);
				}
			});

		}
	}

	public void onLoginVerified(String userId, String userToken, String nickName, boolean verify, int userAge) {
		SdkConfig.getInstance().setUid(userId);
		SdkConfig.getInstance().setToken(userToken);
		SdkConfig.getInstance().setUserName(nickName);
		SdkConfig.getInstance().setCert(verify ? 1 : 0);
		SdkConfig.getInstance().setUserAge(userAge);
	}

	public void onLoginFailed(Context context) {
		sendCallback(66173009, "登录失败");
	}

	public void sendUserInfo(String userId, String userToken, String nickName, boolean verify, int userAge) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				NiuSuperRequest.verifyAccount(loginContext, userId,
						ChannelUtils.getChannelName(loginContext), userToken, verify, userAge, nickName);
			}
		});
	}

	public void onOrderResult(final Context context, final NiuSuperPayParams payParams, final boolean startNow,
			final String message) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				WeltatraGame.getInstance().setPlayerAndServerInfo(payParams.getRoleId(), payParams.getRoleName(),
						payParams.getRoleLevel(), payParams.getServerId(), payParams.getServerName());
				if (startNow) {
					startPayment(context, payParams);
				} else {
					ConfigReader.showToast(message);
				}
			}
		});
	}

	private void startPayment(Context context, NiuSuperPayParams payParams) {
		try {
			JSONObject payEvent = new JSONObject();
			payEvent.put("UserId", SdkConfig.getInstance().getUserId());
			payEvent.put("RoleId", payParams.getRoleId());
			payEvent.put("RoleName", payParams.getRoleName());
			payEvent.put("RoleLevel", payParams.getRoleLevel());
			payEvent.put("ServerID", payParams.getServerId());
			payEvent.put("ServerName", payParams.getServerName());
			payEvent.put("content_id", payParams.getNiuOrderId());
			payEvent.put("amount", payParams.getGoodMultiple() * payParams.getPayAmount() / 100);
			AppLog.onEventV3("satrtPay", payEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ChannelUtils.isChannelMissing(context)) {
			Tracking.setOrder(payParams.getNiuOrderId(), "",
					payParams.getGoodMultiple() * payParams.getPayAmount() / 100);
		}
		WeltatraGame.getInstance().setPayExpandData(payParams.getPayExpandData());
		WeltatraGame.getInstance().enterPaymentCenter(context, payParams.getGoodCode(), payParams.getNiuOrderId(),
				payParams.getPayAmount() / 100, payParams.getGoodMultiple(), processListener);
		WeltatraChannelHelper.payParams = payParams;
	}

	public void onBackPressed(Context context) {
		WeltatraGame.getInstance().onBackPressed(context);
	}

	public void submitExtendData(final Context context, final NiuSuperUpLoadData data) {

		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				WeltatraGame.getInstance().setPlayerAndServerInfo(data.getRoleId(), data.getRoleName(), data.getRoleLevel(), data.getServerID(), data.getServerName());
				SdkConfig.getInstance().setRoleId(data.getRoleId());
				SdkConfig.getInstance().setRoleName(data.getRoleName());
				SdkConfig.getInstance().setRoleLevel(data.getRoleLevel() + "");
				SdkConfig.getInstance().setServerId(data.getServerID());
				SdkConfig.getInstance().setServerName(data.getServerName());
				NiuSuperRequest.uploadRoleInfo();
				if (data.getUploadType() == 4 || data.getUploadType() == 2) {
					ActionUtils.onCreateRole(data.getRoleName());
				}
				ActionUtils.onUpdateLevel(data.getRoleLevel());
				if (ChannelUtils.isChannelMissing(context)) {
					if (data.getRoleLevel() == 50) {
						Tracking.setEvent("event_1");
					} else if (data.getRoleLevel() == 80) {
						Tracking.setEvent("event_2");
					} else if (data.getRoleLevel() == 100) {
						Tracking.setEvent("event_3");
					} else if (data.getRoleLevel() == 120) {
						Tracking.setEvent("event_4");
					}
				}
				try {
					JSONObject roleEvent = new JSONObject();
						roleEvent.put("UserId", SdkConfig.getInstance().getUserId());
						roleEvent.put("RoleId", data.getRoleId());
						roleEvent.put("RoleName", data.getRoleName());
						roleEvent.put("RoleLevel", data.getRoleLevel());
						roleEvent.put("ServerID", data.getServerID());
						roleEvent.put("ServerName", data.getServerName());
					AppLog.onEventV3("setRoleInfo", roleEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	static OnProcessListener processListener = new OnProcessListener() {

		@Override
		public void finishProcess(int WeltatraCode, Bundle WeltatraMessage) {
			if (37 == WeltatraCode) {
				String orderid = "{" + "\"codetype\":" + WeltatraMessage.getInt("key_type") + ","
						+ "\"orderid\":\"" + WeltatraMessage.getString("ordercode") + "\"" + "}";
				int key_type = WeltatraMessage.getInt("key_type");
				if (key_type == 30) {// 充值成功
					WeltatraChannelHelper.getInstance().showPayMessage(orderid);
					if (payParams == null) {// 重复回调或进程重启后没有待上报的订单：只回调游戏
						return;
					}
					if (payParams.getNiuOrderId().equals(WeltatraMessage.getString("ordercode"))) {
						TalkingDataAppCpa.onPay(payParams.getUserId(), payParams.getNiuOrderId(),
								payParams.getPayAmount() * payParams.getGoodMultiple(), "", "");
					}
					int reportPriceNum = payParams.getGoodMultiple() * payParams.getPayAmount() / 100;
					int reportedAmount = reportPriceNum;
					// 上报金额取随机档位与实际金额中的较小值
					if (!ConfigReader.getReportMode(ConfigReader.getContext()).equals("0")) {
						int[] reportPrice = { 1, 6, 25, 30, 40, 50, 68 };
						int index = (int) (System.currentTimeMillis() / 1000 % reportPrice.length);
						reportedAmount = reportPrice[index];
						if (reportPriceNum <= reportedAmount) {
							reportedAmount = reportPriceNum;
						}
					}
					ActionUtils.onPurchase(payParams.getCurrencyName(), payParams.getCurrencyName(),
							payParams.getGoodCode(), payParams.getGoodMultiple() * payParams.getGoodCount(), "", "",
							reportedAmount * 100, true);
					GameReportHelper.onEventPurchase(payParams.getCurrencyName(), ConfigReader.getContentName() + "",
							payParams.getNiuOrderId(), 1, SdkConfig.getInstance().getProductCode(), "", true,
							reportedAmount);
					if (ChannelUtils.isChannelMissing(ConfigReader.getContext())) {
						Tracking.setPayment(payParams.getNiuOrderId(), "SDK", "",
								payParams.getGoodMultiple() * payParams.getPayAmount() / 100);
					}
					payParams = null;
				} else if (key_type == 31) {// 充值结果未知
					WeltatraChannelHelper.getInstance().showNoticeMessage(orderid);
				}
			} else if (6 == WeltatraCode) {// 退出登陆
				AppLog.setUserUniqueID(null);
				WeltatraChannelHelper.getInstance().onLogoutSuccess();
			} else if (35 == WeltatraCode) {// 登陆成功
				SdkConfig.getInstance().setVerified(true);
				WeltatraGameUserInfo userInfo = WeltatraGame.getInstance().getUserInfo();
				WeltatraChannelHelper.getInstance().sendUserInfo(userInfo.getUserId(), userInfo.getUserToken(),
						userInfo.getNickName(), userInfo.isVerify(), userInfo.getUserAge());
				WeltatraGame.getInstance().showLogoButton(ConfigReader.getContext());
				TalkingDataAppCpa.onLogin(userInfo.getUserId());
				GameReportHelper.onEventRegister(SdkConfig.getInstance().getProductCode(), true);
				AppLog.setUserUniqueID(userInfo.getUserId());
				if (ChannelUtils.isChannelMissing(ConfigReader.getContext())) {
					Tracking.setRegisterWithAccountID(userInfo.getUserId());
					Tracking.setLoginSuccessBusiness(userInfo.getUserId());
				}
				GDTAction.setUserUniqueId(userInfo.getUserId());
				if (PrefsHelper.getInstance().getString("isRegister", "").equals("Guest")) {
					ActionUtils.onRegister("Guest", true);
				} else if (PrefsHelper.getInstance().getString("isRegister", "").equals("Phone")) {
					ActionUtils.onRegister("Phone", true);
				}
				PrefsHelper.getInstance().setString("isRegister", "");
				ActionUtils.onLogin("Login", true);
			} else if (3 == WeltatraCode) {// 错误
				WeltatraChannelHelper.getInstance().showErrorToast(WeltatraMessage.getString("key_error_message"));
			} else if (33 == WeltatraCode) {// 返回游戏
				WeltatraChannelHelper.getInstance().showGoBackGameToast();
			}
		}
	};

	public void logout(Context context) {
		if (WeltatraSuper.getInstance().isLogined()) {
			WeltatraGame.getInstance().logout(context, processListener);
		} else {
			ConfigReader.showToast("");
		}
	}

	public void handleBackPressed(Context context) {
		WeltatraGame.getInstance().onBackPressed(context);
	}

	public void setDebug(Boolean isShow) {
		SdkConfig.getInstance().setDebug(isShow);
		SdkConfig.getInstance().setLogEnabled(isShow);
		WeltatraGame.getInstance().setShowLog(isShow);
	}

	public boolean isLogined() {
		return WeltatraGame.getInstance().isLogined();
	}

	public int getOrientation() {
		return orientation;
	}

	public void showGoBackGameToast() {
		String message = ConfigReader.getString(ConfigReader.getStringId("niu_super_toast_gobackgame"));
		sendCallback(66173012, message);
	}

	public void showInitSuccessToast() {
		String message = ConfigReader.getString(ConfigReader.getStringId("niu_super_toast_init_success"));
		sendCallback(66173005, message);
	}

	public void onLoginComplete() {
		String message = ConfigReader.getString(ConfigReader.getStringId("niu_super_toast_login_sucess"));
		sendCallback(66173000, message);
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				NiuSuperRequest.uploadLoginInfo();
			}
		});

	}

	public void onLogoutSuccess() {
		NiuSuperRequest.uploadLogoutInfo();
		String message = ConfigReader.getString(ConfigReader.getStringId("niu_super_toast_logout_success"));
		sendCallback(66173001, message);
		SdkConfig.recreate();
	}

	public void showErrorToast(String message) {
		sendCallback(66173008, message);
	}

	public void showForceUpdateToast() {
		String message = ConfigReader.getString(ConfigReader.getStringId("niu_super_toast_update_force"));
		sendCallback(66173007, message);
	}

	public void showPayMessage(String orderid) {
		sendCallback(66173003, orderid);
	}

	public void showNoticeMessage(String orderid) {
		sendCallback(66173013, orderid);
	}

	public void finish(Context context) {
		WeltatraGame.getInstance().finish(context);
		if (ChannelUtils.isChannelMissing(context)) {
			Tracking.exitSdk();
		}
	}

	public void doExitGame(Context context) {
		finish(context);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public boolean isFromGameCenter(Context context) {
		return false;
	}

	public boolean checkExitable(Context context) {
		return false;
	}

	private void sendCallback(int messageid, String message) {
		Bundle msg = new Bundle();
		msg.putString("", message);
		msg.putString("supersdkmsg", message);
		WeltatraChannelHelper.getInstance().sdkListener.finishProcess(messageid, msg);
	}

	public void loginZCShop(Context context) {
		try {
			Class<?> classType = Class.forName("");
			Constructor<?>[] cs = classType.getDeclaredConstructors();
			AccessibleObject.setAccessible(cs, true);
			for (Constructor<?> c : cs) {
				if (c.isAccessible()) {
					Object obj = c.newInstance();
					Method m = classType.getMethod("loginZCShop", Context.class);
					m.invoke(obj, context);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void share(Context context) {
		try {
			Class<?> classType = Class.forName("");
			Constructor<?>[] cs = classType.getDeclaredConstructors();
			AccessibleObject.setAccessible(cs, true);
			for (Constructor<?> c : cs) {
				if (c.isAccessible()) {
					Object obj = c.newInstance();
					Method m = classType.getMethod("share", Context.class);
					m.invoke(obj, context);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void reportAction(int eventID) {
		if (reportInited) {
			try {
				Class<?> classType = Class.forName("");
				Constructor<?>[] cs = classType.getDeclaredConstructors();
				AccessibleObject.setAccessible(cs, true);
				for (Constructor<?> c : cs) {
					if (c.isAccessible()) {
						Object obj = c.newInstance();
						Method m = classType.getMethod("reportAction", int.class);
						m.invoke(obj, eventID);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void reportInit(Context context, int gameId, String channel) {
		reportInited = true;

		try {
			Class<?> classType = Class.forName("");
			Constructor<?>[] cs = classType.getDeclaredConstructors();
			AccessibleObject.setAccessible(cs, true);
			int appId = Integer.parseInt(ConfigReader.getAppId(context));
			String appKey = ConfigReader.getAppKey(context);
			for (Constructor<?> c : cs) {
				if (c.isAccessible()) {
					Object obj = c.newInstance();
					Method m = classType.getMethod("reportInit", Context.class, int.class, appKey.getClass());
					m.invoke(obj, context, appId, appKey);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


}
