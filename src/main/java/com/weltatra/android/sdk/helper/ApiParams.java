/*
 * Assembles the query strings the SDK sends to its servers. It draws on device identifiers, build
 * properties, locale, network state and the current UserSession. buildSignedInfoQuery is the main
 * builder: it reads one timestamp, gathers the identifier helpers (getSid, getDeviceIdentifier,
 * getOrCreateUuid, getWifiBssid, getCachedUa) and appends two MD5 digests. It then passes the
 * whole string through ParamCodec.encodeDefault and keeps it in lastUrl. buildAuthQuery is a
 * shorter encoded form sent as the "data" value of ad requests, and buildLoginQuery returns an
 * unencoded fragment starting with "&". Persistent identifiers are read from and written to
 * hex-encoded files in the files directory, and only once AgreementHelper reports agreement;
 * otherwise those helpers return empty strings.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiParams {
	/**
	 * Static and shared by all callers; every buildSignedInfoQuery call overwrites it with its
	 * encoded result, so it holds only the most recent query.
	 */
	public static String lastUrl;

	/**
	 * Concatenates raw values without URL encoding, then hands the whole string to
	 * ParamCodec.encodeDefault. The encoded result is what buildAdParams and AppUtils.requestAd
	 * send as the "data" parameter.
	 */
	public static String buildAuthQuery() {
		String str = "appid="
				+ UserSession.getInstance().getStatus()
				+ "&sid="
				+ getSid()
				+ "&mac="
				+ DeviceIds.getMacAddress()
				+ "&imei="
				+ DeviceIds.getImei()
				+ "&androidid="
				+ DeviceIds.getAndroidId()
				+ "&mtype="
				+ Build.MANUFACTURER
				+ "&os="
				+ Build.VERSION.RELEASE
				+ "&appver="
				+ ActivityHelper.getCurrentVersionName()
				+ "&lan="
				+ Locale.getDefault().getLanguage()
				+ "&crc=" + "1234";
		String result = ParamCodec.encodeDefault(str);
		return result;
	}

	/**
	 * Maps the screen size class to a device type code: "2" for large or extra-large screens, "1"
	 * for everything else.
	 */
	public static String getDeviceType(Context context) {
		if (isTablet(context)) {
			return "2";
		} else {
			return "1";
		}
	}

	public static ArrayList<NameValuePair> buildTypeParams(String data) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", data));
		return params;
	}

	public static ArrayList<NameValuePair> buildAdParams(String adCode,
			int width, int height) {
		// Width and height are sent as decimal strings, e.g. 320 and 50 become "320" and "50".
		// "data" carries the encoded buildAuthQuery string.
		ArrayList<NameValuePair> ps = new ArrayList<NameValuePair>();
		ps.add(new BasicNameValuePair("v", "3"));
		ps.add(new BasicNameValuePair("ad", adCode));
		ps.add(new BasicNameValuePair("width", width + ""));
		ps.add(new BasicNameValuePair("height", height + ""));
		ps.add(new BasicNameValuePair("data", buildAuthQuery()));
		ps.add(new BasicNameValuePair("f", "1"));
		return ps;
	}

	public static boolean isTablet(Context context) {
		// Masking screenLayout keeps only the size bits. The size constants ascend (small, normal,
		// large, xlarge), so ">= LARGE" accepts both large and xlarge.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * @return 设备id
	 */
	public static String getSid() {
		final DeviceUuidFactory deviceFactory = new DeviceUuidFactory(
				ActivityHelper.getGlobalApplicationContext());
		String sid = deviceFactory.getUuid().toString();

		// Falls back to getDeviceIdentifier when the UUID string from DeviceUuidFactory is null or
		// empty; otherwise the factory's UUID is returned as a string.
		if (CommonUtils.isNull(sid) || CommonUtils.isEmpty(sid)) {
			return getDeviceIdentifier();
		}
		return deviceFactory.getUuid().toString();
	}

	public static String getDeviceIdentifier() {
		// Tries sources in order and stops at the first non-empty one: the file-backed UUID from
		// getOrCreateUuid, then buildBuildFingerprint, then the system serial. Without agreement
		// it returns "" and consults none of them.
		String deviceid = "";

		if (AgreementHelper.getInstance().isAgreed()) {

			String localUUid = "";
			if (CommonUtils.isEmpty(localUUid)) {
				deviceid = getOrCreateUuid();
			}
			if (CommonUtils.isEmpty(deviceid)) {
				deviceid = buildBuildFingerprint();
			}
			if (CommonUtils.isEmpty(deviceid)) {
				deviceid = getSerialNumber();
			}
		}

		return deviceid;
	}

	/**
	 * 根据Build字段长度生成固定格式的设备标识
	 */
	public static String buildBuildFingerprint() {
		// The prefix "35" is followed by one digit per Build field, each being that field's length
		// modulo 10, so the result is always 15 characters. For example, a BRAND of "google" (6
		// letters) contributes 6 and a 12-letter MODEL contributes 2. Devices whose fields have
		// the same length pattern produce the same string.
		return "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
				+ Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
				+ Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
				+ Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
				+ Build.TAGS.length() % 10 + Build.TYPE.length() % 10
				+ Build.USER.length() % 10;
	}

	public static String getCachedUa() {
		// Returns the BSSID that getWifiBssid cached in weltatra_ua_file_ul, decoded from hex; it
		// is sent as "lbssid" next to the live "bssid". Returns "" without agreement or when the
		// file decodes to an empty string.
		String strUa = "";
		if (AgreementHelper.getInstance().isAgreed()) {
			strUa = StringCodec.decryptHex(FileUtils
					.readFileToString(FileUtils.getFilesDirPath()
							.concat("weltatra_ua_file_ul")));
			if (CommonUtils.isNotEmpty(strUa)) {
				return strUa;
			} else if (CommonUtils.isNotEmpty(strUa)) {
			}
		}
		return "";
	}

	public static String getOrientation() {
		// Returns "l" when the configured orientation is 0 (the value of
		// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) or SENSOR_LANDSCAPE. Every other value yields
		// "p".
		return WeltatraGame.getInstance().getScreen_orientation() == 0
				|| ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == WeltatraGame
						.getInstance().getScreen_orientation() ? "l" : "p";
	}

	public static String getBootTimeString() {

		// Wall-clock time minus time since boot gives the boot instant. For example, if the device
		// has been up for 3,600,000 ms, the result is the current time one hour earlier. The
		// formatted string is MD5-hashed into "sd".
		long uptime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		Date d = new Date(uptime);
		// Uses the default locale and time zone, so the same boot instant formats differently
		// across zones.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		return sd.format(d);
	}

	public static String getSerialNumber() {
		String serial = null;
		try {
			// android.os.SystemProperties is a hidden platform class, so it is reached by
			// reflection. invoke passes the Class object as the receiver, which is ignored because
			// get is static. Any failure leaves serial null, and null is returned.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {

		}
		return serial;
	}

	public static String getUnixTimeSeconds() {
		// Integer division truncates the milliseconds, e.g. 12,345,678 ms gives "12345".
		return "" + System.currentTimeMillis() / 1000;
	}

	// 用于参数准备
	public static String getOrCreateUuid() {

		// Reads the UUID stored hex-encoded in weltatra_ua_uuid_file_ul. When the contents are
		// empty, it generates a random UUID, writes it back encoded and returns it, so later calls
		// return the same value while the file persists.
		String idStr = "";
		if (AgreementHelper.getInstance().isAgreed()) {

			idStr = StringCodec.decryptHex(FileUtils
					.readFileToString(FileUtils.getFilesDirPath()
							.concat("weltatra_ua_uuid_file_ul")));
			UUID uuid;
			try {
				if (CommonUtils.isEmpty(idStr)) {
					uuid = UUID.randomUUID();
					String newId = uuid.toString(); // 生成uuid并存入磁盘

					// The new id is adopted only after the write returns; if writing throws, idStr
					// stays empty and the method returns "".
					FileUtils.writeStringToFile(
							StringCodec.encryptToHex(newId),
							FileUtils.getFilesDirPath(),
							"weltatra_ua_uuid_file_ul");
					idStr = newId;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (CommonUtils.isNotEmpty(idStr)) {
				return idStr;
			} else if (CommonUtils.isNotEmpty(idStr)) {
			}
		}
		return "";
	}

	public static String getCommonParams() {
		return buildSignedInfoQuery();
	}

	public static String buildSignedInfoQuery() {
		// The network is read once per call. A null active network gives an empty "net" value,
		// Wi-Fi gives "1" and any other type gives "2".
		ConnectivityManager cnnectionmanager = (ConnectivityManager) ActivityHelper
				.getGlobalApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cnnectionmanager.getActiveNetworkInfo();

		// One timestamp is read up front and reused for the timestamp parameter and both digests,
		// so the values sent agree with each other.
		String timestamp = getUnixTimeSeconds();
		String mac = DeviceIds.getMacAddress();
		// Session fields (channel, account, names, tokens, role and server data) pass through
		// encodeValue, while device and build values are inserted raw. The NNGAME_MIIT_MDID
		// preference is inserted as a ready-made "key=value&..." fragment, defaulting to empty
		// oaid, vaid and aaid keys. sha1safety is the MD5 of status, certificate SHA-1, timestamp
		// and user id. safety is the MD5 of status, channel, MAC, sid, timestamp and user id. In
		// both, the parts are concatenated without separators.
		String result = "sid=" + getSid() + "&" + "sid2="
				+ getDeviceIdentifier() + "&"
				+ PrefsHelper.getInstance().getString("NNGAME_MIIT_MDID", "oaid=&vaid=&aaid=") + "&" + "localsid="
				+ DeviceUuidFactory.readUuidFile() + "&" + "dt="
				+ "50" + "&" + "mtype=" + Build.MANUFACTURER
				+ "&" + "lang=" + AppUtils.getLocaleTag() + "&" + "net="
				+ (networkInfo != null ? ("wifi".equalsIgnoreCase(networkInfo
						.getTypeName()) ? "1" : "2") : "") + "&" + "mac="
				+ mac + "&" + "imei=" + DeviceIds.getImei() + "&"
				+ "androidid=" + DeviceIds.getAndroidId() + "&" + "osver="
				+ Build.VERSION.RELEASE + "&" + "os_ver="
				+ Build.VERSION.RELEASE + "&" + "sdk_ver="
				+ "6.0.0.1" + "&" + "adtid=&"
				+ "token=&" + "openid=&" + "device_model=" + Build.MODEL + "&"
				+ "device_type="
				+ getDeviceType(ActivityHelper.getGlobalApplicationContext())
				+ "&" + "app_id=" + UserSession.getInstance().getStatus()
				+ "&" + "pt=11" + "&" + "channel="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getChannel()) ? "" : encodeValue(UserSession.getInstance()
						.getChannel())) + "&" + "ver="
				+ ActivityHelper.getCurrentVersionName() + "&" + "uno=&"
				+ "user_id="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getCurrentAccount()) ? "" : encodeValue(UserSession.getInstance()
						.getCurrentAccount()))
				+ "&"
				+ "loginkey="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getCurrentUserLoginKey()) ? ""
						: encodeValue(UserSession.getInstance().getCurrentUserLoginKey()))
				+ "&"
				+ "nickname="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getCurrentUserName()) ? "" : encodeValue(UserSession
						.getInstance().getCurrentUserName()))
				+ "&"
				+ "login_name="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getCurrentUserLoginName()) ? "" : encodeValue(UserSession.getInstance()
						.getCurrentUserLoginName()))
				+ "&"
				+ "mobile="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getCurrentUserMobile()) ? "" : encodeValue(UserSession.getInstance()
						.getCurrentUserMobile()))
				+ "&"
				+ "mode="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getCurrentUserLoginType()) ? "" : encodeValue(UserSession
						.getInstance().getCurrentUserLoginType()))
				+ "&"
				+ "isbbsbind=&"
				+ "usertoken="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getCurrentUserToken()) ? "" : encodeValue(UserSession.getInstance()
						.getCurrentUserToken())) + "&" + "sd="
				+ Md5Util.md5(getBootTimeString()) + "&" +
				"sq=" + getOrCreateUuid() + "&" + // UUID生成
				"udid=" + UdidHelper.getUdid(ActivityHelper.getGlobalApplicationContext()) + "&" + "bssid="
				+ getWifiBssid() + // 每次都从wifiManager取
				"&" + "lbssid=" + getCachedUa() + "&" + // 本地缓存的bssid
				"role_id="
				+ (CommonUtils.isNull(UserSession.getInstance().getRoleId()) ? ""
						: encodeValue(UserSession.getInstance().getRoleId())) + "&"
				+ "role_name="
				+ (CommonUtils.isNull(UserSession.getInstance().getRoleName()) ? ""
						: encodeValue(UserSession.getInstance().getRoleName())) + "&"
				+ "role_level="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getRoleLevel()) ? "" : encodeValue(UserSession.getInstance()
						.getRoleLevel())) + "&"
				+ "area_server_id="
				+ (CommonUtils.isNull(UserSession.getInstance().getServerId()) ? ""
						: encodeValue(UserSession.getInstance().getServerId())) + "&"
				+ "area_server_name="
				+ (CommonUtils.isNull(UserSession.getInstance().getServerName()) ? ""
						: encodeValue(UserSession.getInstance().getServerName())) + "&"

				+ "company=" + UserSession.getInstance().getAccountType() + "&"
				+ "system="
				+ "Android"
				+ "&"
				+ "isemulator="
				+ ActivityHelper.isEmulator()
				+ "&"
				+ "orientation="
				+ getOrientation()
				+ "&"
				+ "timestamp="
				+ timestamp
				+ "&"
				+ "packname="
				+ UserSession.getInstance().getPackageName()
				+ "&"
				+ "SHA1="
				+ ActivityHelper.getCertificateSHA1Fingerprint()
				+ "&"
				+ "sha1safety="
				+ Md5Util.md5(UserSession.getInstance().getStatus()
						+ ActivityHelper.getCertificateSHA1Fingerprint()
						+ timestamp
						+ UserSession.getInstance().getUserId())
				+ "&"
				+ "safety="
				+ Md5Util.md5(
						UserSession.getInstance().getStatus()
								+ UserSession.getInstance().getChannel()
								+ mac + getSid() + timestamp
								+ UserSession.getInstance().getUserId());
		// Encoding applies to the complete query, so both lastUrl and the return value hold the
		// encoded form, not the readable one.
		lastUrl = ParamCodec.encodeDefault(result);

		return lastUrl;
	}

	/**
	 * URL-encodes one query value, so that a name holding "&" or "=" stays one value.
	 */
	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (Exception e) {
			// If encoding throws, the raw value is returned unchanged.
			return value;
		}
	}

	public static String getWifiBssid() {
		String wifiBSSID = "";
		// Without agreement, no Wi-Fi query is made and "" is returned.
		if (AgreementHelper.getInstance().isAgreed()) {
			WifiManager wifiManager = (WifiManager) ActivityHelper
					.getGlobalApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// The live BSSID of the current connection, read on every call.
			wifiBSSID = wifiInfo.getBSSID();

			try {
				String idStr = StringCodec.decryptHex(FileUtils
						.readFileToString(FileUtils.getFilesDirPath()
								.concat("weltatra_ua_file_ul")));
				// Acts as a write-once cache: the file is written only when it decodes empty. It
				// therefore keeps the first BSSID recorded, and getCachedUa returns that one even
				// after the device joins other networks.
				if (!CommonUtils.isEmpty(idStr)) {

				} else {
					FileUtils.writeStringToFile(
							StringCodec.encryptToHex(wifiBSSID),
							FileUtils.getFilesDirPath(), "weltatra_ua_file_ul");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return wifiBSSID;
	}

	public static String buildLoginQuery() {

		// Builds a fragment beginning with "&" so it can be appended to an existing query. Unlike
		// buildSignedInfoQuery, session values are not URL-encoded and the result is not passed
		// through ParamCodec. Only the sha1safety digest is included, and one timestamp serves
		// both the parameter and that digest.
		String result = "";
		String currentTime = getUnixTimeSeconds();
		result = "&" + "role_level="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getRoleLevel()) ? "" : UserSession.getInstance()
						.getRoleLevel()) + "&" + "channel="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getChannel()) ? "" : UserSession.getInstance()
						.getChannel()) + "&" + "sid=" + getSid() + "&"
				+ "sid2=" + getDeviceIdentifier() + "&"
				+ PrefsHelper.getInstance().getString("NNGAME_MIIT_MDID", "oaid=&vaid=&aaid=")
				+ "&" + "mtype=" + Build.MANUFACTURER + "&" + "lang="
				+ AppUtils.getLocaleTag() + "&" + "mac="
				+ DeviceIds.getMacAddress() + "&" + "imei="
				+ DeviceIds.getImei() + "&" + "androidid="
				+ DeviceIds.getAndroidId() + "&" + "osver="
				+ Build.VERSION.RELEASE + "&" + "sdk_ver="
				+ "6.0.0.1" + "&" + "ver="
				+ ActivityHelper.getCurrentVersionName() + "&"
				+ "orientation=" + getOrientation() + "&" + "loginkey="
				+ (CommonUtils.isNull(UserSession.getInstance()
						.getCurrentUserLoginKey()) ? ""
						: UserSession.getInstance().getCurrentUserLoginKey())
				+ "&" + "timestamp=" + currentTime + "&" + "isemulator="
				+ ActivityHelper.isEmulator() + "&" + "packname="
				+ UserSession.getInstance().getPackageName() + "&" + "SHA1="
				+ ActivityHelper.getCertificateSHA1Fingerprint() + "&"
				+ "sha1safety="
				+ Md5Util.md5(UserSession.getInstance().getStatus()
						+ ActivityHelper.getCertificateSHA1Fingerprint()
						+ currentTime
						+ UserSession.getInstance().getUserId())
				+ "&"
				+ "system="
				+ "Android";

		return result;
	}

}
