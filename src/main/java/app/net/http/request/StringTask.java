/*
 * Builder-style holder for one POST: url, body and retryCount only set fields, build turns them
 * into a single OkHttp Request, and execute enqueues it on HttpClientManager's shared client.
 * build must run before execute, since every attempt, retries included, resends the Request kept
 * in the field.
 */
package app.net.http.request;

import app.net.http.HttpClientManager;
import app.net.http.callback.HttpCallback;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs a JSON body and hands the text of a 2xx answer to the callback. An IO error or another
 * status is tried again up to retryCount times before onError hears it. Callbacks run on the main
 * thread.
 */
public class StringTask {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String url;
    /**
     * Defaults to "", so a task built without body() still posts an empty JSON-typed body.
     */
    private String body = "";
    /**
     * Zero by default: one attempt only.
     */
    private int retryCount;
    private Request request;

    public StringTask url(String url) {
        this.url = url;
        return this;
    }

    public StringTask body(String body) {
        this.body = body;
        return this;
    }

    public StringTask retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public StringTask build() {
        request = new Request.Builder().url(url).post(RequestBody.create(body, JSON)).build();
        return this;
    }

    public void execute(final HttpCallback callback) {
        execute(callback, retryCount);
    }

    /**
     * retriesLeft drops by one per attempt.
     */
    private void execute(final HttpCallback callback, final int retriesLeft) {
        final Handler handler = HttpClientManager.getInstance().getHandler();
        HttpClientManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response on both branches; the text is read out
                // first, so the posted lambda holds only a String.
                try (Response answer = response) {
                    if (answer.isSuccessful()) {
                        final String text = answer.body().string();
                        handler.post(() -> callback.onSuccess(text));
                    } else {
                        // Gives messages such as "HTTP 500 Server Error".
                        fail("HTTP " + answer.code() + " " + answer.message());
                    }
                }
            }

            private void fail(final String message) {
                // With retryCount 2, attempts run with retriesLeft 2, 1 and 0; only the third
                // failure reaches onError, and the earlier ones are never reported.
                if (retriesLeft > 0) {
                    execute(callback, retriesLeft - 1);
                } else {
                    handler.post(() -> callback.onError(message));
                }
            }
        });
    }
}
