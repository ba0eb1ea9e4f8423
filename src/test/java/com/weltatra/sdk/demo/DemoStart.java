/*
 * Boots the demo app under Robolectric without asserting anything, so its screens can be read from
 * the command line. It starts StandInServer and builds the launcher. It may then press one demo
 * button and build the activity named by the started intent. Next it runs the main looper for
 * about four seconds and prints every visible text of the activity and its showing dialogs. It
 * calls StandInServer.start directly, so the reset and platform set-up in StandIn.start do not
 * run.
 */
package com.weltatra.sdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * Start command, not a test (surefire's default includes skip it): runs the demo app under Robolectric
 * with the stand-in server, opens the launcher and prints the texts on screen. -Ddemo=client or
 * -Ddemo=h5 presses the launcher's button for that demo and prints that screen instead. The X5 core
 * download and Bugly uploads stay offline, as in the tests.
 *   mvn -B -q test -Dtest=DemoStart -Ddemo=client -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DemoTestBase.OfflineQbSdk.class, DemoTestBase.OfflineCrashReport.class})
public class DemoStart {

	@Test
	public void run() throws Exception {
		StandInServer.start();
		Activity shown = Robolectric.buildActivity(DemoChooseGameTypeAct.class).setup().get();
		// Any value other than client or h5, including none, leaves the launcher on screen and
		// prints it once.
		String demo = System.getProperty("demo", "");
		if (demo.equals("client") || demo.equals("h5")) {
			// The launcher is printed before its button is pressed, so both screens appear in the
			// output.
			print(shown);
			shown.findViewById(demo.equals("client") ? R.id.btn_kehuduan : R.id.btn_h5weiduan).performClick();
			Intent next = shadowOf(shown).getNextStartedActivity();
			// The intent names its class as a string; forName and asSubclass turn it into an
			// Activity class, and passing the intent along lets its extras reach the demo.
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// let the SDK's requests to the stand-in server come back
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Real time passes through Thread.sleep because the HTTP calls run on other threads,
			// and each idle runs what they have posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(shown);
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView(), "  ");
		// getShownDialogs also lists dialogs dismissed since, so isShowing filters them out.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("=== dialog " + dialog.getClass().getSimpleName());
				printTexts(dialog.getWindow().getDecorView(), "  ");
			}
		}
	}

	private static void printTexts(View v, String indent) {
		// A hidden view hides its whole subtree, so the walk stops there.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels print here; empty texts are skipped, and a
		// WebView prints the URL it last loaded instead of its content.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		} else if (v instanceof WebView) {
			System.out.println(indent + "[web page] " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
