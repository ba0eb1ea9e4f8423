package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's backend (the game platform's sign-in, account and billing server), which is not
 * part of this project. It binds 127.0.0.1:18080 only (the manifest's NNCHANNEL_SDK_PARAM / INS_PARAM /
 * LOG_PARAM meta-data point the SDK there), speaks the SDK's wire format (User-Agent1 header blob, the
 * appid "a" param, AES params keyed by the app key, plain JSON or "0"+Base64(JSON) replies) and answers
 * each path the SDK calls from what the request carries, with accounts and orders kept in memory
 * (Backend: accounts, reports, red bag; Pay: cashier orders; SuperNiu: the weltatra.superniu stacks).
 * Every path answers GET and POST; an unknown /download/ path answers 404. Orders stay UNPAID unless a test
 * marks them paid.
 *
 * Test API (tests use src/test/java/server/StandIn, which wraps these):
 *   StandInServer.start()  idempotent; if 18080 is already bound by this JVM (another Robolectric
 *                          sandbox loaded this class in its own class loader) that server is reused; if
 *                          another process holds it, start() waits for it (up to 5 min, then shares it).
 *   Control paths (GET, plain-text answers), shared by every sandbox because they go over HTTP:
 *   /__test/ping                         "standin <pid>"
 *   /__test/reset                        forget accounts, codes, orders, hits and toggles
 *   /__test/sms?phone=P                  the last SMS code issued for P ("" if none); codes are also logged
 *   /__test/user?account=A&password=P[&phone=M]  create an account (password plain text); answers its user id
 *   /__test/paid?order=ID                mark paid the order with this id or this game (cp) order id; a cp
 *                                        order id may be marked before the order is made
 *   /__test/lastorder                    id of the last pay order made ("" if none)
 *   /__test/version?type=force|optional|none   what the version checks answer (default none)
 *   /__test/notice?on=1|0[&text=T]       the version checks announce a notice, notice pages show T
 *   /__test/kick?on=1|0                  /android/role answers 2 (kick) instead of 1
 *   /__test/prompt?name=N&package=P      /api/roleActivity.php offers app N (package P, the served
 *                                        /download/game.apk) to a signed-in player; no name: none
 *   /__test/redbag?window=1|0[&closepay=A]  /api/red_active.php answers open_window "1" (the pop-up), and
 *                                        with A close_pay_show "1" and close_pay_num A (the leave-payment tip)
 *   /__test/question?levels=L[&times=T]  /problems.php?act=problems answers status "1" with last_level L and
 *                                        in_time T (comma-separated role levels / delays in s); both empty: "0"
 *   /__test/checktime?seconds=S&meter=M  the version check answers check_time S and time_meter M (1 optional,
 *                                        2 forced real-name check after S s)
 *   /__test/hits?path=/x                 how many requests reached path /x
 *   /__test/last?path=/x                 params of the last request to /x ("k=v" lines; AES params
 *                                        decrypted, header blob under "ua.")
 */
public final class StandInServer {
	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	/** app id -> app key; the demo's pair (DemoAppInfo, manifest). */
	static final Map<String, String> APP_KEYS = new LinkedHashMap<>();
	static {
		APP_KEYS.put("1001", "weltatrademokey1");
	}

	static final String PID = String.valueOf(ProcessHandle.current().pid());
	/** System property (one per JVM, whatever the class loader): the process whose stand-in this JVM shares. */
	private static final String SHARING = "server.StandInServer.sharing";
	private static HttpServer server;
	final Backend backend = new Backend();

