package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import server.Backend.Account;
import server.Backend.Order;
import server.StandInServer.Reply;
import server.StandInServer.Req;

/**
 * Stand-in server's answers to the weltatra.superniu stacks (sdk.api RequestHelper and sdk.net NiuSuperRequest):
 * the common params travel in the User-Agent1 blob ("0"+Base64 of app_id=..&user_id=..&token=..&role_id=..), the
 * order text in the form field "ua" (RC4 + hex), and replies are "0"+Base64(JSON) with no salt; success is
 * "result":1.
 */
final class SuperNiu {
	private SuperNiu() {
	}

	static Reply answer(Backend b, Req r) {
		if (r.appKey == null) return Reply.encoded(Backend.fail("未知的应用: " + r.appId));
		Account me = b.find(r.ua.get("user_id"));
		if (me != null && !me.token.equals(r.ua.get("token"))) me = null;
		switch (r.path) {
			case "/s_version.php": return Reply.encoded(version(b));
			case "/super/device":
			case "/super/logout":
				return Reply.encoded(Backend.ok("ok"));
			case "/super/login":
				return Reply.encoded(me == null ? Backend.fail("账号未登录") : Backend.ok("ok"));
			case "/super/role":
				return Reply.encoded(StandInServer.nz(r.ua.get("role_id")).isEmpty() ? Backend.fail("角色ID为空") : Backend.ok("ok"));
			case "/super/is_pay":
				return Reply.encoded(Backend.ok("可以支付"));
			case "/user/dologin": return Reply.encoded(login(b, r));
			case "/super/verify": return Reply.encoded(verify(b, r));
			case "/super/crash": return Reply.encoded(r.raw("crash").isEmpty() ? Backend.fail("crash 为空") : Backend.ok("ok"));
			case "/super_pay.php":
			case "/super_pay_order.php":
				return Reply.encoded(order(b, r, me));
			default:
				return Reply.text(404, "text/plain", "no such path: " + r.path);
		}
	}

	/** type "2" forced update (data), is_notice "1" with notice_url while a test sets a notice. */
	private static Json version(Backend b) {
		Json j = Json.of("result", 1, "desc", "", "type", "force".equals(b.version) ? "2" : "1",
				"is_notice", b.noticeText.isEmpty() ? "0" : "1", "notice_url", StandInServer.BASE + "/notice.php");
		if ("force".equals(b.version))
			j.put("data", Json.of("title", "版本更新", "content", "发现新版本", "url", StandInServer.BASE + "/download/game.apk"));
		return j;
	}

	/** The login screen (NiuSuperLoginAct): account and md5 password, sent as they are. */
	private static Json login(Backend b, Req r) {
		Account a = b.find(r.raw("account"));
		if (a == null || a.password.isEmpty() || !a.password.equalsIgnoreCase(r.raw("password"))) return Backend.fail("账号或密码错误");
		b.newToken(a);
		return Json.of("result", 1, "desc", "登录成功", "userid", a.userid, "token", a.token, "login_name", a.loginName,
				"is_guest", "0".equals(a.type) ? "1" : "0", "isidverify", a.idNumber.isEmpty() ? "0" : "1");
	}

	/** Account check: sign md5(appid+user_id+channel+token+timestamp+appKey); the reply signs md5(user_id+token+nonce). */
	private static Json verify(Backend b, Req r) {
		String uid = r.raw("user_id"), token = r.raw("token");
		String sign = Crypto.md5(r.raw("appid") + uid + r.raw("channel") + token + r.raw("timestamp") + r.appKey);
		if (!sign.equalsIgnoreCase(r.raw("sign"))) return Backend.fail("签名错误");
		Account a = b.find(uid);
		if (a == null || !a.userid.equals(uid) || !a.token.equals(token)) return Backend.fail("账号验证失败，请重新登录");
		String nonce = Crypto.md5(uid + b.random.nextLong()).substring(0, 16);
		return Json.of("result", 1, "desc", "", "user_id", a.userid, "token", a.token, "nonce", nonce,
				"sign", Crypto.md5(a.userid + a.token + nonce));
	}

	/**
	 * super_pay.php / super_pay_order.php: md52 = md5(app_id + goodid + user_id + cporderid + appKey) proves the order
	 * text; the reply signs md5(goodid + orderid + appKey). The order stays unpaid.
	 */
	private static Json order(Backend b, Req r, Account me) {
		if (me == null) return Backend.fail("账号未登录");
		Map<String, String> p = new LinkedHashMap<>();
		String ua = rc4Decrypt(r.raw("ua"));
		if (ua != null) Req.splitQuery(ua, p);
		String goodId = StandInServer.nz(p.get("goodid")), cpOrder = StandInServer.nz(p.get("cporderid"));
		if (!Crypto.md5(r.appId + goodId + me.userid + cpOrder + r.appKey).equalsIgnoreCase(StandInServer.nz(p.get("md52"))))
			return Backend.fail("订单签名错误");
		Order o = b.newOrder(me, cpOrder, p.get("payamount"));
		return Json.of("result", 1, "desc", "", "is_tip", "0", "tip", "", "orderid", o.id,
				"sign", Crypto.md5(goodId + o.id + r.appKey));
	}

	/** The clients' RC4 (key "RC4_KEY_PLACEHOLDER", scheduling over 255 entries) of hex text; null if not hex. */
	static String rc4Decrypt(String hex) {
		if (hex == null || hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9A-F]+")) return null;
		byte[] buf = new byte[hex.length() / 2];
		for (int i = 0; i < buf.length; i++) buf[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		char[] in = new String(buf, StandardCharsets.UTF_8).toCharArray();
		String key = "RC4_KEY_PLACEHOLDER";
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) s[i] = i;
		for (int i = 0, x = 0; i < 255; i++) {
			x = (x + s[i] + (byte) key.charAt(i % key.length())) % 256;
			int t = s[i];
			s[i] = s[x];
			s[x] = t;
		}
		char[] out = new char[in.length];
		for (int k = 0, i = 0, x = 0; k < in.length; k++) {
			i = (i + 1) % 256;
			x = (x + s[i]) % 256;
			int t = s[i];
			s[i] = s[x];
			s[x] = t;
			out[k] = (char) (s[(s[i] + s[x]) % 256] ^ in[k]);
		}
		return new String(out);
	}
}
