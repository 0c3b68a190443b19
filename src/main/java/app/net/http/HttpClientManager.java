/*
 * Lazily creates one shared OkHttpClient behind a double-checked singleton, with a 50 MB disk
 * cache, 10-second timeouts and auth and token interceptors. DownloadRequest takes the client, the
 * main-thread Handler and the shared tag list from here; that list backs its duplicate skipping,
 * and cancelByTag stops queued and running calls with a matching tag.
 */
package app.net.http;

import app.net.http.request.DownloadRequest;
import app.net.http.request.StringTask;
import app.net.token.AuthInterceptor;
import app.net.token.TokenInterceptor;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * @Desc HttpClientManager
 */
public class HttpClientManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile HttpClientManager instance;
    private OkHttpClient okHttpClient;

    /**
     * Shared by every DownloadRequest: it adds its tag or url when dedupe is on and removes it
     * when the call ends.
     */
    private ArrayList<String> runningTags = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程Handler

    private HttpClientManager() {
        // AuthInterceptor runs once per call as an application interceptor, while TokenInterceptor
        // runs for each network request, redirects included.
        okHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(new File(Environment.getExternalStorageDirectory() + "/okhttp_cache/"), 50 * 1024 * 1024))
                .connectTimeout(10, TimeUnit.SECONDS) // 连接超时
                .readTimeout(10, TimeUnit.SECONDS) // 读超时
                .writeTimeout(10, TimeUnit.SECONDS) // 写超时
                .addInterceptor(AuthInterceptor.getInstance())
                .addNetworkInterceptor(TokenInterceptor.getInstance())
                .build();
    }

    /**
     * 创建请求
     */
    public static DownloadRequest newRequest() {
        // Both factories return a fresh DownloadRequest, whose constructor creates this singleton
        // on first use.
        return new DownloadRequest();
    }

    public static DownloadRequest newDownload() {
        return new DownloadRequest();
    }

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    public static StringTask newCallbackTask() {
        return new StringTask();
    }

    public static StringTask newStreamTask() {
        return new StringTask();
    }

    /**
     * 取消某次请求
     */
    public void cancelByTag(String tag) {
        Dispatcher dispatcher = okHttpClient.dispatcher();
        // Both call lists are walked while holding the dispatcher lock; untagged requests give a
        // null tag() and never match, while a null tag argument throws.
        synchronized (dispatcher) {
            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    public ArrayList<String> getTags() {
        return runningTags;
    }

    public Handler getHandler() {
        return mainHandler;
    }

}
