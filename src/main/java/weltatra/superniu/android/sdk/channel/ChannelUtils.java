package weltatra.superniu.android.sdk.channel;

import android.content.Context;
import android.text.TextUtils;

import weltatra.superniu.android.sdk.util.CommonUtil;

public class ChannelUtils {

	/**
	 * 判断是否缺失渠道号
	 */
	static Boolean isChannelMissing(Context context) {
		if (context != null) {
			// 读取渠道标记
			String channel = CommonUtil.getMetaData(context, "NNCHANNEL_RY");
			if (TextUtils.isEmpty(channel)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}

	}
	
	/**
	 * 获取渠道名称，为空时返回空字符串
	 */
	static String getChannelName(Context context) {
		String keyStr=CommonUtil.getMetaData(context, "NIUSUPER_CHANNEL");
		if (TextUtils.isEmpty(keyStr)) {
			keyStr = "";
		} 
		return keyStr;
		
	}

}
