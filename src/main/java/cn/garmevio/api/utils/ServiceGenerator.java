/*
 * Creates Retrofit service proxies for a given base URL, all sharing one OkHttp client that logs
 * through LoggerInterceptor.
 */
package cn.garmevio.api.utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceGenerator {

    /**
     * Built once when the class loads, so every created service reuses the same connection pool
     * and interceptor.
     */
    private static OkHttpClient sOkHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new LoggerInterceptor())
            .build();

    /**
     * Builds a fresh Retrofit on each call. Only the scalars converter is added, so service
     * methods must use raw String or primitive bodies. Retrofit rejects an endPoint whose path
     * does not end in a slash.
     */
    public static <S> S create(String endPoint, final Class<S> serviceClass) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(sOkHttpClient)
                .baseUrl(endPoint)
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder.build();
        return retrofit.create(serviceClass);
    }
}
