/*
 * Builds Retrofit service proxies that share one OkHttp client, so every request passes through
 * RequestInterceptor and gets 30-second connect, read and write timeouts. Response bodies are
 * converted by a single Gson instance. Callers pass an interface such as ApiService to
 * getJsonClient and then enqueue the calls it returns.
 */
package ae.quadebex.camelstay.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;
    private static Retrofit.Builder retrofitBuilder = null;

    /**
     * Date fields in responses are parsed with this pattern, which expects a time followed by an
     * RFC 822 offset such as +0400.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    private static RequestInterceptor requestInterceptor = new RequestInterceptor();
    private static OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(requestInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Reads the base URL and builds a new Retrofit instance on every call, so a changed system
     * property applies to the next proxy; the static fields only keep the most recently built one.
     */
    public static <S> S getJsonClient(Class<S> serviceClass) {
        // The "camelstay.api.url" system property points the app at another server.
        String baseUrl = System.getProperty("camelstay.api.url", ApiService.BASE_URL);
        retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson));
        retrofit = retrofitBuilder.build();
        return retrofit.create(serviceClass);
    }
}
