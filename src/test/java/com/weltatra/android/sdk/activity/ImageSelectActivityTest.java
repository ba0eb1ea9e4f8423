/*
 * Walks one image upload end to end. A fake MediaStore provider serves two real PNG files, and the
 * test opens the feedback page in a WebViewDialog and starts the picked-images grid as the page
 * would. It opens the album from the grid's add tile, picks both pictures and passes them back
 * through two activity results. The page then holds the paths, and a submit through its JavaScript
 * interface uploads them with the form and clears the list.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.account.WebViewDialog;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.image.MultiImageSelectorActivity;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameUploadFileJavascriptLocalObj;
import com.weltatra.android.sdk.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import server.StandIn;

/**
 * Image selection and upload from the customer-service page: its uploadfile call opens the picked-images grid
 * (WeltatraGameSelectImageActivity), whose add tile opens the album (MultiImageSelectorActivity); the picks go
 * back to the page, which uploads them with the form.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest extends ActTestBase {

	/** The album: two pictures in one folder, served as MediaStore rows. */
	private static ArrayList<String> album() throws Exception {
		// Real files are written so that the paths in the rows point at decodable 40×30 PNGs.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
		dir.mkdirs();
		ArrayList<String> paths = new ArrayList<>();
		MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED});
		for (String name : Arrays.asList("a.png", "b.png")) {
			File f = new File(dir, name);
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths.add(f.getAbsolutePath());
			rows.addRow(new Object[] {f.getAbsolutePath(), name, 1700000000L});
		}
		// The provider ignores projection, selection and sort order, so every query gets these two
		// rows in this order, the order the test later expects back.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues v) { return null; }
			@Override public int delete(Uri uri, String s, String[] a) { return 0; }
			@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		return paths;
	}

	@Test
	public void pickTwoImagesAndUploadThemWithTheForm() throws Exception {
		ArrayList<String> paths = album();
		Application app = RuntimeEnvironment.getApplication();
		// The storage permissions are granted up front so the SDK's permission checks pass without
		// a prompt.
		shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		login("upload01", "pw123456", null);
		WeltatraGameNavigator.openSdkPage(game, "", ApiUrls.getInstance().getFeedbackUrl(), "", "");
		WebViewDialog page = shown(WebViewDialog.class);
		// The interface the page registered under the name local_obj; the submit at the end goes
		// through it.
		WeltatraGameUploadFileJavascriptLocalObj js =
				(WeltatraGameUploadFileJavascriptLocalObj) shadowOf(page.getWebView()).getJavascriptInterface("local_obj");
		// The page's uploadfile call asks blankj PermissionUtils for STORAGE, which needs androidx.appcompat (not on
		// the classpath); once granted it starts the grid like this:
		page.getContext().startActivity(new Intent(page.getContext(), WeltatraGameSelectImageActivity.class)
				.putStringArrayListExtra("select_result", new ArrayList<>(page.selectedImages)));
		WeltatraGameSelectImageActivity grid = startNext(WeltatraGameSelectImageActivity.class);
		GridView cells = (GridView) view(grid, "niuviewid_gdv_select_image");
		assertEquals(1, cells.getAdapter().getCount()); // only the add tile

		// Position 0 is the add tile while nothing is picked. Clicking it starts the album for a
		// result, capped at five pictures.
		cells.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(MultiImageSelectorActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(5, open.intent.getIntExtra("max_select_count", 0));
		// The album is built from the very intent the grid sent, so its extras reach it unchanged.
		MultiImageSelectorActivity albumPage = Robolectric.buildActivity(MultiImageSelectorActivity.class, open.intent).setup().get();
		GridView images = (GridView) view(albumPage, "niuviewid_grid_multi_image");
		assertEquals(2, images.getAdapter().getCount());
		// Picks both pictures; the commit then finishes the album with RESULT_OK and the two
		// paths.
		images.performItemClick(null, 0, 0);
		images.performItemClick(null, 1, 1);
		click(albumPage, "niuviewid_btn_multi_image_commit");
		assertTrue(albumPage.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(albumPage).getResultCode());
		ArrayList<String> picked = shadowOf(albumPage).getResultIntent().getStringArrayListExtra("select_result");
		// Same paths in the same order as album() wrote them.
		assertEquals(paths, picked);

		// Robolectric does not route results by itself, so the album's result is handed to the
		// grid by hand.
		shadowOf(grid).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		assertEquals(3, cells.getAdapter().getCount()); // two pictures and the add tile
		click(grid, "niuviewid_btn_ensure_select");
		// Confirming finishes the grid, which hands the picks back to the page.
		assertTrue(grid.isFinishing());

		page.onWindowFocusChanged(true); // back on the page
		assertEquals(paths, page.selectedImages);
		UserSession.getInstance().setLastClickTime(0L); // past the page's 60 s submit throttle
		int before = StandIn.hits("/feedback.php");
		// In a real WebView, JavaScript interface methods are called off the main thread, so the
		// submit runs on its own thread. join only waits for the call itself; the end of the
		// upload is awaited below.
		Thread submit = new Thread(() -> js.problem_submit("content=%E5%9B%BE%E7%89%87%E9%97%AE%E9%A2%98&contact=13800000000"));
		submit.start();
		submit.join();
		// Done when the feedback endpoint has had a new request and the page has emptied its
		// picked list.
		waitFor(() -> StandIn.hits("/feedback.php") > before && page.selectedImages.isEmpty());
		assertEquals("提交成功", toast());
	}
}
