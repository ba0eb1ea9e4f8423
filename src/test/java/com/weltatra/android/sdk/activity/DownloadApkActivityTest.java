package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.widget.ProgressBar;

import com.weltatra.android.sdk.util.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import server.StandIn;
import server.StandInServer;

/** The APK download page (WeltatraGameDownloadApkActivity) as ActivityHelper.gotoDownload opens it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadApkActivityTest extends ActTestBase {

	/**
	 * Turns the checked IOException into an AssertionError so the call fits inside waitFor
	 * lambdas.
	 */
	private static Set<PosixFilePermission> perms(File f) {
		try {
			return Files.getPosixFilePermissions(f.toPath());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void downloadsThenOffersTheInstaller() throws Exception {
		// An installer activity that accepts ACTION_VIEW on content URIs of the APK type, so the
		// page's install intent resolves under Robolectric.
		ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
		IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
		apks.addCategory(Intent.CATEGORY_DEFAULT);
		apks.addDataScheme("content");
		apks.addDataType("application/vnd.android.package-archive");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(installer, apks);

		String url = StandInServer.BASE + "/download/game.apk";
		ActivityHelper.gotoDownload(game, "游戏更新", url, null, false);
		WeltatraGameDownloadApkActivity page = startNext(WeltatraGameDownloadApkActivity.class);
		assertEquals("游戏更新", text(page, "niuviewid_mTitleView_view_download_result"));
		// The download runs in the background; a progress of 100 marks its end.
		waitFor(() -> ((ProgressBar) view(page, "niuviewid_pgb_download")).getProgress() == 100);
		File apk = new File(page.downloadDir, "game.apk");
		assertTrue(apk.exists());
		// the package and its folder stay readable for the installer but not world-writable
		waitFor(() -> perms(apk).contains(PosixFilePermission.OTHERS_EXECUTE));
		assertFalse(perms(apk).contains(PosixFilePermission.OTHERS_WRITE));
		assertFalse(perms(apk.getParentFile()).contains(PosixFilePermission.OTHERS_WRITE));
		assertTrue(view(page, "niuviewid_btn_download_result_goto_game").isEnabled());
		assertEquals(1, StandIn.hits("/download/game.apk"));

		Intent install;
		// Other intents may be queued ahead of the install one and are skipped. The assert ends
		// the loop with a failure if the queue empties first.
		do {
			install = nextStarted(null);
			assertNotNull(install);
		} while (!Intent.ACTION_VIEW.equals(install.getAction()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// The APK is handed out through the app's own file provider, whose authority is the
		// package name plus .file_provider.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".file_provider", install.getData().getAuthority());

		page.onBackPressed(); // the page cannot be left by the back key
		assertFalse(page.isFinishing());
	}
}
