/*
 * Checks the banner ad view from sizing to closing. loadAds sets width to the screen's shorter
 * side and height from the niudimen_height_bannerads dimension, message 106 on adRequest hands the
 * view the ad reply, and message -9999 on messageHandler hands it the path of a downloaded
 * picture. The test writes a small PNG into the cache dir to serve as that file, then checks that
 * a click opens the reply's url and that the close button hides the view and broadcasts code 12.
 */
package com.weltatra.android.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.account.AccountTestBase;
import com.weltatra.android.sdk.util.ActivityHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The banner: loadAds sizes and sends the ad request; the ad reply and its downloaded picture show the
 * banner (the ad host, config.Urls, is a placeholder no test can reach, so the reply is handed to the
 * view's own handlers the way the request and FileDownloadThread hand it on).
 */
@RunWith(RobolectricTestRunner.class)
public class WeltatraGameBannerAdsViewTest extends AccountTestBase {

	@Test
	public void loadAdsShowsTheBanner_clickOpensTheAd_closeHidesIt() throws Exception {
		WeltatraGameBannerAdsView banner = new WeltatraGameBannerAdsView(activity);
		activity.setContentView(banner);
		banner.loadAds("ad01");
		int[] screen = ActivityHelper.getScreenSize();
		// Taking the smaller of the two screen sides gives the same width in portrait and
		// landscape.
		assertEquals(Math.min(screen[0], screen[1]), banner.width);
		assertEquals(activity.getResources().getDimensionPixelOffset(ActivityHelper.getDimenResId("niudimen_height_bannerads")), banner.height);

		// The reply's img is empty; the picture reaches the view separately through messageHandler
		// below.
		banner.adRequest.sendMessage(banner.adRequest.obtainMessage(106, new JSONObject("{\"img\":\"\",\"url\":\"http://127.0.0.1:18080/ad.html\"}")));
		File picture = new File(activity.getCacheDir(), "banner.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(32, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// -9999 is the message that carries the local picture path; idle() lets both queued
		// messages run before the checks.
		banner.messageHandler.obtainMessage(-9999, picture.getPath()).sendToTarget();
		idle();
		ImageView image = banner.getImageView();
		assertNotNull(image.getDrawable());
		// Once the picture is set the banner holds exactly one child view.
		assertEquals(1, banner.getChildCount());

		image.performClick();
		// The click starts a view intent whose data is the url from the ad reply.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://127.0.0.1:18080/ad.html", open.getDataString());

		banner.findViewById(ActivityHelper.getIdResId("niuviewid_btn_close_banner_ads")).performClick();
		idle();
		assertEquals(View.GONE, banner.getVisibility());
		// broadcast comes from AccountTestBase and checks for a message broadcast with code 12
		// after the close.
		assertTrue(broadcast(WeltatraGame.getPackageName() + "_GAMESDK_ACTION_MESSAGE_POSTFIX", 12));
	}
}
