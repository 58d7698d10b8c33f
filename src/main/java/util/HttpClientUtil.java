package util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP(S) posts of the config and cloud-store clients. Each returns the response body,
 * or null when the request failed or the server answered with an error status. Call off the main
 * thread.
 */
public final class HttpClientUtil {
    /** Timeout of the calls that give none, in milliseconds. */
    static final int DEFAULT_TIMEOUT_MS = 15000;

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = support.PwHttpClient.getInstance().getClient();

    private HttpClientUtil() {
    }

    /** Posts a form-encoded body ("a=1&b=2"). */
    public static String postContent(String url, String params) {
        return execute(url, RequestBody.create(FORM, params), DEFAULT_TIMEOUT_MS);
    }

    /** Posts a form-encoded body ("a=1&b=2"). */
    public static String postHttps(String url, String params) {
        return execute(url, RequestBody.create(FORM, params), DEFAULT_TIMEOUT_MS);
    }

    /** Posts a form-encoded body ("a=1&b=2"). */
    public static String postHttpsContent(String url, String params) {
        return execute(url, RequestBody.create(FORM, params), DEFAULT_TIMEOUT_MS);
    }

    /** Posts a form-encoded body with the given connect/read timeout in milliseconds. */
    public static String postHttpsContent(String url, String params, int timeoutMs) {
        return execute(url, RequestBody.create(FORM, params), timeoutMs);
    }

    /** Posts a JSON body. */
    public static String post(String url, String json) {
        return execute(url, RequestBody.create(JSON, json), DEFAULT_TIMEOUT_MS);
    }

    private static String execute(String url, RequestBody body, int timeoutMs) {
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        Request request;
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            return null;
        }
        try (Response response = timed.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                return null;
            }
            return responseBody.string();
        } catch (IOException e) {
            return null;
        }
    }
}
