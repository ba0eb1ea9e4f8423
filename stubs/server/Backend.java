package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StandInServer.Reply;
import server.StandInServer.Req;

/**
 * Stand-in server's state (accounts, SMS codes, roles, orders, red-bag wallets, test toggles) and its answer to
 * each path of the com.weltatra.android.sdk stack (plain JSON replies, read by JsonConverter and the model
 * classes; success is "result":1).
 */
final class Backend {
	/** One account; fields as the SDK's UserInfo reads them. */
	static final class Account {
		String userid, loginName, password = "", mobile = "", type, token, idName = "", idNumber = "", wxOpenId = "";
		double balance;
		final Map<String, Integer> roles = new HashMap<>();      // role id -> level reported to /android/role
		final Map<String, Integer> upLevels = new HashMap<>();   // role id -> level reported to /api/roleUp
		final Set<String> claimed = new HashSet<>();             // red-bag tasks claimed
		final List<Json> records = new ArrayList<>();            // wallet records
	}

	/** One pay order; paid only when a test marks it (by this id or the game's cp order id). */
	static final class Order {
		String id, cpOrderId, userid, amount;
	}

	final List<Account> accounts = new ArrayList<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, Integer> failures = new HashMap<>();                     // device sid -> wrong passwords
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Set<String> paidIds = new HashSet<>();
	final Map<String, Integer> hits = new HashMap<>();
	final Map<String, String> last = new HashMap<>();
	final SecureRandom random = new SecureRandom();
	String version = "none", noticeText = "";
	boolean kick;
	// server-driven screens, off until a test turns them on: the role-prompt app, the red-bag pop-up and the
	// leave-payment tip amount, the questionnaire's levels and in-time delays, the timed real-name check
	String promptName = "", promptPackage = "", closePayNum = "", questionLevels = "", questionTimes = "";
	boolean redBagWindow;
	int checkTime, timeMeter;
	String lastOrder = "";
	int seq = 10000;

	synchronized Reply answer(Req r) {
		if (r.path.startsWith("/__test/")) return control(r);
		hits.merge(r.path, 1, Integer::sum);
		last.put(r.path, describe(r));
		StandInServer.log(r.method + " " + r.path + " app=" + r.appId);
		if (r.path.startsWith("/sns/")) return wechat(r);
		if (r.path.startsWith("/super") || r.path.equals("/s_version.php") || !r.params.containsKey("a") && r.path.equals("/user/dologin"))
			return SuperNiu.answer(this, r); // the superniu stacks send no "a"
		Reply page = page(r);
		if (page != null) return page;
		if (r.appKey == null) return Reply.json(fail("未知的应用: " + r.appId));
		String sha1safety = r.ua.get("sha1safety");
		if (sha1safety != null && !sha1safety.equalsIgnoreCase(Crypto.md5(r.appId + r.ua.get("SHA1") + r.ua.get("timestamp") + r.appKey)))
			return Reply.json(fail("签名校验失败"));
		return Reply.json(api(r));
	}

