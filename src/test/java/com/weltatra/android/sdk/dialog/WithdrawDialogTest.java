/*
 * Walks one user through the withdraw dialog from start to finish. The user logs in, opens the
 * red-bag centre with type 1 and claims the invitation red bag with a code. Withdraw is then
 * pressed until each rule's tip has shown, and finally a 1.00 withdrawal succeeds. WeChat binding
 * is driven by building WXEntryActivity with the reply made by wechatAuthAnswer, and StandIn's
 * hits and last show which bind and userinfo requests reached the server. tip and pickAmount read
 * and press views by id name.
 */
package com.weltatra.android.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.activity.WeltatraGameRedBagActivity;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import server.StandIn;

/**
 * Withdraw from the red-bag centre: its rules (WeChat bound, an amount picked, enough balance), binding WeChat
 * through WXEntryActivity started with the intent WeChat sends back, and the result handed to the centre.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawDialogTest extends DlgTestBase {

	/** The intent WeChat sends to <package>.wxapi.WXEntryActivity after the user allowed the login. */
	private static Intent wechatAuthAnswer(String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		// errCode 0 is the success code of SendAuth.Resp; code and state go into the bundle that
		// toBundle writes.
		resp.errCode = 0;
		resp.code = code;
		resp.state = "withdraw";
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String content = "weixin://sendresp?appid=wxdemoappid0001";
		int sdkVersion = 0x27000D00;
		Intent i = new Intent();
		// The component is the demo package's wxapi.WXEntryActivity, and buildActivity uses this
		// intent exactly as built.
		i.setClassName("com.weltatra.sdk.demo", "com.weltatra.sdk.demo.wxapi.WXEntryActivity");
		i.putExtras(extras);
		i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		i.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
		i.putExtra("_mmessage_content", content);
		i.putExtra("_mmessage_sdkVersion", sdkVersion);
		i.putExtra("_mmessage_appPackage", "com.tencent.mm");
		// content, sdkVersion and the sender package are passed both as extras and to this call,
		// so they have to be changed together.
		i.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
		return i;
	}

	private static String tip(WithdrawDialog d) {
		// A hidden tip reads as "", so a stale text left in an invisible view cannot satisfy an
		// assertion.
		return visible(d, "niuviewid_txv_tip_content") ? text(d, "niuviewid_txv_tip_content") : "";
	}

	private static void pickAmount(WithdrawDialog d, int index) {
		RecyclerView coins = (RecyclerView) view(d, "niuviewid_rel_select_coins");
		// getChildAt counts attached child views, not adapter positions, so index must be a row
		// that is laid out; idle lets the selection redraw.
		coins.getChildAt(index).findViewById(id("niuviewid_txv_txian")).performClick();
		idle();
	}

	@Test
	public void withdrawNeedsWechatAnAmountAndBalance() {
		login("wx01", "pw123456", null);
		HashMap<String, String> extras = new HashMap<>();
		extras.put("type", "1");
		WeltatraGameNavigator.startActivityWithFlag(game, WeltatraGameRedBagActivity.class, "", extras);
		WeltatraGameRedBagActivity centre = Robolectric.buildActivity(WeltatraGameRedBagActivity.class,
				nextStarted(WeltatraGameRedBagActivity.class)).setup().get();
		// The centre fills displayedRedBags from a server reply, so row 0 can only be clicked
		// after this wait.
		waitFor(() -> !centre.displayedRedBags.isEmpty());
		// claim the invitation red bag (1.00) with a code
		centre.onRedBagItemClick(0);
		centre.inputCodeEdit.setText("FRIEND8");
		centre.findViewById(id("niuviewid_btn_inputcode")).performClick();
		// The balance label reaching 1.00 shows that the claim went through, and the withdraw
		// dialog opened next shows the same 1.00.
		waitFor(() -> "￥1.00".equals(centre.gotixianCountText.getText().toString()));

		centre.findViewById(id("niuviewid_img_gotixian")).performClick();
		WithdrawDialog d = waitShown(WithdrawDialog.class);
		waitFor(() -> "1.00元".equals(text(d, "niuviewid_txv_inputcode_content")));
		// With no WeChat bound, this rule fires first, before any amount has been picked.
		click(d, "niuviewid_btn_tixian");
		assertEquals("请先绑定微信号", tip(d));

		click(d, "niuviewid_txv_bind_wechat");
		// Building WXEntryActivity with the reply plays the WeChat callback. Afterwards the bind
		// label starts with wx_, and the bind request carries the same appid as the message
		// content.
		Robolectric.buildActivity(WXEntryActivity.class, wechatAuthAnswer("authcode01")).setup();
		waitFor(() -> "绑定成功".equals(tip(d)));
		assertTrue(text(d, "niuviewid_txv_bind_wechat").startsWith("wx_"));
		assertTrue(StandIn.last("/api/bind_wx.php").contains("wxid=wxdemoappid0001"));

		click(d, "niuviewid_btn_tixian");
		assertEquals("请先选择档位", tip(d));
		// Row 1 asks for more than the 1.00 balance, so the balance rule fires; row 0 below fits
		// within it.
		pickAmount(d, 1);
		click(d, "niuviewid_btn_tixian");
		assertEquals("余额不足请先完成任务哦~", tip(d));

		pickAmount(d, 0);
		click(d, "niuviewid_btn_tixian");
		waitFor(() -> visible(d, "niuviewid_rel_tixian_success"));
		// After success both the dialog and the centre show a zero balance.
		assertEquals("0.00元", text(d, "niuviewid_txv_inputcode_content"));
		assertEquals("￥0.00", centre.gotixianCountText.getText().toString());

		click(d, "niuviewid_btn_close");
		assertNull(shown(WithdrawDialog.class));
		// a late WeChat answer no longer reaches the closed dialog
		int binds = StandIn.hits("/api/bind_wx.php");
		Robolectric.buildActivity(WXEntryActivity.class, wechatAuthAnswer("authcode02")).setup();
		waitFor(() -> StandIn.hits("/sns/userinfo") == 2);
		// idle after the userinfo hit gives any bind that would follow it the chance to be sent
		// before the count is compared.
		idle();
		assertEquals(binds, StandIn.hits("/api/bind_wx.php"));
	}
}
