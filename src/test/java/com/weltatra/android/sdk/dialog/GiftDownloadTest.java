/*
 * Tests two pop-ups that follow role reports. Going from level 9 to 10 shows a gift dialog that
 * opens the account centre while keeping the session. A role-prompt reply adds a floating button
 * to the window's decor view. That button opens DownloadDialog, which downloads the APK into
 * niuniuapk and starts the game once its package is installed.
 */
package com.weltatra.android.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.account.AccountCenterDialog;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.StandIn;

/** The level-up gift pop-up, and the role prompt's game download (job 13: its pop-up and the APK download). */
@RunWith(RobolectricTestRunner.class)
public class GiftDownloadTest extends DlgTestBase {

	@Test
	public void levelUpGiftOpensTheUserCentreWithoutLoggingOut() {
		login("gift01", "pw123456", null);
		WeltatraGame.getInstance().setPlayerAndServerInfo("role1", "勇士", 9, "s1", "一区");
		// The first report at level 9 reaches /api/roleUp.php but shows no gift; only the second
		// report at level 10 does.
		waitFor(() -> StandIn.hits("/api/roleUp.php") == 1);
		assertNull(shown(GiftDialog.class));
		WeltatraGame.getInstance().setPlayerAndServerInfo("role1", "勇士", 10, "s1", "一区");
		GiftDialog gift = waitShown(GiftDialog.class);
		assertEquals("升级礼包", text(gift, "niuviewid_txv_title"));
		assertEquals("恭喜角色升到 10 级", text(gift, "niuviewid_txv_dialog"));
		click(gift, "niuviewid_rel_goto_gift");
		assertFalse(gift.isShowing());
		assertNotNull(waitShown(AccountCenterDialog.class));
		// The session still has an account, so opening the user centre from the gift did not log
		// out.
		assertTrue(UserSession.getInstance().hasCurrentAccount());
	}

	/** A role report's role-prompt reply offers a game: its button opens the download pop-up. */
	@Test
	public void downloadPopupDownloadsThenLaunchesTheGame() {
		StandIn.promptApp("牛牛斗地主", "com.example.cashgame");
		login("apk01", "pw123456", null);
		WeltatraGame.getInstance().setPlayerAndServerInfo("role1", "勇士", 1, "s1", "一区");
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		// The prompt is a view added to the decor view rather than a dialog, so it is looked up
		// there and the wait ends once it appears.
		waitFor(() -> decor.findViewById(id("niuviewid_suspen_btn")) != null);
		assertEquals("牛牛斗地主", ((TextView) decor.findViewById(id("niuviewid_suspen_title"))).getText().toString());
		decor.findViewById(id("niuviewid_suspen_btn")).performClick();
		idle();
		// Clicking the button removes the prompt view from the window.
		assertNull(decor.findViewById(id("niuviewid_suspen_btn")));

		DownloadDialog d = waitShown(DownloadDialog.class);
		assertEquals("未检测到牛牛斗地主游戏，需要进入游戏才能领取现金哦！", text(d, "niuviewid_txv_dialog"));
		click(d, "niuviewid_btn_install");
		// The button shows again once the download ends, with the progress text at 100% and the
		// progress bar hidden.
		waitFor(() -> StandIn.hits("/download/game.apk") == 1 && visible(d, "niuviewid_btn_install"));
		assertEquals("100%", text(d, "niuviewid_txv_downtext"));
		assertFalse(visible(d, "niuviewid_prg_download"));
		assertTrue(new File(game.getExternalFilesDir("niuniuapk"), "game.apk").exists());

		// once the game is installed the same button starts it
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.cashgame";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
		ComponentName main = new ComponentName("com.example.cashgame", "com.example.cashgame.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
		click(d, "niuviewid_btn_install");
		assertFalse(d.isShowing());
		// The launch is read from the application's shadow, and it must target the installed
		// package.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.cashgame", started.getComponent().getPackageName());
	}
}