	private Json api(Req r) {
		Account me = me(r);
		String act = r.raw("act");
		switch (r.path) {
			case "/phone/check": return phoneCheck(r.enc("mobile"));
			case "/phone/code": return sendSms(r.enc("mobile"));
			case "/web_account.php":
				if ("sms_code".equals(act)) return sendSms(r.enc("mobile"));
				if ("verify_old_idcard".equals(act)) return verifyOldIdCard(r, me);
				if ("bind_new_idcard".equals(act)) return bindIdCard(r, me, true);
				break;
			case "/phone/verify": return phoneVerify(r, me);
			case "/user/register": return register(r);
			case "/user/accountreg": return guestRegister(r);
			case "/user/dologin": return login(r);
			case "/user/idlogin": return idLogin(r);
			case "/user/info": return me == null ? notLoggedIn() : profile(me);
			case "/user/editpwd": return editPassword(r, me);
			case "/user/forgotpwd": return forgotPassword(r);
			case "/user/bindphone": return bindPhone(r, me, false);
			case "/user/bind": return bindPhone(r, me, true);
			case "/user/rebind": return rebind(r, me);
			case "/user/accounttype": return accountType(r.enc("account"));
			case "/user/bindIdCard": return bindIdCard(r, me, false);
			case "/user/getIdCard": return getIdCard(me);
			case "/user/logout":
			case "/android/logout":
			case "/android/device":
			case "/api/log_push.php":
				return ok("ok");
			case "/statistical":
			case "/buriedPoint":
				return r.enc("ua") == null ? fail("ua 无法解密") : ok("ok");
			case "/android/role": return role(r, me);
			case "/api/roleUp.php": return roleUp(r, me);
			case "/api/roleActivity.php": return roleActivity(me);
			case "/version.php": return version();
			case "/api/channel_ver.php":
				return Json.of("result", 1, "publisher", 0, "isupdate", 0, "channel", StandInServer.nz(r.ua.get("channel")));
			case "/notice_v2.php": return Json.of("result", 1, "content", noticeText);
			case "/api/no_read_msg.php":
				return Json.of("result", 1, "data", Json.of("noReadMsgNum", noticeText.isEmpty() ? 0 : 1).toString());
			case "/api/dot_status.php": return dotStatus();
			case "/news.php":
				if ("status".equals(act)) return dotStatus();
				break;
			case "/problems.php":
				if ("problems".equals(act)) return question(r, me);
				if ("answer".equals(act)) return answer(r, me);
				if ("verify_img".equals(act)) return verifyImage(r);
				break;
			case "/api/red_active.php": return me == null ? notLoggedIn() : redBagInfo(me);
			case "/api/active_config.php": return me == null ? notLoggedIn() : taskList(me);
			case "/api/receive_active.php": return receive(r, me);
			case "/api/user_info.php": return me == null ? notLoggedIn() : wallet(me);
			case "/api/cash_list.php": return me == null ? notLoggedIn() : Json.of("result", 1, "data", me.records.toString());
			case "/api/sdk_cash.php": return cash(r, me);
			case "/api/bind_wx.php": return bindWechat(r, me);
			case "/feedback.php": return r.body.isEmpty() ? fail("提交内容为空") : ok("提交成功"); // multipart form (HttpUploader)
			case "/secure_order.php":
			case "/niu_secure_order.php":
				return Pay.alipayOrder(this, r, me);
			case "/xz_wx_pre_order.php":
			case "/niu_wx_order.php":
			case "/xz_qpay_pre_order.php":
				return Pay.preOrder(this, r, me);
			case "/xz_wx_sign.php": return Pay.sign(r);
			case "/nnb_pay.php":
			case "/nd_pay.php":
				return Pay.coinPay(this, r, me);
			case "/orders.php": return Pay.status(this, r);
		}
		return Json.of("result", 0, "desc", "未知接口: " + r.path);
	}

	// ---------------------------------------------------------------- accounts

	Account me(Req r) {
		String uid = r.ua.get("user_id"), token = r.ua.get("usertoken");
		Account a = find(uid);
		return a != null && a.userid.equals(uid) && a.token.equals(token) ? a : null;
	}

	/** By user id, login name or phone. */
	Account find(String key) {
		if (key == null || key.isEmpty()) return null;
		for (Account a : accounts)
			if (key.equals(a.userid) || key.equals(a.loginName) || key.equals(a.mobile)) return a;
		return null;
	}

	Account newAccount(String loginName, String md5Password, String mobile, String type) {
		Account a = new Account();
		a.userid = String.valueOf(++seq);
		a.loginName = loginName == null ? "nn" + a.userid : loginName;
		a.password = md5Password == null ? "" : md5Password.toLowerCase();
		a.mobile = StandInServer.nz(mobile);
		a.type = type;
		newToken(a);
		accounts.add(a);
		return a;
	}

	void newToken(Account a) {
		a.token = Crypto.md5(a.userid + ":" + random.nextLong());
	}

	/** The SDK's UserInfo reply for a, with a fresh token (a login). */
	private Json userInfo(Account a, String desc) {
		newToken(a);
		return Json.of("result", 1, "desc", desc, "verify", "1", "userid", a.userid, "usercode", a.userid, "userdesc", "",
				"token", a.token, "nickname", a.loginName, "avatarurl", "", "loginkey", Crypto.md5(a.userid + a.token),
				"logintype", a.type, "clearPasswordFlg", "0", "ispwd", a.password.isEmpty() ? "0" : "1", "mobile", a.mobile,
				"login_name", a.loginName, "updatetime", (int) (System.currentTimeMillis() / 1000), "isdelete", "0",
				"isAutoAssign", "0".equals(a.type) ? "1" : "0", "password", "", "flag_updatepassword", "0", "flag_updateemail", "0",
				"isidverify", a.idNumber.isEmpty() ? "0" : "1", "age", String.valueOf(age(a.idNumber)));
	}

