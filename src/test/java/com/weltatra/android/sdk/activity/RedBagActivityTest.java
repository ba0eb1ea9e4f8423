/*
 * Opens the red-bag centre through the pop-up of a first role report and exercises it: tab
 * colours, the rules panel, claims with and without an invitation code, and the status rules for
 * each kind of red bag. It also covers the QR and share panel with the clipboard, and replies
 * handed straight to the page's handler. open waits for the config request, the invitation list
 * and the balance, so every test starts from a loaded page. tapRow lays out the list so that its
 * rows exist before one is clicked.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.android.sdk.GameRoleReporter;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.dialog.RedBagDialog;
import com.weltatra.android.sdk.dialog.WithdrawDialog;
import com.weltatra.android.sdk.model.RedBagItem;
import com.weltatra.android.sdk.model.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/** The red-bag centre (WeltatraGameRedBagActivity) as the red-bag pop-up of a role report opens it. */
@RunWith(RobolectricTestRunner.class)
public class RedBagActivityTest extends ActTestBase {
	private WeltatraGameRedBagActivity redBag;

	private void open() {
		StandIn.redBag(true, null);
		login("redbag01", "pw123456", null);
		// This level 1 role report is what shows the red-bag pop-up.
		WeltatraGame.getInstance().setPlayerAndServerInfo("role1", "勇士", 1, "s1", "一区");
		waitShown(RedBagDialog.class).findViewById(id("niuviewid_imv_goto_redbag")).performClick();
		redBag = startNext(WeltatraGameRedBagActivity.class);
		waitFor(() -> StandIn.hits("/api/active_config.php") > 0 && redBag.invitationRedBags.size() > 0
				&& text(redBag, "niuviewid_txv_gotixian_count").length() > 0);
	}

	/** Taps the claim button of a row of the list. */
	private void tapRow(int position) {
		RecyclerView list = (RecyclerView) view(redBag, "niuviewid_rev_redbag");
		// Robolectric does no layout pass on its own, and a RecyclerView creates no view holders
		// until it is laid out. The list is therefore measured and laid out at a phone-like size
		// first.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1600);
		list.findViewHolderForAdapterPosition(position).itemView.findViewById(id("niuviewid_btn_getredbag")).performClick();
		idle();
	}

	private int tabColor(String name) {
		return ((TextView) view(redBag, name)).getCurrentTextColor();
	}

	@Test
	public void tabsRulesAndClaims() {
		open();
		assertEquals("￥0.00", text(redBag, "niuviewid_txv_gotixian_count"));
		// The invitation tab is selected on opening, so its label carries the highlight colour and
		// the shown list is the invitation list.
		assertEquals(Color.parseColor("#58bbff"), tabColor("niuviewid_txv_yaoqing"));
		assertEquals(redBag.invitationRedBags, redBag.displayedRedBags);

		click(redBag, "niuviewid_img_yaoqing");
		assertTrue(visible(redBag, "niuviewid_rel_guize"));
		assertEquals(str("niustring_text_yaoqing_guize_title"), text(redBag, "niuviewid_txv_guize_title"));
		assertEquals("输入好友的邀请码即可领取", text(redBag, "niuviewid_txv_guize_content"));
		click(redBag, "niuviewid_img_guize_close");
		assertFalse(visible(redBag, "niuviewid_rel_guize"));

		// claim with a code: the invitation red bag asks for it first
		tapRow(0);
		assertTrue(visible(redBag, "niuviewid_rel_inputcode"));
		// An empty code only shows a tip and sends no claim.
		click(redBag, "niuviewid_btn_inputcode");
		assertEquals("请填写邀请码", text(redBag, "niuviewid_txv_tip_content"));
		assertEquals(0, StandIn.hits("/api/receive_active.php"));
		((EditText) view(redBag, "niuviewid_edt_inputcode")).setText("FRIEND1");
		click(redBag, "niuviewid_btn_inputcode");
		waitFor(() -> visible(redBag, "niuviewid_rel_getredbag"));
		// The claimed 1.00 shows in the pop-up and in the balance, and the row's status moves to
		// "2".
		assertEquals("1.00", text(redBag, "niuviewid_txv_getredbag_count"));
		assertEquals("￥1.00", text(redBag, "niuviewid_txv_gotixian_count"));
		assertFalse(visible(redBag, "niuviewid_rel_inputcode"));
		assertEquals("2", redBag.invitationRedBags.get(0).getStatus());
		view(redBag, "niuviewid_rel_getredbag").findViewById(id("niuviewid_btn_getredbag")).performClick(); // the pop-up's, not a row's
		assertFalse(visible(redBag, "niuviewid_rel_getredbag"));

		// claim without a code: the level red bag once the role reached level 10
		GameRoleReporter.reportRoleInfo(game, UserSession.getInstance().getCurrentAccount(), "role1", "勇士", 10, "", "");
		// This is the second role request; the first came from open's level 1 report.
		waitFor(() -> StandIn.hits("/android/role") == 2);
		// The list is requested again so the level red bag shows the claimable status "1".
		redBag.requestRedBagList();
		waitFor(() -> redBag.levelRedBags.size() > 0 && "1".equals(redBag.levelRedBags.get(0).getStatus()));
		click(redBag, "niuviewid_rel_level");
		assertEquals(Color.parseColor("#58bbff"), tabColor("niuviewid_txv_level"));
		// Switching tabs moves the highlight from the invitation label to the level label.
		assertEquals(Color.parseColor("#000000"), tabColor("niuviewid_txv_yaoqing"));
		tapRow(0);
		// The level claim raises the balance from ￥1.00 to ￥3.00.
		waitFor(() -> "￥3.00".equals(text(redBag, "niuviewid_txv_gotixian_count")));
		assertEquals(2, StandIn.hits("/api/receive_active.php"));

		// a claimed red bag asks for nothing more
		tapRow(0);
		assertEquals(2, StandIn.hits("/api/receive_active.php"));

		click(redBag, "niuviewid_img_gotixian");
		assertNotNull(shown(WithdrawDialog.class));
	}

