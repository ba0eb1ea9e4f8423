/*
 * OkHttp interceptor that logs each call's URL, its URL-decoded request body and the formatted
 * response body through DateFormatter's report. Reading the response consumes it, so intercept
 * rebuilds the response with a fresh body made from the same text.
 */
package com.weltatra.android.sdk.event;

import java.io.IOException;
import java.net.URLDecoder;

import com.weltatra.android.sdk.format.DateFormatter;
import com.weltatra.android.sdk.format.JsonFormatter;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * 描述：自定义拦截器.
 */
public class LoggingInterceptor implements Interceptor {

    /**
     * Decoding makes form fields readable, so "a%3Db" logs as "a=b"; a null body logs as empty.
     */
    public final String readBody(RequestBody body) {
        try {
            final Buffer buffer = new Buffer();
            if (body != null)
                body.writeTo(buffer);
            else
                return "";
            return URLDecoder.decode(buffer.readUtf8(), "utf-8");
        } catch (final IOException e) {
            return "did not work";
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //打印url信息
        String url = request.url().toString();
        String params = "";

        //打印请求参数
        try {
            // URLDecoder throws IllegalArgumentException on malformed escapes; this catch keeps
            // logging from aborting the call and leaves params empty.
            params = readBody(request.body());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Response response = chain.proceed(request);

        // string() reads and closes the body, so it can be read only once.
        String respStr = response.body().string();
        String jsonStr = JsonFormatter.format(respStr);
        String info = "\n\n*****请求时间*****"+ DateFormatter.getInstance().currentTime()+
                "\n*****url:"  +  url +
                "\n*****参数："  +  params +
                "\n*****返回值：" +  jsonStr + "\n\n";
        DateFormatter.getInstance().report(DateFormatter.requestTag,info);

        // Rebuilding with the saved text and the original content type lets later code read the
        // body again.
        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), respStr)).build();
    }
}
