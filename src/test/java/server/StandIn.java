/*
 * Gives tests a static control API over the StandIn backend. Each control method sends a GET to a
 * /__test/ path of StandInServer.BASE with URL-encoded query values and returns the body as text.
 * A non-200 reply or an IO failure becomes an AssertionError, so the test stops at that call.
 * start must run before the other calls because the server has to be up; it also fixes which
 * platform Retrofit and OkHttp pick and empties static file caches from earlier tests. waitFor is
 * the loop tests use while SDK network callbacks travel back to the main looper.
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test side of the stand-in backend (stubs/server/StandInServer, 127.0.0.1:18080). Works from any
 * Robolectric sandbox: the control calls go over HTTP to whichever sandbox started the server.
 */
public final class StandIn {
	private StandIn() {
	}

	/**
	 * Starts the server once per JVM and clears its state (accounts, codes, orders, toggles). Also makes
	 * Retrofit hand responses to the main thread, as on a device (its Android platform is chosen by
	 * java.vm.name), with OkHttp keeping its JVM platform.
	 */
	public static void start() {
		try {
			// OkHttp's Platform is loaded first, under the real vm name, so it keeps its JVM
			// platform. Retrofit's Platform is then loaded while the name reads Dalvik, so its
			// class init picks the Android one.
			Class.forName("okhttp3.internal.platform.Platform");
			String vm = System.getProperty("java.vm.name");
			System.setProperty("java.vm.name", "Dalvik");
			try {
				Class.forName("retrofit2.Platform");
			} finally {
				// The name is restored in finally, so a failure to load Retrofit does not leave
				// the JVM reporting Dalvik to later code.
				System.setProperty("java.vm.name", vm);
			}
		} catch (ClassNotFoundException e) {
			// A missing class means the test classpath is broken, and it is reported as an
			// assertion failure.
			throw new AssertionError(e);
		}
		StandInServer.start();
		reset();
		// This runs on every start, not once per JVM, because each test gets a new app files
		// directory.
		forgetAppFiles();
	}

	/**
	 * FileProvider and the downloader keep the roots and files they resolved in static maps, while
	 * Robolectric gives each test a fresh app with its own files directory: forget them.
	 */
	private static void forgetAppFiles() {
		try {
			for (Class<?> c : new Class<?>[] {androidx.core.content.FileProvider.class, org.wlf.filedownloader.FileDownloader.class}) {
				// The two classes keep their caches under different private static field names, so
				// the name is chosen per class; get(null) works because the fields are static.
				java.lang.reflect.Field cache = c.getDeclaredField(c == org.wlf.filedownloader.FileDownloader.class ? "records" : "sCache");
				cache.setAccessible(true);
				((java.util.Map<?, ?>) cache.get(null)).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void reset() {
		call("reset");
	}

	/** The last SMS code the server issued for phone, "" if none. */
	public static String smsCode(String phone) {
		return call("sms?phone=" + enc(phone));
	}

	/** Creates an account (plain password, phone may be null); returns its user id. */
	public static String addUser(String account, String password, String phone) {
		// A null phone is left out of the query entirely rather than sent empty.
		return call("user?account=" + enc(account) + "&password=" + enc(password) + (phone == null ? "" : "&phone=" + enc(phone)));
	}

	/**
	 * Marks paid the order with this id, or with this game (cp) order id (which may be marked before the
	 * order is made); until then the billing side answers unpaid.
	 */
	public static void markPaid(String orderId) {
		call("paid?order=" + enc(orderId));
	}

	/** Id of the last pay order the server made, "" if none. */
	public static String lastOrder() {
		return call("lastorder");
	}

	public static void forceUpdate() {
		call("version?type=force");
	}

	public static void optionalUpdate() {
		call("version?type=optional");
	}

	/** Version checks announce a notice (notice pages show a default text). */
	public static void notice(boolean on) {
		call("notice?on=" + (on ? 1 : 0));
	}

	/** Version checks announce a notice with this text (null: none). */
	public static void notice(String text) {
		call(text == null ? "notice?on=0" : "notice?on=1&text=" + enc(text));
	}

	/** While on, the role report (/android/role) answers a kick. */
	public static void kick(boolean on) {
		call("kick?on=" + (on ? 1 : 0));
	}

	/** After a role report, the role prompt offers app name (package pkg) with the served /download/game.apk. */
	public static void promptApp(String name, String pkg) {
		call("prompt?name=" + enc(name) + "&package=" + enc(pkg));
	}

	/** The red-bag reply opens the pop-up (window), and with closePayNum (null: none) the leave-payment tip. */
	public static void redBag(boolean window, String closePayNum) {
		call("redbag?window=" + (window ? 1 : 0) + (closePayNum == null ? "" : "&closepay=" + enc(closePayNum)));
	}

	/** The questionnaire is on, for these role levels and in-time delays in s (comma-separated, "" for none). */
	public static void question(String levels, String times) {
		call("question?levels=" + enc(levels) + "&times=" + enc(times));
	}

	/** The version check asks for the real-name check after seconds (meter 1 optional, 2 forced). */
	public static void checkTime(int seconds, int meter) {
		call("checktime?seconds=" + seconds + "&meter=" + meter);
	}

	/** How many requests reached path (e.g. "/android/role"). */
	public static int hits(String path) {
		// The reply body is the count as plain text; anything else fails with
		// NumberFormatException.
		return Integer.parseInt(call("hits?path=" + enc(path)));
	}

	/** Decoded params of the last request to path: "k=v" lines, AES params decrypted, header blob as "ua.k=v". */
	public static String last(String path) {
		return call("last?path=" + enc(path));
	}

	/** Idles the main looper (where Retrofit/OkHttp callbacks land) until cond holds. */
	public static void waitFor(BooleanSupplier cond, long timeoutMs) {
		// The deadline uses nanoTime, which does not jump with the wall clock.
		long end = System.nanoTime() + timeoutMs * 1_000_000L;
		while (true) {
			// Idling runs the callbacks already posted; the condition is checked before the
			// deadline, so one that holds on the last pass still returns.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.nanoTime() > end) throw new AssertionError("condition not met within " + timeoutMs + " ms");
			try {
				// The sleep gives worker threads real time to post more callbacks before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			// UTF-8 is always supported, so this path is not expected; the checked exception is
			// wrapped so that callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	private static String call(String pathAndQuery) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + "/__test/" + pathAndQuery).openConnection();
			// A 2 s connect timeout and a 5 s read timeout make a stopped server fail the test
			// instead of hanging it.
			c.setConnectTimeout(2000);
			c.setReadTimeout(5000);
			int code = c.getResponseCode();
			// Error replies are read from the error stream so that their body goes into the
			// assertion message; that stream may be null, which the loop condition allows for.
			InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// read returns -1 at end of stream, which stops the loop; the bytes are decoded once
			// at the end, so a UTF-8 character split across two reads stays intact.
			for (int n; in != null && (n = in.read(b)) > 0; ) bo.write(b, 0, n);
			String s = bo.toString(StandardCharsets.UTF_8.name());
			if (code != 200) throw new AssertionError("stand-in " + pathAndQuery + ": " + code + " " + s);
			return s;
		} catch (java.io.IOException e) {
			throw new AssertionError("stand-in unreachable: " + e, e);
		}
	}
}
