/*
 * Checks helper codecs through round trips and ordering, each test standing alone with no server
 * or login. AES encoding must invert, the RC4 default key must survive a custom-key call, signing
 * must not depend on input order, and InitInfo must survive its own toJson.
 */
package com.weltatra.android.sdk.helper;

import static org.junit.Assert.assertEquals;

import com.weltatra.android.sdk.model.InitInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Helper code that no SDK job reaches today: the AES and RC4 codecs, the param signature and the version reply's JSON. */
@RunWith(RobolectricTestRunner.class)
public class HelperCodecsTest {

	@Test
	public void aes_givesBackWhatWentIn() {
		String key = "0123456789abcdef";
		// The 8 is passed to encodeUrlWithKey as given; the only requirement is that decoding with
		// the same 16-character key inverts encoding.
		assertEquals("13800000000", StringCodec.decodeUrlWithKey(StringCodec.encodeUrlWithKey("13800000000", key, 8), key));
	}

	@Test
	public void rc4_defaultKeyAfterACustomOne() {
		String withDefault = StringCodec.encryptHexDefaultKey("abc");
		// The call with another key in between must leave the default-key output unchanged, so key
		// state set there does not carry over.
		StringCodec.encryptHexWithKey("abc", "other");
		assertEquals(withDefault, StringCodec.encryptHexDefaultKey("abc"));
	}

	@Test
	public void sign_ordersNamesThatArePrefixesOfEachOther() {
		NameValuePair id = new BasicNameValuePair("id", "1"), id2 = new BasicNameValuePair("id2", "2");
		// id is a prefix of id2, so the signature must come out the same whichever of the two
		// names comes first in the list.
		assertEquals(SignatureHelper.getInstance().sign(new ArrayList<>(Arrays.asList(id, id2))),
				SignatureHelper.getInstance().sign(new ArrayList<>(Arrays.asList(id2, id))));
	}

	@Test
	public void updateReply_survivesToJsonAndBack() throws Exception {
		InitInfo info = new InitInfo(new JSONObject("{\"result\":1,\"type\":\"2\",\"data\":{\"url\":\"http://x/a.apk\",\"title\":\"v2\"}}"));
		// The second InitInfo is built only from the first one's toJson output, so url and title
		// must be written back under the keys the constructor reads.
		InitInfo again = new InitInfo(new JSONObject(info.toJson().toString()));
		assertEquals("http://x/a.apk", again.data.getUrl());
		assertEquals("v2", again.data.getTitle());
	}
}
