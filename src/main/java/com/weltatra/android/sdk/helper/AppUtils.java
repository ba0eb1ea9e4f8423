/*
 * Small app-level helpers. getLocaleTag builds a locale tag from the default Locale using a lazily
 * created table of Chinese variants. requestAd sends a fire-and-forget ad request combining
 * ApiParams' two query builders. The other two open a URL in an external viewer and check whether
 * a package is installed.
 */
package com.weltatra.android.sdk.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.weltatra.android.sdk.config.Urls;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppUtils {
    private static HashMap<String, HashMap<String, String>> localeNames;

    /**
     * Only "zh" is mapped. zh with country CN has no entry of its own and falls to "default",
     * giving "zh-cn"; zh with TW gives "zh-tw". Any other language, e.g. en with US, returns just
     * "en". The table is built on the first call.
     */
    public static String getLocaleTag() {
        if (CommonUtils.isEmpty(localeNames)) {
            initLocaleMap();
        }
        String langLowerCase = Locale.getDefault().getLanguage();// 如中文，英语等，值为zh,en等
        String countryUpperCase = Locale.getDefault().getCountry();// 如中国，美国值为CN,US

        HashMap<String, String> mapCountryLangs = localeNames.get(langLowerCase);

        if (CommonUtils.isNotEmpty(mapCountryLangs)) {
            if (mapCountryLangs.containsKey(countryUpperCase)) {
                return langLowerCase + "-"
                        + mapCountryLangs.get(countryUpperCase);
            } else if (mapCountryLangs.containsKey("default")) {
                return langLowerCase + "-" + mapCountryLangs.get("default");

            }
        }
        return langLowerCase;
    }

    public static void requestAd(String adCode) {
        ArrayList<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("ver", "3"));
        ps.add(new BasicNameValuePair("adcode", adCode));
        ps.add(new BasicNameValuePair("data", ApiParams.buildAuthQuery()));
       // Both callbacks are empty, so the request's outcome never reaches the caller.
       new GetRequest(Urls.secondaryUrl, ps, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {

            @Override
			public void onSuccess(JSONObject result) {
			}

            @Override
			public void onFailure() {
			}

        });
    }
    
    //打开链接
	public static void openUrl(String url,Context myActivity) {
		try {
			// When no installed app handles ACTION_VIEW for this URI, the exception is caught and
			// a localized toast is shown instead.
			myActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(url)));
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			ActivityHelper
			.showToast(
					ActivityHelper
							.getStringResId("niustring_hint_intentview_error"));
		}
	}
	
	public static boolean isAppInstalled(Context context, String packageName) {
		// Null or empty names return false without querying the PackageManager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// Flags 0 match installed apps only, not removed ones whose data was kept.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private static void initLocaleMap() {
		localeNames = new HashMap<String, HashMap<String, String>>();

		HashMap<String, String> mapZh = new HashMap<String, String>();
		mapZh.put("default", "cn");
		mapZh.put("HANS", "cn");
		mapZh.put("HANT", "tw");
		mapZh.put("TW", "tw");
		localeNames.put("zh", mapZh);

	}

}