	private Json profile(Account a) {
		return Json.of("result", 1, "login_name", a.loginName, "nickname", a.loginName, "mobile", a.mobile,
				"ispwd", a.password.isEmpty() ? 0 : 1, "sex", 0, "email", "", "nnb", "0", "vipgrade", "0", "exp_rate", "0",
				"persionsign", "", "checknickname", 0, "profileimageurl", "");
	}

	/** 2 free, 3 registered without a password, 4 registered with one. */
	private Json phoneCheck(String phone) {
		if (!isPhone(phone)) return fail("手机号格式不正确");
		Account a = find(phone);
		if (a == null || !phone.equals(a.mobile)) return Json.of("result", 2, "desc", "手机号可用");
		return Json.of("result", a.password.isEmpty() ? 3 : 4, "desc", "手机号已注册");
	}

	private Json sendSms(String phone) {
		if (!isPhone(phone)) return fail("手机号格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		StandInServer.log("SMS code for " + phone + ": " + code);
		return ok("验证码已发送");
	}

	private boolean codeOk(String phone, String code) {
		return phone != null && code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
	}

	private Json register(Req r) {
		String phone = r.enc("account"), code = r.enc("verifycode"), password = r.enc("password");
		if (!isPhone(phone)) return fail("手机号格式不正确");
		if (!codeOk(phone, code)) return fail("验证码错误");
		if (find(phone) != null) return fail("该手机号已注册");
		return userInfo(newAccount(phone, password, phone, "1"), "注册成功");
	}

	private Json guestRegister(Req r) {
		String password = r.enc("password");
		if (password == null || password.isEmpty()) return fail("密码不能为空");
		return userInfo(newAccount(null, password, "", "0"), "注册成功");
	}

	/** Account + md5 password, or phone + SMS code; after 3 wrong passwords a device must pass the slider (result 2). */
	private Json login(Req r) {
		String account = r.enc("account"), password = r.enc("password"), code = r.enc("verifycode"), sid = StandInServer.nz(r.ua.get("sid"));
		Account a = find(account);
		if (code != null && !code.isEmpty()) {
			if (!codeOk(account, code)) return fail("验证码错误");
			return a == null ? fail("账号不存在") : userInfo(a, "登录成功");
		}
		if (failures.getOrDefault(sid, 0) >= 3) return Json.of("result", 2, "desc", "请先完成验证");
		if (a == null || a.password.isEmpty() || !a.password.equalsIgnoreCase(StandInServer.nz(password))) {
			failures.merge(sid, 1, Integer::sum);
			return fail("账号或密码错误");
		}
		failures.remove(sid);
		return userInfo(a, "登录成功");
	}

	private Json idLogin(Req r) {
		String uid = r.enc("user_id");
		Account a = find(uid);
		if (a == null || !a.userid.equals(uid)) return fail("账号不存在");
		if (!Crypto.md5(uid).equalsIgnoreCase(StandInServer.nz(r.enc("password")))) return fail("登录校验失败");
		return userInfo(a, "登录成功");
	}

	private Json editPassword(Req r, Account me) {
		if (me == null) return notLoggedIn();
		String old = StandInServer.nz(r.enc("oldpassword")), neu = r.enc("newpassword");
		if (!me.password.isEmpty() && !me.password.equalsIgnoreCase(old)) return fail("原密码错误");
		if (neu == null || neu.isEmpty()) return fail("新密码不能为空");
		me.password = neu.toLowerCase();
		return ok("密码修改成功");
	}

	private Json forgotPassword(Req r) {
		String phone = r.enc("mobile"), password = r.enc("password");
		if (!codeOk(phone, r.enc("verifycode"))) return fail("验证码错误");
		Account a = find(phone);
		if (a == null || !phone.equals(a.mobile)) return fail("该手机号未绑定账号");
		if (password == null || password.isEmpty()) return fail("密码不能为空");
		a.password = password.toLowerCase();
		return ok("密码重置成功");
	}

	/** bindphone (mobile=) and the guest upgrade /user/bind (account=), both with password and SMS code. */
	private Json bindPhone(Req r, Account me, boolean guestUpgrade) {
		if (me == null) return notLoggedIn();
		String phone = r.enc(guestUpgrade ? "account" : "mobile"), password = r.enc("password");
		if (!isPhone(phone)) return fail("手机号格式不正确");
		if (!codeOk(phone, r.enc("verifycode"))) return fail("验证码错误");
		Account other = find(phone);
		if (other != null && other != me) return fail("该手机号已绑定其他账号");
		me.mobile = phone;
		if (password != null && !password.isEmpty()) me.password = password.toLowerCase();
		me.type = "1";
		return guestUpgrade ? userInfo(me, "绑定成功") : ok("绑定成功");
	}

	private Json phoneVerify(Req r, Account me) {
		String phone = r.enc("mobile");
		if (!codeOk(phone, r.enc("verifycode"))) return fail("验证码错误");
		if ("1".equals(r.raw("checkuser"))) { // the phone of an account: the signed-in one's, or any (password retrieval)
			Account owner = find(phone);
			if (owner == null || !phone.equals(owner.mobile) || me != null && owner != me) return fail("手机号未绑定该账号");
		}
		return ok("验证成功");
	}

	private Json rebind(Req r, Account me) {
		if (me == null) return notLoggedIn();
		String phone = r.enc("mobile");
		if (!isPhone(phone)) return fail("手机号格式不正确");
		if (!codeOk(phone, r.enc("verifycode"))) return fail("验证码错误");
		if (find(phone) != null) return fail("该手机号已绑定其他账号");
		me.mobile = phone;
		return ok("换绑成功");
	}

	/** verify "1" has a phone (reset by SMS), "2" has none, "0" unknown account. */
	private Json accountType(String account) {
		Account a = find(account);
		if (a == null) return Json.of("result", 1, "verify", "0", "desc", "账号不存在");
		return Json.of("result", 1, "verify", a.mobile.isEmpty() ? "2" : "1", "desc", "");
	}

	private Json bindIdCard(Req r, Account me, boolean replace) {
		if (me == null) return notLoggedIn();
		String name = r.raw("name"), id = r.enc("id_number");
		if (name.trim().isEmpty()) return fail("请输入真实姓名");
		if (!validIdNumber(id)) return fail("身份证号码不正确");
		if (!replace && !me.idNumber.isEmpty()) return fail("账号已实名认证");
		me.idName = name;
		me.idNumber = id.toUpperCase();
		return ok("认证成功");
	}

	private Json verifyOldIdCard(Req r, Account me) {
		if (me == null) return notLoggedIn();
		String id = StandInServer.nz(r.enc("id_number"));
		return me.idName.equals(r.raw("name")) && me.idNumber.equalsIgnoreCase(id) ? ok("验证成功") : fail("身份信息不一致");
	}

	private Json getIdCard(Account me) {
		if (me == null) return notLoggedIn();
		if (me.idNumber.isEmpty()) return fail("账号未实名认证");
		return Json.of("result", 1, "desc", "", "name", me.idName, "id_number", me.idNumber);
	}

	static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** 18 characters, a real birth date, and the ISO 7064 check digit. */
	static boolean validIdNumber(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]") || age(id) < 0) return false;
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** Age in whole years from the birth date in an ID number; 0 when there is none, -1 when it is not a date. */
	static int age(String id) {
		if (id == null || id.length() < 14) return 0;
		try {
			java.time.LocalDate birth = java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
			java.time.LocalDate now = java.time.LocalDate.now();
			return birth.isAfter(now) ? -1 : java.time.Period.between(birth, now).getYears();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- game reports, version, notice

	/** 1 = role created, 3 = role updated, 2 = kick (while a test asks for it). */
	private Json role(Req r, Account me) {
		if (me == null) return notLoggedIn();
		if (kick) return Json.of("result", 2, "desc", "您的账号已被强制下线");
		String roleId = StandInServer.nz(r.ua.get("role_id"));
		if (roleId.isEmpty()) return fail("角色ID为空");
		Integer prev = me.roles.put(roleId, level(r));
		return prev == null ? ok("角色创建成功") : Json.of("result", 3, "desc", "角色已更新");
	}

	/** A gift when the role's level went up since its last report. */
	private Json roleUp(Req r, Account me) {
		if (me == null) return Json.of("result", "0", "desc", "未登录");
		Integer prev = me.upLevels.put(StandInServer.nz(r.ua.get("role_id")), level(r));
		if (prev != null && level(r) > prev)
			return Json.of("result", "1", "title", "升级礼包", "content", "恭喜角色升到 " + level(r) + " 级");
		return Json.of("result", "0", "desc", "暂无礼包");
	}

	private static int level(Req r) {
		try {
			return Integer.parseInt(StandInServer.nz(r.ua.get("role_level")).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** type "1" normal, "2" update with data.forceupdate "1" optional / "2" forced; is_notice "1" while a notice is set. */
	private Json version() {
		Json j = Json.of("result", 1, "type", "none".equals(version) ? "1" : "2", "is_notice", noticeText.isEmpty() ? "0" : "1",
				"autonym", "0", "is_web", "1", "qq", "", "role_level", 0, "check_time", checkTime, "time_meter", timeMeter, "tg_verify", "0");
		if (!"none".equals(version))
			j.put("data", Json.of("title", "版本更新", "content", "发现新版本", "url", StandInServer.BASE + "/download/game.apk",
					"forceupdate", "force".equals(version) ? "2" : "1", "appver", "2.0.0"));
		return j;
	}

	/** The app the role prompt offers (its download is the served update package), while a test sets one. */
	private Json roleActivity(Account me) {
		if (me == null || promptName.isEmpty()) return Json.of("result", "0", "desc", "暂无活动", "isShow", "0");
		return Json.of("result", "1", "desc", "", "isShow", "1", "showTime", "60000", "appName", promptName, "apkPackName", promptPackage,
				"downloadUrl", StandInServer.BASE + "/download/game.apk", "title", "下载" + promptName + "领取现金",
				"icon", StandInServer.BASE + "/img/app.png", "content", "");
	}

	private Json dotStatus() {
		int news = noticeText.isEmpty() ? 0 : 1;
		return Json.of("result", 1, "num", news, "kefu_num", 0, "gift_num", 0, "gift_red", 0, "dot_show", news);
	}

	// ---------------------------------------------------------------- security question, slider

	/** The question asks for something the account holds: the last 4 digits of its phone, else its login name. */
	private Json question(Req r, Account me) {
		if (me == null) return Json.of("error", "1", "msg", "请先登录");
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		return Json.of("error", "0", "msg", "", "time", time, "sign", Crypto.md5(r.appId + time + r.appKey), "id", "1",
				"problems", me.mobile.isEmpty() ? "请输入您的游戏账号" : "请输入您绑定手机号的后四位", "answer", "",
				"status", questionLevels.isEmpty() && questionTimes.isEmpty() ? "0" : "1", "number", "0", "last_level", questionLevels,
				"in_time", questionTimes, "start_time", "");
	}

	private Json answer(Req r, Account me) {
		if (me == null) return Json.of("error", "1", "msg", "请先登录");
		String expected = me.mobile.isEmpty() ? me.loginName : me.mobile.substring(me.mobile.length() - 4);
		if (!expected.equals(r.raw("qan").trim())) return Json.of("error", "2", "msg", "答案错误");
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		return Json.of("error", "0", "msg", "验证通过", "time", time, "sign", Crypto.md5(r.appId + time + r.appKey));
	}

	/** The slider check: the sign proves the app key; passing it lifts the device's password-failure lock. */
	private Json verifyImage(Req r) {
		if (!Crypto.md5(r.appId + r.raw("timestamp") + r.appKey).equalsIgnoreCase(r.raw("sign"))) return fail("签名错误");
		failures.remove(StandInServer.nz(r.ua.get("sid")));
		return ok("验证成功");
	}

	// ---------------------------------------------------------------- red bag and wallet

	static final String[][] TASKS = { // type, task id, title, amount, role level needed (level tasks)
			{"invitation", "101", "输入邀请码领红包", "1.00", "0"},
			{"level", "201", "角色达到10级", "2.00", "10"},
			{"order", "301", "首次充值", "5.00", "0"}};

	private Json redBagInfo(Account me) {
		return Json.of("result", 1, "blance", money(me.balance), "title", "红包活动", "content", "完成任务领取现金红包",
				"image", StandInServer.BASE + "/img/redbag.png", "open_window", redBagWindow ? "1" : "0", "redbagtitle", "红包", "redbagcontent", "完成任务领取现金红包",
				"close_pay_show", closePayNum.isEmpty() ? "0" : "1", "close_pay_num", closePayNum.isEmpty() ? "0" : closePayNum, "isCanOpen", "1", "msg", "", "error", "");
	}

	/** state "1" can be claimed, "2" claimed, "3" still to do. */
	private Json taskList(Account me) {
		Json j = Json.of("result", 1, "invitation_rule", "输入好友的邀请码即可领取", "level_rule", "角色等级达标即可领取",
				"order_rule", "完成一笔充值即可领取", "count_down_time", "");
		for (String[] t : TASKS) {
			String state = me.claimed.contains(t[1]) ? "2" : reached(t, me) ? "1" : "3";
			j.put(t[0], Arrays.asList(Json.of("taskId", t[1], "title", t[2], "content", t[3] + "元", "state", state,
					"isInputCode", "invitation".equals(t[0]) ? "1" : "0", "code", "", "qrCode", "", "shareMsg", "")).toString());
		}
		return j;
	}

	private boolean reached(String[] task, Account me) {
		switch (task[0]) {
			case "level":
				for (int level : me.roles.values()) if (level >= Integer.parseInt(task[4])) return true;
				return false;
			case "order":
				for (Order o : orders.values()) if (o.userid.equals(me.userid) && isPaid(o)) return true;
				return false;
			default:
				return true;
		}
	}

	private Json receive(Req r, Account me) {
		if (me == null) return notLoggedIn();
		String actId = r.raw("act_id");
		if (!Crypto.md5(r.appId + actId + r.raw("timestamp") + r.appKey).equalsIgnoreCase(r.raw("sign"))) return fail("签名错误");
		for (String[] t : TASKS) {
			if (!t[1].equals(actId)) continue;
			if (me.claimed.contains(actId)) return fail("红包已领取");
			if (!reached(t, me)) return fail("任务未完成");
			if ("invitation".equals(t[0]) && r.raw("code").trim().isEmpty()) return fail("请输入邀请码");
			me.claimed.add(actId);
			me.balance += Double.parseDouble(t[3]);
			me.records.add(record(t[2], t[3], "1"));
			return Json.of("result", 1, "desc", "领取成功", "amount", t[3], "balance", money(me.balance));
		}
		return fail("活动不存在");
	}

	static final String[] CASH_AMOUNTS = {"1", "5", "10"};

	private Json wallet(Account me) {
		List<Json> amounts = new ArrayList<>();
		for (int i = 0; i < CASH_AMOUNTS.length; i++) amounts.add(Json.of("amount_id", String.valueOf(i + 1), "amount", CASH_AMOUNTS[i]));
		return Json.of("result", 1, "isBandWx", me.wxOpenId.isEmpty() ? "0" : "1", "nickname", me.loginName,
				"balance", money(me.balance), "data", amounts.toString());
	}

	/** Withdraw: sign md5(appid+amountId+amount+timestamp+appKey), a bound WeChat and enough balance. */
	private Json cash(Req r, Account me) {
		if (me == null) return notLoggedIn();
		String amountId = r.raw("amountId"), amount = r.raw("amount");
		if (!Crypto.md5(r.appId + amountId + amount + r.raw("timestamp") + r.appKey).equalsIgnoreCase(r.raw("sign"))) return fail("签名错误");
		int i;
		try {
			i = Integer.parseInt(amountId) - 1;
		} catch (NumberFormatException e) {
			i = -1;
		}
		if (i < 0 || i >= CASH_AMOUNTS.length || !CASH_AMOUNTS[i].equals(amount)) return fail("提现档位不存在");
		if (me.wxOpenId.isEmpty()) return fail("请先绑定微信");
		double value = Double.parseDouble(amount);
		if (me.balance < value) return fail("余额不足");
		me.balance -= value;
		me.records.add(record("提现", money(value), "0"));
		return Json.of("result", 1, "desc", "提现申请已提交", "balance", money(me.balance));
	}

	private Json bindWechat(Req r, Account me) {
		if (me == null) return notLoggedIn();
		String openId = r.raw("openId");
		if (!Crypto.md5(r.appId + openId + r.raw("timestamp") + r.appKey).equalsIgnoreCase(r.raw("sign"))) return fail("签名错误");
		if (openId.isEmpty()) return fail("微信信息不完整");
		me.wxOpenId = openId;
		return ok("绑定成功");
	}

	private Json record(String title, String amount, String state) {
		return Json.of("title", title, "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()),
				"amount", amount, "state", state);
	}

	static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	// ---------------------------------------------------------------- orders (see Pay)

	Order newOrder(Account me, String cpOrderId, String amount) {
		Order o = new Order();
		o.id = "SO" + (++seq);
		o.cpOrderId = StandInServer.nz(cpOrderId);
		o.userid = me == null ? "" : me.userid;
		o.amount = StandInServer.nz(amount);
		orders.put(o.id, o);
		lastOrder = o.id;
		return o;
	}

	boolean isPaid(Order o) {
		return paidIds.contains(o.id) || !o.cpOrderId.isEmpty() && paidIds.contains(o.cpOrderId);
	}

	// ---------------------------------------------------------------- WeChat (sns/oauth2/access_token, sns/userinfo)

	private Reply wechat(Req r) {
		if (r.path.equals("/sns/oauth2/access_token")) {
			String code = r.raw("code");
			if (code.isEmpty() || r.raw("appid").isEmpty()) return Reply.json(Json.of("errcode", 40029, "errmsg", "invalid code"));
			// Any non-empty code is accepted, and the openid is taken from an md5 of appid plus
			// code, so the same code always gives the same openid; WeChat's endpoint also checks
			// the app secret and accepts each code only once.
			String openId = "o" + Crypto.md5(r.raw("appid") + code).substring(0, 20);
			return Reply.json(Json.of("access_token", "AT" + Crypto.md5(openId), "expires_in", 7200,
					"refresh_token", "RT" + Crypto.md5(openId + "r"), "openid", openId, "scope", "snsapi_userinfo"));
		}
		if (r.path.equals("/sns/userinfo")) {
			String openId = r.raw("openid");
			// The token is checked only against an md5 of the openid, so it never expires; WeChat
			// rejects it once expires_in seconds have passed.
			if (!r.raw("access_token").equals("AT" + Crypto.md5(openId))) return Reply.json(Json.of("errcode", 40001, "errmsg", "invalid access_token"));
			// The reply has no province, city, country or privilege fields, although WeChat's
			// userinfo reply carries them.
			return Reply.json(Json.of("openid", openId, "nickname", "wx_" + openId.substring(1, 7), "sex", 0,
					"headimgurl", StandInServer.BASE + "/img/" + openId + ".png", "unionid", "u" + openId.substring(1)));
		}
		// Every other path gets 404 here, including /sns/oauth2/refresh_token, which WeChat
		// serves.
		return Reply.text(404, "text/plain", "no such path");
	}

	// ---------------------------------------------------------------- pages a WebView only shows

	private Reply page(Req r) {
		if (r.path.matches("/img/\\w+\\.png")) return Reply.png(r.path);
		if (r.path.equals("/download/game.apk")) return Reply.bytes("application/vnd.android.package-archive", new byte[] {'P', 'K', 5, 6,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}); // the update package (an empty zip)
		if (r.path.startsWith("/download/")) return Reply.text(404, "text/plain", "no such file");
		switch (r.path) {
			case "/notice.php": return Reply.html("公告", "<div>" + (noticeText.isEmpty() ? "暂无公告" : noticeText) + "</div>");
			case "/agreement.php": return Reply.html("用户协议", "<p>用户服务协议与隐私政策。</p>");
			case "/feedback.php": return "GET".equals(r.method) ? Reply.html("客服中心", "<p>问题反馈</p>") : null;
			case "/news.php": return "list".equals(r.raw("act")) || "info".equals(r.raw("act")) ? Reply.html("消息", "<p>" + noticeText + "</p>") : null;
			case "/api/gift_list.php": return Reply.html("礼包中心", "<p>暂无礼包</p>");
			case "/api/my_gift.php": return Reply.html("我的礼包", "<p>暂无礼包</p>");
			case "/pay_list.php": return Reply.html("充值记录", Pay.orderRows(this, r));
			case "/nnb_rechagre_list.php": return Reply.html("牛币充值", "<p>牛币兑换比例 1:10</p>");
			case "/validate.php": return Reply.html("安全验证", "<p>验证</p>");
			case "/nnb_merchant.php":
				return Reply.html("支付结果", "<p>订单 " + html(r.raw("orderid")) + ("1".equals(r.raw("result")) ? " 支付成功" : " 支付失败 " + html(r.raw("errormsg"))) + "</p>");
			case "/pay.php":
			case "/niu_pay.php":
				return Pay.cashier(r);
			case "/h5/game.html":
				return Reply.html("H5 游戏", "<button onclick=\"nngame_obj.sdkLogin()\">登录</button>"
						+ "<button onclick=\"nngame_obj.sdkPay('1', 'g1', 600, 1, 'r1')\">充值</button>");
			default: return null;
		}
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- helpers

	static Json ok(String desc) {
		return Json.of("result", 1, "desc", desc);
	}

	static Json fail(String desc) {
		return Json.of("result", 0, "desc", desc);
	}

	private static Json notLoggedIn() {
		return fail("登录已失效，请重新登录");
	}

	/** Params of a request for /__test/last: raw values, AES values decrypted, header blob as "ua.". */
	private static String describe(Req r) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			String plain = r.appKey == null ? null : Crypto.decrypt(e.getValue(), r.appKey);
			sb.append(e.getKey()).append('=').append(plain != null && isText(plain) ? plain : e.getValue()).append('\n');
		}
		for (Map.Entry<String, String> e : r.ua.entrySet()) sb.append("ua.").append(e.getKey()).append('=').append(e.getValue()).append('\n');
		return sb.toString();
	}

	private static boolean isText(String s) {
		for (char c : s.toCharArray()) if (c < 0x20 && c != '\n' && c != '\t' || c == '\uFFFD') return false;
		return true;
	}

	private Reply control(Req r) {
		String ok = "ok";
		switch (r.path) {
			case "/__test/ping": return Reply.text(200, "text/plain", "standin " + StandInServer.PID);
			case "/__test/reset":
				accounts.clear(); smsCodes.clear(); failures.clear(); orders.clear(); paidIds.clear(); hits.clear(); last.clear();
				version = "none"; noticeText = ""; kick = false; lastOrder = "";
				promptName = promptPackage = closePayNum = questionLevels = questionTimes = ""; redBagWindow = false; checkTime = timeMeter = 0;
				break;
			case "/__test/sms": ok = StandInServer.nz(smsCodes.get(r.raw("phone"))); break;
			case "/__test/user":
				ok = newAccount(r.raw("account"), Crypto.md5(r.raw("password")), r.raw("phone"), "1").userid;
				break;
			case "/__test/paid": paidIds.add(r.raw("order")); break;
			case "/__test/lastorder": ok = lastOrder; break;
			case "/__test/version": version = r.raw("type"); break;
			case "/__test/notice": noticeText = "1".equals(r.raw("on")) ? (r.raw("text").isEmpty() ? "游戏公告" : r.raw("text")) : ""; break;
			case "/__test/kick": kick = "1".equals(r.raw("on")); break;
			case "/__test/prompt":
				promptName = r.raw("name");
				promptPackage = r.raw("package");
				break;
			case "/__test/redbag":
				redBagWindow = "1".equals(r.raw("window"));
				closePayNum = r.raw("closepay");
				break;
			case "/__test/question":
				questionLevels = r.raw("levels");
				questionTimes = r.raw("times");
				break;
			case "/__test/checktime":
				checkTime = Integer.parseInt(r.raw("seconds"));
				timeMeter = Integer.parseInt(r.raw("meter"));
				break;
			case "/__test/hits": ok = String.valueOf(hits.getOrDefault(r.raw("path"), 0)); break;
			case "/__test/last": ok = StandInServer.nz(last.get(r.raw("path"))); break;
			default: return Reply.text(404, "text/plain", "no such control path");
		}
		return Reply.text(200, "text/plain", ok);
	}
}
