/*
 * Opens the feedback page in a WebViewDialog after logging in, then calls the JavaScript bridge
 * registered as "local_obj" directly, as a page would. Each call is checked through the shadow
 * WebView, the dialogs it shows, toasts, broadcasts and StandIn hit counts. The first test goes
 * through every bridge method and ends with do_logout, because that call closes the dialog. The
 * second test checks that percent-encoded form values are decoded once when sent, and that a link
 * to another host leaves the page in place and opens an ACTION_VIEW intent.
 */
package com.weltatra.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.activity.WeltatraGameSelectImageActivity;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameUploadFileJavascriptLocalObj;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import server.StandIn;

/** WebViewDialog as the account centre opens it, with each method of its "local_obj" bridge called as a page would. */
@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest extends AccountTestBase {

	@Test
	public void pageAndEveryLocalObjMethod() throws Exception {
		StandIn.addUser("web01", "pw12345", null);
		loginByAccount("web01", "pw12345");
		String home = ApiUrls.getInstance().getFeedbackUrl();
		WeltatraGameNavigator.openSdkPage(activity, "", home, "", "");
		WebViewDialog dialog = waitShown(WebViewDialog.class);
		ShadowWebView web = shadowOf((WebView) view(dialog, "niuviewid_web_container"));
		assertEquals(home, web.getLastLoadedUrl());
		// The page load carries an extra User-Agent1 header.
		assertTrue(web.getLastAdditionalHttpHeaders().containsKey("User-Agent1"));
		WeltatraGameUploadFileJavascriptLocalObj js = (WeltatraGameUploadFileJavascriptLocalObj) web.getJavascriptInterface("local_obj");

		js.stringdecode("onCode", "abc");
		// idle runs the posted javascript: load, which passes the callback name to
		// stringDeCodeResult.
		idle();
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:stringDeCodeResult('onCode','"));

		// Each account call opens its own dialog. The dialog is dismissed so the next waitShown
		// finds the dialog opened by the next call.
		js.change_pwd();
		waitShown(ChangePasswordDialog.class).dismiss();
		js.forgot_pwd();
		waitShown(ForgetPasswordDialog.class).dismiss();
		js.bind_phone();
		waitShown(BindPhoneDialog.class).dismiss();
		js.bind_idcard();
		waitShown(IdVerifyDialog.class).dismiss();

		// pictures picked in the select-image page come back when the dialog regains focus
		Application app = RuntimeEnvironment.getApplication();
		// Storage permissions are granted so that uploadfile starts the select-image activity
		// instead of stopping at a request.
		shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		js.uploadfile();
		idle();
		assertEquals(WeltatraGameSelectImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		File picture = new File(app.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The file only needs to exist and be readable.
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		String gone = new File(app.getCacheDir(), "gone.png").getPath();   // unreadable: the rest still goes
		// pendingResult is taken when the dialog regains focus, and both paths are kept in
		// selectedImages even though one file does not exist.
		WeltatraGameSelectImageActivity.pendingResult = new ArrayList<>(Arrays.asList(picture.getPath(), gone));
		dialog.onWindowFocusChanged(true);
		assertEquals(Arrays.asList(picture.getPath(), gone), dialog.selectedImages);

		js.problem_submit("content=%E6%B8%B8%E6%88%8F%E5%8D%A1%E9%A1%BF&qq=10001");
		waitToast("提交成功");
		// The submission reaches /feedback.php once, and the picked images are cleared afterwards.
		assertEquals(1, StandIn.hits("/feedback.php"));
		assertTrue(dialog.selectedImages.isEmpty());
		// A second submission straight after is refused with the "too many" toast.
		js.account_submit("name=web01");
		idle();
		assertEquals(str("niustring_text_sumbitqa_too_more"), toast());

		js.goto_game();
		idle();
		// goto_game sends the message broadcast with code 33.
		assertTrue(broadcast(WeltatraGame.getPackageName() + "_GAMESDK_ACTION_MESSAGE_POSTFIX", 33));
		// do_logout clears the session and closes the dialog; the two waits check each in turn.
		js.do_logout("1");
		waitFor(() -> !UserSession.getInstance().hasCurrentAccount());
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void formValuesKeepEncodedSigns_outsideLinksOpenInTheBrowser() throws Exception {
		StandIn.addUser("web02", "pw12345", null);
		loginByAccount("web02", "pw12345");
		String home = ApiUrls.getInstance().getFeedbackUrl();
		WeltatraGameNavigator.openSdkPage(activity, "", home, "", "");
		WebViewDialog dialog = waitShown(WebViewDialog.class);
		WebView webView = (WebView) view(dialog, "niuviewid_web_container");
		ShadowWebView web = shadowOf(webView);
		((WeltatraGameUploadFileJavascriptLocalObj) web.getJavascriptInterface("local_obj")).problem_submit("content=a%26b%3Dc&qq=10001");
		waitToast("提交成功");
		// parseParams on the stored formParams gives back the content decoded once: a%26b%3Dc
		// becomes a&b=c, so the encoded signs were not split as separators.
		assertEquals("a&b=c", dialog.parseParams(dialog.formParams).get(0).getValue());   // the form as sent

		// true means the WebView does not load the link itself, so the last loaded URL is still
		// the home page.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/page"));
		assertEquals(home, web.getLastLoadedUrl());   // the page with the local_obj bridge stays
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/page", opened.getDataString());
	}
}
