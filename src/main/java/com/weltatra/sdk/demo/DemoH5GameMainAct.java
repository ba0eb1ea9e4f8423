/*
 * Demo of an H5 game hosted by BaseSdkAct. This class supplies the layout's web view, progress bar
 * and login view, the game URL and the app info through overridden getters, and registers a
 * JavaScript callback. init is called last, once the views and callback are in place. Of the
 * page's requests, only pay and exit do anything here: pay builds NiuSuperPayParams and hands them
 * to WeltatraSuper.
 */
package com.weltatra.sdk.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.weltatra.sdk.demo.constant.DemoAppInfo;

import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.WeltatraSuper;
import weltatra.superniu.web.BaseSdkAct;
import weltatra.superniu.web.X5WebView;
import weltatra.superniu.web.bean.AppInfoBean;
import weltatra.superniu.web.js.DemoH5GamJavascriptLocalObj;

/**
 * H5游戏示例：BaseSdkAct 承载游戏页面，支付交给 WeltatraSuper
 */
public class DemoH5GameMainAct extends BaseSdkAct {

	private X5WebView webView;
	private ProgressBar progressBar;
	private View loginView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate may already have finished the activity; in that case no layout or page
		// is set up.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.act_h5_game_main);
		webView = (X5WebView) findViewById(R.id.h5_game_webview);
		progressBar = (ProgressBar) findViewById(R.id.h5_game_progress);
		loginView = findViewById(R.id.h5_game_login);
		setJavaCallBackInterface(new DemoH5GamJavascriptLocalObj.DemoH5GameJavascriptCallback() {
			@Override
			public void sdkPay(String serverId, String productId, int cash, int count, String roleId) {
				NiuSuperPayParams params = new NiuSuperPayParams();
				params.setGameName(getString(R.string.app_name));
				params.setRoleId(roleId);
				// roleName, roleLevel and zoneName are not declared in this class and are read at
				// the moment the page asks to pay.
				params.setRoleName(roleName);
				params.setRoleLevel(roleLevel);
				params.setServerId(serverId);
				params.setServerName(zoneName);
				params.setCurrencyName(getString(R.string.demo_currency_name));
				params.setGoodCode(productId);
				params.setPayAmount(cash);
				params.setGoodCount(count);
				params.setGoodMultiple(1);
				// "h5" plus millisecond time gives each pay call a new CP order id; productId also
				// fills the description and the expand data.
				params.setPayCPOrder("h5" + System.currentTimeMillis());
				params.setOrderDesc(productId);
				params.setPayExpandData(productId);
				WeltatraSuper.getInstance().pay(DemoH5GameMainAct.this, params);
			}

			@Override
			public void sdkLogin() {
			}

			@Override
			public void sdkLogout() {
			}

			@Override
			public void sendLog(String logs) {
			}

			@Override
			public void sdkRoleInfo(String roleId, String roleName, String level, String serverId, String serverName) {
			}

			@Override
			public void sdkRoleInfo(String roleId, String roleName, String level, String serverId, String serverName, String power) {
			}

			@Override
			public void sdkRoleInfo(String roleId, String roleName, String level, String serverId, String serverName, String cTime, long power) {
			}

			@Override
			public void sdkExit() {
				WeltatraSuper.getInstance().doExitGame(DemoH5GameMainAct.this);
			}
		});
		init();
	}

	@Override
	public String getGameUrl() {
		return "http://127.0.0.1:18080/h5/game.html";
	}

	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public X5WebView getWebView() {
		return webView;
	}

	@Override
	public View getLoginView() {
		return loginView;
	}

	@Override
	public AppInfoBean getAppInfo() {
		// Builds a new AppInfoBean on each call from the same constants the native demo passes to
		// init.
		return new AppInfoBean(DemoAppInfo.APP_ID, DemoAppInfo.APP_KEY, DemoAppInfo.APP_SCREEN_ORIENTATION, true);
	}
}