	/** Status "1" claim (code first when needed), "2"/"4" nothing, "3" share: QR for invitations, back to game for levels. */
	@Test
	public void statusRulesQrAndShare() {
		open();
		int claims = StandIn.hits("/api/receive_active.php");
		// The shown list is replaced by hand-made items, one per status case, so the clicks below
		// hit known statuses: "3" for the invitation, then "4", "2" and "3" for the levels.
		redBag.displayedRedBags.clear();
		redBag.displayedRedBags.add(new RedBagItem("101", "邀请", "1.00元", "3", "1", "CODE88", "https://qr.example/CODE88", "https://share.example/g", 1));
		redBag.displayedRedBags.add(new RedBagItem("201", "等级", "2.00元", "4", "0", 2));
		redBag.displayedRedBags.add(new RedBagItem("202", "等级", "2.00元", "2", "0", 2));
		redBag.displayedRedBags.add(new RedBagItem("203", "等级", "2.00元", "3", "0", 2));

		// Statuses "4" and "2" open no panel and send no claim.
		redBag.onRedBagItemClick(1);
		redBag.onRedBagItemClick(2);
		idle();
		assertFalse(visible(redBag, "niuviewid_rel_qrcode"));
		assertFalse(visible(redBag, "niuviewid_rel_inputcode"));
		assertEquals(claims, StandIn.hits("/api/receive_active.php"));

		redBag.onRedBagItemClick(0);
		assertTrue(visible(redBag, "niuviewid_rel_qrcode"));
		assertEquals("CODE88", text(redBag, "niuviewid_txv_qrcode_content"));
		ClipboardManager clip = (ClipboardManager) redBag.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the code on the clipboard; the share button below replaces it with
		// the share link.
		click(redBag, "niuviewid_btn_qrcode_content");
		assertEquals("CODE88", clip.getPrimaryClip().getItemAt(0).getText().toString());
		click(redBag, "niuviewid_imv_qrcode_share");
		assertEquals("https://share.example/g", clip.getPrimaryClip().getItemAt(0).getText().toString());
		click(redBag, "niuviewid_img_qrcode_close");
		assertFalse(visible(redBag, "niuviewid_rel_qrcode"));

		// A level item with status "3" sends the game back with code 33 instead of showing the QR
		// panel.
		redBag.onRedBagItemClick(3);
		idle();
		assertNotNull(broadcast(messageAction(), 33));
	}

	/** The no-code contact link with no chat app to open it shows a hint; a balance reply without image keeps the page. */
	@Test
	public void contactWithoutChatAppAndBalanceWithoutImage() throws Exception {
		open();
		// With activity checks on, starting an activity that nothing resolves throws, as on a
		// device with no chat app, and the page shows the hint toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(redBag, "niuviewid_txv_nonecode");
		assertEquals(str("niustring_hint_intentview_error"), toast());
		// A balance reply with an empty image field still updates the balance text and leaves the
		// page open.
		redBag.handler.sendMessage(redBag.handler.obtainMessage(146, new JSONObject().put("result", 1).put("blance", "2.00").put("image", "")));
		idle();
		assertEquals("￥2.00", text(redBag, "niuviewid_txv_gotixian_count"));
	}
}