	public static synchronized void start() {
		if (server != null) return;
		long giveUp = System.currentTimeMillis() + 300_000;
		while (true) {
			String owner = ping();
			if (owner.equals(PID)) return; // started in this JVM by another class loader (Robolectric sandbox)
			if (!owner.isEmpty() && owner.equals(System.getProperty(SHARING))) return; // this JVM already shares it
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
				StandInServer self = new StandInServer();
				s.createContext("/", self::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin-server");
					t.setDaemon(true);
					return t;
				}));
				s.start();
				server = s;
				log("listening on " + BASE);
				return;
			} catch (BindException e) {
				// another JVM (another test run) holds the port: wait for it, then share it
				if (System.currentTimeMillis() > giveUp) {
					if (owner.isEmpty()) throw new IllegalStateException("port " + PORT + " is taken by something else", e);
					log("sharing the stand-in of process " + owner);
					System.setProperty(SHARING, owner);
					return;
				}
				try {
					Thread.sleep(250);
				} catch (InterruptedException ie) {
					throw new IllegalStateException(ie);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Keeps the server up (the start command). */
	public static void main(String[] args) {
		start();
	}

	/** The process id of the stand-in answering on the port, "" if none. */
	static String ping() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/__test/ping").openConnection();
			c.setConnectTimeout(500);
			c.setReadTimeout(2000);
			String s = c.getResponseCode() == 200 ? new String(readAll(c.getInputStream()), StandardCharsets.UTF_8) : "";
			return s.startsWith("standin ") ? s.substring(8) : "";
		} catch (IOException e) {
			return "";
		}
	}

	static void log(String s) {
		System.out.println("[standin] " + s);
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Req req = new Req(ex);
			r = backend.answer(req);
		} catch (Exception e) {
			e.printStackTrace();
			r = Reply.text(500, "text/plain", String.valueOf(e));
		}
		byte[] body = r.bytes != null ? r.bytes : r.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", r.bytes != null ? r.type : r.type + "; charset=utf-8");
		ex.sendResponseHeaders(r.status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
		in.close();
		return bo.toByteArray();
	}

	/** One request: path, raw params (query + form, decoded once), header blob, app id and key. */
	static final class Req {
		final String method, path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, String> ua = new LinkedHashMap<>();
		final String body;
		String appId, appKey;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			parse(ex.getRequestURI().getRawQuery(), params);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parse(body, params);
			String blob = ex.getRequestHeaders().getFirst("User-Agent1");
			if (blob != null && blob.startsWith("0")) {
				try {
					splitQuery(new String(Base64.getMimeDecoder().decode(blob.substring(1).trim()), StandardCharsets.UTF_8), ua);
					ua.replaceAll((k, v) -> urlDecode(v)); // names and role values come URL-encoded
				} catch (IllegalArgumentException ignored) {
					// not the SDK's blob
				}
			} else if (blob != null) {
				splitQuery(blob, ua); // HttpUploader sends the query itself
			}
			appId = params.containsKey("a") ? params.get("a") : ua.get("app_id");
			appKey = appId == null ? null : APP_KEYS.get(appId);
		}

		static void parse(String raw, Map<String, String> into) {
			if (raw == null || raw.isEmpty()) return;
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
				into.put(urlDecode(k), urlDecode(v));
			}
		}

		/** Header blob and decrypted query strings, split on the first '='. */
		static void splitQuery(String raw, Map<String, String> into) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) into.put(kv.substring(0, i), kv.substring(i + 1));
			}
		}

		String raw(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** An AES param (StringCodec.encryptWithDeviceKey); null if absent or not decryptable. */
		String enc(String name) {
			String v = params.get(name);
			return v == null || appKey == null ? null : Crypto.decrypt(v, appKey);
		}
	}

	static final class Reply {
		final int status;
		final String type, body;
		byte[] bytes;

		Reply(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(int status, String type, String body) {
			return new Reply(status, type, body);
		}

		static Reply json(Json j) {
			return new Reply(200, "application/json", j.toString());
		}

		/** "0" + Base64(JSON), no salt (the superniu stacks' decoder). */
		static Reply encoded(Json j) {
			return new Reply(200, "text/plain", "0" + Base64.getEncoder().encodeToString(j.toString().getBytes(StandardCharsets.UTF_8)));
		}

		/** A solid 64x64 PNG (red-bag picture, avatars), its colour taken from the name. */
		static Reply png(String name) {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 64; y++)
				for (int x = 0; x < 64; x++) img.setRGB(x, y, 0x404040 | name.hashCode() & 0xBFBFBF);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				javax.imageio.ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return bytes("image/png", out.toByteArray());
		}

		static Reply bytes(String type, byte[] body) {
			Reply r = new Reply(200, type, "");
			r.bytes = body;
			return r;
		}

		static Reply html(String title, String inner) {
			return new Reply(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
					+ "</title></head><body><h3>" + title + "</h3>" + inner + "</body></html>");
		}
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
