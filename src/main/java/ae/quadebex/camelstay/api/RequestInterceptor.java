/*
 * Runs on every request made through ApiClient's OkHttp client. It adds a version header and, for
 * signed-in users, a token header before passing the request on. Sign-in is judged only by a
 * non-empty token in MyPreferences, read at send time, so signing in or out applies to the next
 * request without rebuilding the client.
 */
package ae.quadebex.camelstay.api;

import ae.quadebex.camelstay.utils.MyApplication;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request;
        Request original = chain.request();

        // Utils.VERSION goes out on every request as the "version" header.
        request = original.newBuilder()
                .addHeader("version", Utils.VERSION)
                .build();

        // Requests carrying a No-Authentication header are sent without the token
        if (request.header("No-Authentication") == null && !MyPreferences.getInstance(MyApplication.getContext()).getToken().isEmpty()) {
            // Reached only when there is no No-Authentication header and a token is stored; the
            // marker header itself stays on the request and is still sent.
            String token = MyPreferences.getInstance(MyApplication.getContext()).getToken();
            request = request.newBuilder()
                    .addHeader("token", token)
                    .build();
        }

        return chain.proceed(request);
    }
}
