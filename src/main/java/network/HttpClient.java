package network;

import android.app.Activity;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import support.PwHttpClient;

/**
 * Posts to the voice-assistant service (paths relative to BASE_URL) on the app's shared http
 * client. Replies are handed to the callback on the network thread, and dropped once the owning
 * activity is finishing or gone.
 */
public final class HttpClient {
    /** Base address of the voice-assistant service. */
    public static final String BASE_URL = "https://echo.service.example/";

    private static final HttpClient INSTANCE = new HttpClient();

    /** Receives the outcome of one request. */
    public interface Callback2 {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, Response response) throws IOException, JSONException;
    }

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** Posts body as JSON to path. */
    public void postJson(String path, JSONObject body, Callback2 callback, Activity owner) {
        RequestBody requestBody = RequestBody.create(PwHttpClient.jsonMediaType(), body.toString());
        enqueue(PwHttpClient.buildPostRequest(BASE_URL + path, requestBody), callback, owner);
    }

    /** Posts params form-encoded to path; each value is sent as its text. */
    public void postForm(String path, Map<String, Object> params, Callback2 callback, Activity owner) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        enqueue(PwHttpClient.buildPostRequest(BASE_URL + path, form.build()), callback, owner);
    }

    private void enqueue(Request request, final Callback2 callback, final Activity owner) {
        PwHttpClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (isGone(owner)) {
                    return;
                }
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (isGone(owner)) {
                        return;
                    }
                    callback.onResponse(call, response);
                } catch (IOException e) {
                    callback.onFailure(call, e);
                } catch (JSONException e) {
                    Logger.info("[HttpClient]unreadable reply from " + call.request().url() + ": " + e);
                    callback.onFailure(call, new IOException("unreadable reply", e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static boolean isGone(Activity owner) {
        return owner != null && (owner.isFinishing() || owner.isDestroyed());
    }
}
