/*
 * Runs WeltatraGame.init against the StandIn server in four setups: a plain version check, a
 * notice dialog, the optional and forced update prompts, and no network. Each test sets up the
 * server's reply with notice, optionalUpdate or forceUpdate before init, then waits on the codes
 * CoreTestBase's init callback records.
 */
package com.weltatra.android.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.weltatra.android.sdk.activity.WeltatraGameDownloadApkActivity;
import com.weltatra.android.sdk.dialog.NoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandIn;

/** Job 1: WeltatraGame.init through the version check, its update/notice branches and the error code. */
@RunWith(RobolectricTestRunner.class)
public class WeltatraGameInitTest extends CoreTestBase {

	@Test
	public void init_versionCheckGivesReadyCode39() {
		initOk();
		// One version request and no error code 3; getVersion reports the SDK's own version
		// string.
		assertEquals(1, StandIn.hits("/version.php"));
		assertFalse(codes.contains(3));
		assertEquals("6.0.0.1", game().getVersion());
	}

	@Test
	public void notice_isShownAndClosingItGives39() {
		StandIn.notice(true);
		init();
		NoticeDialog notice = waitShown(NoticeDialog.class);
		// While the notice is up init holds back code 39; closing it lets init finish.
		assertFalse(codes.contains(39));
		click(notice, "niuviewid_imv_view_close");
		waitFor(() -> codes.contains(39));
	}

	@Test
	public void optionalUpdate_cancelGoesOn_forcedUpdateOnlyDownloads() {
		StandIn.optionalUpdate();
		init();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		// Declining an optional update lets init go on to code 39.
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> codes.contains(39));

		// Reset so getLatestAlertDialog returns the forced prompt and not the optional one still
		// recorded.
		ShadowAlertDialog.reset();
		StandIn.forceUpdate();
		init();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		// A forced update cannot be dismissed: the dialog is not cancelable and its negative
		// button is hidden.
		assertFalse(shadowOf(forced).isCancelable());
		assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts the download activity with the APK URL from the version
		// reply.
		Intent download = nextStarted();
		assertNotNull(download);
		assertEquals(WeltatraGameDownloadApkActivity.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getStringExtra("APPAAME_url").endsWith("/download/game.apk"));
	}

	@Test
	public void noNetwork_givesErrorCode3WithMessage() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the SDK treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		init();
		waitFor(() -> codes.contains(3));
		// datas and codes fill together, so the index of code 3 finds the error bundle.
		assertTrue(datas.get(codes.indexOf(3)).getString("key_error_message").length() > 0);
	}
}
