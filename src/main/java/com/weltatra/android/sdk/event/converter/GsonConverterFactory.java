/*
 * Retrofit converter factory that returns a JsonConverter holding this factory's Gson and the
 * target type, for both request and response conversions.
 */
package com.weltatra.android.sdk.event.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 描述：Gson 转换工厂
 */
public class GsonConverterFactory extends Converter.Factory  {
	public final Gson gson;

	/** 使用默认的 {@link Gson} 实例创建 */
	public static GsonConverterFactory create() {
		// Uses a default Gson configuration.
		return create(new Gson());
	}

	public static GsonConverterFactory create(Gson gson) {
		return new GsonConverterFactory(gson);
	}

	public GsonConverterFactory(Gson gson) {
		// Rejecting null here gives every JsonConverter a usable Gson for its non-JSONObject
		// types.
		if (gson == null) throw new NullPointerException("gson == null");
		this.gson = gson;
	}

	@Override public Converter<?, RequestBody> requestBodyConverter(Type type,
			Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		return new JsonConverter<>(gson, type);
	}

	@Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
			Annotation[] annotations, Retrofit retrofit) {

		return new JsonConverter<>(gson, type);
	}
}
