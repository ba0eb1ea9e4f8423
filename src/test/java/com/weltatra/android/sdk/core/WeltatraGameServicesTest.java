/*
 * Checks the HTTP wire format and several service helpers. An interceptor on a freshly built
 * RetrofitManager records every request as "METHOD path header". StandIn keeps the bodies as its
 * server side decodes them. find and field pick these records apart. The stats, download-cache and
 * channel test works through the SDK's static calls. The WeChat tests create WXEntryActivity with
 * a hand-built response intent, then follow the code-to-token-to-bind requests on StandIn.
 */
package com.weltatra.android.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.StatEvent;
import com.weltatra.android.sdk.dialog.WithdrawDialog;
import com.weltatra.android.sdk.event.EquipmentReporter;
import com.weltatra.android.sdk.event.RetrofitManager;
import com.weltatra.android.sdk.helper.Md5Util;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.wechat.WeChatManager;
import com.weltatra.android.sdk.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandIn;

/** Jobs 14-16 (stats, download cache and channel, WeChat) and the wire rules; job 13 (role prompt, APK download) is in dialog.GiftDownloadTest. */
@RunWith(RobolectricTestRunner.class)
public class WeltatraGameServicesTest extends CoreTestBase {

	@Test
	public void wire_postAndGetVerbs_signedHeader_encryptedParams() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<>();
		// Nulling the singleton makes getInstance() build a new manager, so the interceptor set on
		// it sees every request the following login makes.
		RetrofitManager.instance = null;
		RetrofitManager.getInstance().interceptor = chain -> {
			// Each record is "METHOD encodedPath User-Agent1". find matches the path between
			// spaces, and the header is taken from after the last space.
			seen.add(chain.request().method() + " " + chain.request().url().encodedPath() + " " + chain.request().header("User-Agent1"));
			return chain.proceed(chain.request());
		};
		String uid = loginSaved("corewire");
		game().reportAction(7);
		waitFor(() -> StandIn.hits("/statistical") > 0);
		String version = find(seen, "/version.php"), idlogin = find(seen, "/user/idlogin");
		assertTrue(version, version.startsWith("POST "));
		assertTrue(find(seen, "/statistical").startsWith("GET "));

		// The +2 skips the space and one more character before the Base64 text. The decoded header
		// is an &-joined key=value string that field() reads.
		String header = new String(Base64.decode(idlogin.substring(idlogin.lastIndexOf(' ') + 2), Base64.DEFAULT));
		String ts = field(header, "timestamp");
		assertEquals("6.0.0.1", field(header, "sdk_ver"));
		assertEquals("1001", field(header, "app_id"));
		// sha1safety must equal md5 of app_id, the header's SHA1 field, the timestamp and the app
		// key, joined in that order.
		assertEquals(Md5Util.md5("1001" + field(header, "SHA1") + ts + "weltatrademokey1"), field(header, "sha1safety"));
		assertTrue(StandIn.last("/user/idlogin").contains("user_id=" + uid + "\n"));   // AES with the app key, as the server reads it
		String stat = StandIn.last("/statistical");
		// The stats body is JSON with "node":7. It must not be a reflective dump of a JSONObject,
		// which would show its nameValuePairs field.
		assertTrue(stat, stat.contains("\"node\":7") && !stat.contains("nameValuePairs"));
	}

	@Test
	public void stats_downloadCache_channelName() throws Exception {
		initOk();
		EquipmentReporter.getInstance().reportEquipment(StatEvent.OPEN_LOGIN);
		waitFor(() -> StandIn.last("/buriedPoint").contains("OpenLogin"));

		// A file in the niuniuapk external directory stands for an earlier download, and
		// clearDownloadCache() must delete it.
		File cached = new File(activity.getExternalFilesDir("niuniuapk"), "old.apk");
		assertTrue(cached.createNewFile());
		WeltatraGame.clearDownloadCache();
		assertFalse(cached.exists());
		// Here getChannelName gives back the "66173" passed in.
		assertEquals("66173", WeltatraGame.getChannelName(activity, "66173"));
	}

	@Test
	public void weChatLogin_throughWXEntryActivity_bindsTheAccount_andShare() throws Exception {
		loginSaved("corewx");
		WeChatManager.getInstance().shareToWeChat("hello");   // no WeChat app here: nothing is sent, nothing breaks
		// The withdraw dialog is opened before the WeChat callback so that its bind label can be
		// checked for the WeChat nick after binding.
		WithdrawDialog withdraw = new WithdrawDialog(activity, balance -> { });
		withdraw.show();
		idle();

		// Logging is switched on so that WXEntryActivity writes the token reply, which the masking
		// checks below read.
		game().setShowLog(true);
		// create() runs onCreate with a successful response (errCode 0, code wxcode1). This starts
		// the code-for-token request and then /api/bind_wx.php with the openId.
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(0, "wxcode1")).create();

		waitFor(() -> StandIn.hits("/api/bind_wx.php") == 1);
		assertTrue(StandIn.last("/sns/oauth2/access_token").contains("code=wxcode1"));
		assertTrue(StandIn.last("/api/bind_wx.php").contains("openId=o"));
		String nick = ((TextView) withdraw.findViewById(ActivityHelper.getIdResId("niuviewid_txv_bind_wechat"))).getText().toString();
		assertTrue(nick, nick.startsWith("wx_"));
		StringBuilder log = new StringBuilder();   // the token reply is logged without the tokens
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WXEntryActivity.TAG)) log.append(item.msg);
		assertTrue(log.toString(), log.toString().contains("\"access_token\":\"***\""));
		assertFalse(log.toString(), log.toString().contains("\"access_token\":\"AT"));
	}

	@Test
	public void weChatLogin_cancelled_asksForNoToken_andSaysSo() throws Exception {
		loginSaved("corewx2");
		// In the WeChat open SDK, errCode -2 is a user cancel. It must give the cancel toast and
		// no token request.
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(-2, null)).create();
		idle();
		assertEquals("发送取消", ShadowToast.getTextOfLatestToast());
		assertEquals(0, StandIn.hits("/sns/oauth2/access_token"));
	}

	/** The intent WeChat sends back to WXEntryActivity after a login request, with its answer. */
	private Intent fromWeChat(int errCode, String code) {
		// Builds the SendAuth.Resp that WeChat would return, with the given error code and login
		// code and with state set to PKG.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		resp.state = PKG;
		Bundle b = new Bundle();
		// toBundle writes the response fields into the bundle, which is copied into the intent
		// extras beside the envelope keys the WeChat open SDK reads from an incoming intent.
		resp.toBundle(b);
		String content = "weixin://sendresp?appid=wxdemoappid0001";
		int sdk = 0x27000D00;
		return new Intent(activity, WXEntryActivity.class).putExtras(b)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", sdk)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
	}

	/**
	 * The path is matched with a space on each side, so one path cannot match inside a longer one.
	 * When no request matches, the AssertionError lists every record seen.
	 */
	private static String find(List<String> seen, String path) {
		for (String s : seen) if (s.contains(" " + path + " ")) return s;
		throw new AssertionError("no request to " + path + " in " + seen);
	}

	private static String field(String query, String key) {
		// The first "key=" entry wins. A value that itself contains & would be cut at that
		// character.
		for (String kv : query.split("&")) if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
		throw new AssertionError("no " + key + " in " + query);
	}
}
