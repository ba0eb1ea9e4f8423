/*
 * Demo screen for a native game. Six buttons call login, pay, role upload, logout, exit and the
 * privacy policy on the WeltatraSuper singleton. Every lifecycle event, activity result, new
 * intent and configuration change is forwarded to it after the framework's own handling. SDK
 * outcomes arrive through the one listener passed to init and are shown as a code plus message
 * text in resultText.
 */
package com.weltatra.sdk.demo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltatra.sdk.demo.constant.DemoAppInfo;

import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.NiuSuperSDKListener;
import weltatra.superniu.android.sdk.open.NiuSuperUpLoadData;
import weltatra.superniu.android.sdk.open.NiuSuperUserInfo;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

/**
 * 客户端游戏示例：按原生游戏的方式调用 WeltatraSuper
 */
public class DemoClientGameMainAct extends DemoBaseActivity implements View.OnClickListener {

	private TextView resultText;

	/**
	 * Single listener for every SDK result this screen triggers.
	 */
	private final NiuSuperSDKListener listener = new NiuSuperSDKListener() {
		@Override
		public void finishProcess(final int code, final Bundle bundle) {
			// 回调可能来自 SDK 的请求线程，结果在主线程上显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shows the result code on one line and the Bundle's supersdkmsg string below
					// it; a null Bundle shows only the code.
					resultText.setText(code + "\n" + (bundle == null ? "" : bundle.getString("supersdkmsg")));
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_client_game_main);
		resultText = (TextView) findViewById(R.id.demo_client_result);
		findViewById(R.id.demo_client_login).setOnClickListener(this);
		findViewById(R.id.demo_client_pay).setOnClickListener(this);
		findViewById(R.id.demo_client_role).setOnClickListener(this);
		findViewById(R.id.demo_client_logout).setOnClickListener(this);
		findViewById(R.id.demo_client_exit).setOnClickListener(this);
		findViewById(R.id.demo_client_privacy).setOnClickListener(this);
		// init receives the ids, orientation and listener before the SDK is sent the forwarded
		// onCreate. Both run after resultText is assigned, so the listener has a view to write to.
		WeltatraSuper.getInstance().init(this, DemoAppInfo.APP_ID, DemoAppInfo.APP_KEY, DemoAppInfo.APP_SCREEN_ORIENTATION, listener);
		WeltatraSuper.getInstance().onCreate(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.demo_client_login) {
			WeltatraSuper.getInstance().login(this);
		} else if (id == R.id.demo_client_pay) {
			// A fixed demo order, except for the user id, which is read at click time from
			// NiuSuperUserInfo, and the CP order id.
			NiuSuperPayParams params = new NiuSuperPayParams();
			params.setGameName(getString(R.string.app_name));
			params.setUserId(NiuSuperUserInfo.getInstance().getUserId());
			params.setRoleId("10001");
			params.setRoleName(getString(R.string.demo_role_name));
			params.setRoleLevel(1);
			params.setRestCoinNum("0");
			params.setServerId("1");
			params.setServerName(getString(R.string.demo_server_name));
			params.setCurrencyName(getString(R.string.demo_currency_name));
			params.setGoodCode("demo_goods_60");
			params.setPayAmount(600);
			params.setGoodCount(60);
			params.setGoodMultiple(1);
			// Millisecond time makes each tap produce a new CP order id.
			params.setPayCPOrder("cp" + System.currentTimeMillis());
			params.setOrderDesc(getString(R.string.demo_goods_desc));
			params.setPayExpandData("demo");
			WeltatraSuper.getInstance().pay(this, params);
		} else if (id == R.id.demo_client_role) {
			// Role times are Unix seconds as text, and the same value is used for both creation
			// and level change.
			String now = System.currentTimeMillis() / 1000 + "";
			NiuSuperUpLoadData data = new NiuSuperUpLoadData();
			data.setUploadType(1);
			data.setUserID(NiuSuperUserInfo.getInstance().getUserId());
			data.setRoleId("10001");
			data.setRoleName(getString(R.string.demo_role_name));
			data.setRoleLevel(1);
			data.setRoleCTime(now);
			data.setRoleLevelMTime(now);
			data.setPower(100);
			data.setServerID("1");
			data.setServerName(getString(R.string.demo_server_name));
			WeltatraSuper.getInstance().submitExtendData(this, data);
		} else if (id == R.id.demo_client_logout) {
			WeltatraSuper.getInstance().logout(this);
		} else if (id == R.id.demo_client_exit) {
			// SDK的退出确认框
			WeltatraSuper.getInstance().onBackPressed(this);
		} else if (id == R.id.demo_client_privacy) {
			WeltatraSuper.getInstance().showPrivatePolicy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each forward follows the super call, so the SDK acts after the activity has changed
		// state.
		WeltatraSuper.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WeltatraSuper.getInstance().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WeltatraSuper.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WeltatraSuper.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		WeltatraSuper.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WeltatraSuper.getInstance().onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WeltatraSuper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WeltatraSuper.getInstance().onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WeltatraSuper.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes the activity directly. The SDK's exit
		// handling decides instead, the same call the exit button makes.
		WeltatraSuper.getInstance().onBackPressed(this);
	}
}
