/*
 * Provides one process-wide OkHttpClient plus helpers that build JSON POST requests, read response
 * bodies and run calls asynchronously, mapping results to ResultCallback codes.
 */
package support;

import androidx.annotation.NonNull;

import logging.Logger;
import support.ResultCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shared http client of the app.
 */

public class PwHttpClient {
    private OkHttpClient client = null;

    private PwHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Setting "pelrelio.server" (e.g. "http://127.0.0.1:8080") sends every request to that one server.
        builder.addInterceptor(chain -> {
            // The property is re-read on every request, so setting or clearing it takes effect
            // immediately. Only scheme, host and port change, and path and query are kept. An
            // invalid value makes HttpUrl.get throw for each request.
            HttpUrl to = System.getProperty("pelrelio.server") == null ? null : HttpUrl.get(System.getProperty("pelrelio.server"));
            return chain.proceed(to == null ? chain.request() : chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build());
        });
        // Read and write timeouts are 65 seconds; the connect timeout keeps OkHttp's default.
        client = builder.readTimeout(65, TimeUnit.SECONDS)
            .writeTimeout(65, TimeUnit.SECONDS)
            .build();
    }

    public static PwHttpClient getInstance() {
        return HttpClientHolder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class HttpClientHolder {
        public static final PwHttpClient instance = new PwHttpClient();
    }

    public static MediaType jsonMediaType() {
        return MediaType.parse("application/json; charset=utf-8");
    }

    public static Request buildPostRequest(String url, RequestBody body) {
        return new Request.Builder().url(url).method("POST", body).build();
    }

    /**
     * Returns null when there is no response, no body or a read failure. Reading consumes the
     * body, so it can be done only once per response.
     */
    public static String readBodyString(Response response) {
        if (response == null) {
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        String str = null;
        try {
            str = body.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Results arrive on an OkHttp worker thread. A transport failure gives code -1 with the
     * IOException as info, and any HTTP response, including error statuses, gives code 0.
     */
    public void enqueue2(Request request, final ResultCallback<Response> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Logger.info("PwHttpClient enqueueRequestPost - onFailure - IOException: " + e);
                callback.onResult(null, -1, null, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                callback.onResult(response, 0, null, null);
            }
        });
    }

    /**
     * Gives direct access to the configured client, including the host-override interceptor and
     * the timeouts.
     */
    public OkHttpClient getClient() {
        return client;
    }
}
