package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in server's side of the SDK's param cipher (AES/CBC/NoPadding, zero padding, fixed IV) and md5. */
final class Crypto {
	private static final byte[] IV = "1236547887654123".getBytes(StandardCharsets.UTF_8);

	/** URL-encoded Base64 of the AES text, as StringCodec.encodeUrlWithKey makes it; trailing NULs dropped. */
	static String decrypt(String v, String key) {
		try {
			if (v.indexOf('%') >= 0) v = StandInServer.urlDecode(v); // a form field is URL-encoded twice
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
			byte[] in = Base64.getMimeDecoder().decode(v.replace(' ', '+'));
			if (in.length == 0 || in.length % 16 != 0) return null;
			byte[] out = c.doFinal(in);
			int n = out.length;
			while (n > 0 && out[n - 1] == 0) n--;
			return new String(out, 0, n, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
