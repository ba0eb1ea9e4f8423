/*
 * Checks the demo launcher's two buttons. For each one a fresh launcher is built and the button
 * pressed; the started intent must name the target demo class and resolve through the manifest,
 * and the launcher must be finishing.
 */
package com.weltatra.sdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: each button starts its demo screen and the launcher finishes. */
@RunWith(RobolectricTestRunner.class)
public class DemoChooseGameTypeActTest {

	@Test
	public void eachButtonOpensItsDemo_andTheLauncherFinishes() {
		press(R.id.btn_kehuduan, DemoClientGameMainAct.class);
		press(R.id.btn_h5weiduan, DemoH5GameMainAct.class);
	}

	private static void press(int button, Class<? extends Activity> demo) {
		// Each press gets a new launcher, since the previous one has already finished.
		DemoChooseGameTypeAct launcher = Robolectric.buildActivity(DemoChooseGameTypeAct.class).setup().get();
		launcher.findViewById(button).performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(demo.getName(), started.getComponent().getClassName());
		// resolveActivity returns null for an activity that is not declared in the manifest, which
		// would fail to start on a device.
		assertNotNull("declared in the manifest", launcher.getPackageManager().resolveActivity(started, 0));
		assertTrue(launcher.isFinishing());
	}
}
