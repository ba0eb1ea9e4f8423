package com.weltatra.android.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.sdk.demo.constant.DemoAppInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * The SDK's wire format end to end: params encrypted with the app key go out through PostRequest /
 * ApiManager (header blob, "a" param) to the stand-in backend, and its replies come back through
 * JsonConverter into the model classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRoundTripTest {

	private static JSONObject send(String url, ArrayList<NameValuePair> params) {
		AtomicReference<JSONObject> reply = new AtomicReference<>();
		new PostRequest(url, params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
			@Override
			public void onSuccess(JSONObject response) {
				reply.set(response);
			}

			@Override
			public void onFailure() {
				reply.set(new JSONObject());
			}
		});
		StandIn.waitFor(() -> reply.get() != null, 10000);
		return reply.get();
	}

	private static ArrayList<NameValuePair> params(String... kv) {
		ArrayList<NameValuePair> list = new ArrayList<>();
		for (int i = 0; i < kv.length; i += 2) list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return list;
	}

	@Test
	public void encryptedParamsReachTheServerAndRepliesParseAsSuccess() {
		StandIn.start();
		ActivityHelper.init(RuntimeEnvironment.getApplication());
		WeltatraGame.getInstance().loadChannelParams(RuntimeEnvironment.getApplication());
		// what WeltatraGame.init takes from the game's WeltatraGameInfo
		UserSession.getInstance().setAppId(DemoAppInfo.APP_ID);
		UserSession.getInstance().setUserId(DemoAppInfo.APP_KEY);
		String phone = "13800138000";

		JSONObject sent = send(ApiUrls.getInstance().getPhoneCodeUrl(), params("mobile", StringCodec.encryptWithDeviceKey(phone)));
		assertTrue(sent.toString(), new BaseResponse(sent).isSuccess());
		String code = StandIn.smsCode(phone); // issued only for the phone the server decrypted
		assertFalse(code.isEmpty());

		JSONObject registered = send(ApiUrls.getInstance().getRegisterUrl(), params(
				"account", StringCodec.encryptWithDeviceKey(phone),
				"verifycode", StringCodec.encryptWithDeviceKey(code),
				"password", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex("secret12"))));
		UserInfo user = new UserInfo(registered);
		assertTrue(registered.toString(), user.isSuccess());
		assertEquals("1", user.getStatus());
		assertEquals(phone, user.getMobile());
		assertFalse(user.getUserId().isEmpty());
	}
}
