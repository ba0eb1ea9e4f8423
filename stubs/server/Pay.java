package server;

import java.util.LinkedHashMap;
import java.util.Map;

import server.Backend.Account;
import server.Backend.Order;
import server.StandInServer.Reply;
import server.StandInServer.Req;

/**
 * Stand-in server's billing side for the com.weltatra.android.sdk cashier (WeltatraGameVoucherActivity): orders
 * get an id and stay UNPAID unless a test marks them paid (/__test/paid, by order id or the game's cp order id).
 */
final class Pay {
	private Pay() {
	}

	/** The cashier's "ua" param: the order text (payamount=..&goodsid=..&md5=..), AES with the app key. */
	static Map<String, String> orderParams(Req r) {
		Map<String, String> p = new LinkedHashMap<>();
		String ua = r.enc("ua");
		if (ua != null) Req.splitQuery(ua, p);
		return p;
	}

	/** md5 = md5(appid + role_id + area_server_id (game) or price + rate (coins) + user_id + usertoken + appKey). */
	static boolean signOk(Req r, Map<String, String> p) {
		String tail = p.get("user_id") + p.get("usertoken") + r.appKey, md5 = StandInServer.nz(p.get("md5"));
		return md5.equalsIgnoreCase(Crypto.md5(r.appId + p.get("role_id") + p.get("area_server_id") + tail))
				|| md5.equalsIgnoreCase(Crypto.md5(r.appId + p.get("price") + p.get("rate") + tail));
	}

	/** Checks common to every order request; null when the order may be made. */
	private static String refuse(Req r, Account me, Map<String, String> p) {
		if (me == null) return "登录已失效，请重新登录";
		if (p.isEmpty()) return "订单数据无法解密";
		if (!me.userid.equals(p.get("user_id")) || !signOk(r, p)) return "订单签名错误";
		return null;
	}

	/** secure_order.php / niu_secure_order.php: an Alipay order string, signed md5(appid + payInfo + orderId + appKey). */
	static Json alipayOrder(Backend b, Req r, Account me) {
		Map<String, String> p = orderParams(r);
		String why = refuse(r, me, p);
		if (why != null) return Json.of("result", 0, "errcode", "1", "message", why);
		Order o = b.newOrder(me, p.get("cp_order_id"), p.get("payamount"));
		String payInfo = "app_id=" + r.appId + "&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.id
				+ "&total_amount=" + o.amount + "&subject=" + StandInServer.nz(p.get("goodsid"));
		return Json.of("result", 1, "errcode", "0", "message", "", "info", payInfo, "orderid", o.id,
				"sign", Crypto.md5(r.appId + payInfo + o.id + r.appKey));
	}

	/** xz_wx_pre_order.php / niu_wx_order.php / xz_qpay_pre_order.php: the payment plugin's pre-order fields. */
	static Json preOrder(Backend b, Req r, Account me) {
		Map<String, String> p = orderParams(r);
		String why = refuse(r, me, p);
		if (why != null) return Json.of("result", 0, "errcode", "1", "message", why);
		Order o = b.newOrder(me, p.get("cp_order_id"), p.get("payamount"));
		String goods = StandInServer.nz(p.get("goodsid"));
		return Json.of("result", 1, "errcode", "0", "message", "", "appId", "xz" + r.appId, "mhtOrderNo", o.id,
				"mhtOrderName", goods.isEmpty() ? "充值" : goods, "mhtOrderType", "01", "mhtCurrencyType", "156",
				"mhtOrderAmt", o.amount, "mhtOrderDetail", "订单 " + o.id, "notifyUrl", StandInServer.BASE + "/notify.php",
				"mhtCharset", "UTF-8", "mhtSignType", "MD5", "mhtOrderStartTime",
				new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
	}

	/** xz_wx_sign.php: the plugin's signature over the pre-sign text. */
	static Json sign(Req r) {
		String preSign = r.enc("xzpresign");
		if (preSign == null || preSign.isEmpty()) return Backend.fail("签名数据为空");
		return Json.of("result", 1, "data", "mhtSignType=MD5&mhtSignature=" + Crypto.md5(preSign + r.appKey));
	}

	/**
	 * nnb_pay.php / nd_pay.php: pay from the platform balance (errcode "0" / success "1" paid); fails (unpaid,
	 * success "0") unless a test marked the order paid.
	 */
	static Json coinPay(Backend b, Req r, Account me) {
		Map<String, String> p = orderParams(r);
		String why = refuse(r, me, p);
		if (why != null) return Json.of("result", 0, "errcode", "1", "message", why);
		Order o = b.newOrder(me, p.get("cp_order_id"), p.get("payamount"));
		if (b.isPaid(o)) return Json.of("result", 1, "errcode", "0", "success", "1", "orderid", o.id, "message", "支付成功");
		return Json.of("result", 0, "errcode", "2", "success", "0", "orderid", o.id, "message", "余额不足，支付失败");
	}

	/** orders.php: status "0" + success "1" paid, "0" unpaid; status "1" for an unknown order. */
	static Json status(Backend b, Req r) {
		Map<String, String> p = new LinkedHashMap<>();
		String q = r.enc("order_id");
		if (q != null) Req.splitQuery(q, p);
		Order o = b.orders.get(StandInServer.nz(p.get("order_id")));
		if (o == null) return Json.of("result", 0, "status", "1", "desc", "订单不存在");
		boolean paid = b.isPaid(o);
		return Json.of("result", 1, "status", "0", "success", paid ? "1" : "0", "desc", paid ? "支付成功" : "订单未支付");
	}

	/** pay.php / niu_pay.php: the cashier page, posted "ua=..."; its buttons call the page's nsdk_obj bridge. */
	static Reply cashier(Req r) {
		Map<String, String> p = orderParams(r);
		String goods = Backend.html(StandInServer.nz(p.isEmpty() ? r.raw("goodid") : p.get("goodsid")));
		return Reply.html("收银台", "<p>金额: " + Backend.html(StandInServer.nz(p.get("payamount"))) + "</p>"
				+ "<button onclick=\"nsdk_obj.onpay('" + goods + "')\">支付宝</button>"
				+ "<button onclick=\"nsdk_obj.qq_pay('" + goods + "')\">QQ钱包</button>"
				+ "<button onclick=\"nsdk_obj.goto_game()\">返回游戏</button>");
	}

	static String orderRows(Backend b, Req r) {
		Account me = b.me(r);
		StringBuilder sb = new StringBuilder("<ul>");
		for (Order o : b.orders.values())
			if (me != null && o.userid.equals(me.userid))
				sb.append("<li>").append(o.id).append(' ').append(Backend.html(o.amount)).append(b.isPaid(o) ? " 已支付" : " 未支付").append("</li>");
		return sb.append("</ul>").toString();
	}
}
