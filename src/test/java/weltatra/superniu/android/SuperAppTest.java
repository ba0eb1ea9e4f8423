/*
 * Checks that the application class declared for the test run starts the SDK by itself. It reads
 * the hosts and app id from the manifest and installs CrashHandler as the process-wide handler for
 * uncaught exceptions. The crash path is then driven through the handler's private method, so the
 * test process survives. Its effects are checked on the StandIn server and in the app's files
 * directory. A second init of CrashHandler shows how old crash logs are pruned.
 */
package weltatra.superniu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;

import server.StandIn;
import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.sdk.application.NiuSuperApplication;
import weltatra.superniu.android.sdk.crash.CrashHandler;
import weltatra.superniu.android.sdk.net.UrlConfig;

/** NiuSuperApplication starts the SDK; a crash is saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SuperAppTest {

	@Test
	public void applicationStartsSdkAndCrashIsSavedAndUploaded() throws Exception {
		// Started first, since the crash report is uploaded to it.
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof NiuSuperApplication);
		assertSame(app, NiuSuperApplication.instance);
		// hosts and app id from the manifest meta-data
		assertEquals("http://127.0.0.1:18080", UrlConfig.getInstance().getSdkrHost());
		assertEquals(1001, SdkConfig.getInstance().getAppId());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		// what the registered handler does with an uncaught exception, short of ending the process
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Reflection reaches the private handler step directly, because going through the real
		// uncaught path would end the process.
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		assertEquals(true, handle.invoke(CrashHandler.getInstance(), new IllegalStateException("boom from the game")));
		// The upload is asynchronous, so the test polls for up to 10 s until a crash report
		// carrying the exception message arrives.
		StandIn.waitFor(() -> StandIn.last("/super/crash").contains("boom from the game"), 10000);
		File[] logs = new File(app.getFilesDir(), "crash").listFiles();
		// Exactly one file is expected: one log for one exception.
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().startsWith("crash-"));
		// the next start prunes logs older than five days, keeping today's
		File old = new File(logs[0].getParentFile(), "crash-20000101-10:00:00.log");
		// A log named with a timestamp far in the past, placed beside the real one so that the
		// next init deals with both.
		assertTrue(old.createNewFile());
		CrashHandler.getInstance().init(app);
		// Pruning goes by the time in the name: the old file is deleted and the one written above
		// stays.
		assertTrue(!old.exists() && logs[0].exists());
	}
}
