package cn.garmevio.api.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each api request's method and url and the answer's code.
 */
public class LoggerInterceptor implements Interceptor
{
	@Override
	public Response intercept(Chain chain) throws IOException
	{
		Request request = chain.request();
		L.d(request.method() + " " + request.url());
		Response response = chain.proceed(request);
		L.d(response.code() + " " + request.url());
		return response;
	}
}
