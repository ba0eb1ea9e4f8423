/*
 * Turns a response body into the requested type. JSONObject targets go through parseJson, which
 * keeps readable JSON and otherwise tries decryption via ParamCodec. When neither yields an
 * object, the fallback is an error object built from BaseResponse with a localized hint. Any other
 * type is parsed directly by Gson. On the JSONObject path the final object is written to the
 * request log.
 */
package com.weltatra.android.sdk.event.converter;

import com.google.gson.Gson;
import com.weltatra.android.sdk.format.DateFormatter;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.ParamCodec;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

public class JsonConverter<T> implements Converter<ResponseBody, T> {
	public Gson gson;
	public Type type;

	//响应解密所用的参数
	public String cipherKey = "0";
	public int cipherMode = 0;

	public JsonConverter(Gson gson, Type type) {
		this.gson = gson;
		this.type = type;
	}

	@Override
	public T convert(ResponseBody responseBody) throws IOException {
		// The body is read fully once, and both branches work on this string.
		String responseStr = responseBody.string();
		if (type == JSONObject.class) {
			try {
				JSONObject json;
				// Bodies rejected by isNotNull get an error object ending in ":responseStr
				// isNull", while a null parse result gets ":result isNull", so the two cases can
				// be told apart.
				if (CommonUtils.isNotNull(responseStr)) {
					json = parseJson(responseStr);
				} else {
					json = errorJson(ActivityHelper.getString(
							ActivityHelper.getStringResId("niustring_hint_http_request_fail")) + ":responseStr isNull");
				}
				if (CommonUtils.isNull(json)) {
					json = errorJson(ActivityHelper.getString(
							ActivityHelper.getStringResId("niustring_hint_http_request_fail")) + ":result isNull");
				}
				DateFormatter.getInstance().report(DateFormatter.requestTag, "解密后:" + json.toString());
				return (T) json;
			} catch (Exception e){
				e.printStackTrace();
				// Any failure here becomes ApiException code 999; Retrofit hands converter
				// exceptions to the call's onFailure, so ApiManager passes it to onError.
				throw new ApiException(999, "");
			}
		} else {
			// Non-JSONObject types skip decryption and the error fallback.
			return gson.fromJson(responseStr, type);
		}
	}

	/**
	 * 解析json 中的数据，并判断是否进行解密
	 * @param responseStr
	 * @return
	 */
	public final JSONObject parseJson(String responseStr) {
		JSONObject json;
		// 做一个判定，如果有某些字段不需要解密
		if (isPlainJson(responseStr)) {
			DateFormatter.getInstance().report(DateFormatter.requestTag, "不需要解密");
			try {
				json = new JSONObject(responseStr);
			} catch (Exception e) {
				e.printStackTrace();
				DateFormatter.getInstance().report(DateFormatter.requestTag, "失败创建错误json");
				json = errorJson(ActivityHelper.getString(
						ActivityHelper.getStringResId("niustring_hint_http_request_fail")) + "：解析失败1");
			}
		} else {
			// Decryption is tried only when isPlainJson says no; a null result is retried as plain
			// JSON before falling back to the error object.
			json = ParamCodec.paramToObject(cipherKey, cipherMode, responseStr);
			if (CommonUtils.isNull(json)) {
				try {
					DateFormatter.getInstance().report(DateFormatter.requestTag, "解密之后为空,尝试当做不需要解密内容");
					json = new JSONObject(responseStr);
				} catch (Exception e) {
					e.printStackTrace();
					DateFormatter.getInstance().report(DateFormatter.requestTag, "失败创建错误json");
					json = errorJson(ActivityHelper.getString(
									ActivityHelper.getStringResId("niustring_hint_http_request_fail")) + "：解析失败1");
				}
			}
		}
		return json;
	}

	public static JSONObject errorJson(String hint) {
		// Code 0 and the hint go to BaseResponse, which supplies the object's layout.
		return new BaseResponse(0, hint).toJson();
	}

	public boolean isPlainJson(String json) {
		// Either test alone marks the text plain, and both are substring matches anywhere:
		// "{"result":1}" passes, while "abc" passes neither and goes to decryption.
		if (json.contains("result") || json.contains("desc") || json.contains("msg") || json.contains("error")) {
			return true;
		}
		if (json.contains("{") && json.contains("}")) {
			return true;
		}
		return false;
	}

}
