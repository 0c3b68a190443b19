/*
 * Downloads one URL to a file, set up by chained setters and then buildRequest, which must follow
 * setUrl and setTag and precede execute. execute can skip a call whose tag or url is already
 * running, adds a Range header when resuming an existing file, and writes the body on an OkHttp
 * thread. Every callback is posted to the main-thread Handler: onStart, progress updates, then
 * onSuccess, or onError on failure.
 */
package app.net.http.request;

import app.net.http.HttpClientManager;
import app.net.http.callback.DownloadCallback;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evsara.TopGameSDKApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/***
 * @Desc 下载请求
 */
public class DownloadRequest {

    private OkHttpClient client; // okHttpClient实例

    private String url; // 下载地址
    private String tag; // Tag标签，请求取消
    /**
     * Set from the existing file length when resuming, otherwise 0; compared with the response
     * length to spot a complete file.
     */
    private long downloadedBytes; // 已下载字节

    private String savePath; // 文件保存路径
    private String fileName; // 文件名
    private boolean resume; // 是否断点续传
    private boolean dedupe; // 是否去重

    private Request.Builder requestBuilder;

	private Context context;
    private Handler handler;

    /* 构造请求 */
    public DownloadRequest() {
        // The client and Handler come from the singleton, so every download shares one dispatcher,
        // cache and interceptors.
        this.client = HttpClientManager.getInstance().getClient();
		this.context = TopGameSDKApplication.getContext();
		handler = HttpClientManager.getInstance().getHandler();
    }

    public DownloadRequest buildRequest() {
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // A tag set after this call still drives dedupe but is not on the request, so cancelByTag
        // will not find it.
        if (!TextUtils.isEmpty(tag)) {
            requestBuilder.tag(tag);
        }
        // FORCE_NETWORK bypasses the disk cache so the bytes come from the server.
        requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        return this;
    }

    /* 设置下载文件名 */
    public DownloadRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /* 设置是否去除重复请求 */
    public DownloadRequest setDedupe(boolean dedupe) {
        this.dedupe = dedupe;
        return this;
    }

    public void execute(final DownloadCallback callback) {
        /* 过滤重复下载 */
        if (dedupe) {
            // A duplicate returns with no callback at all; the key is added before the call is
            // queued, so a second execute in the meantime is also skipped.
            if (!TextUtils.isEmpty(tag)) {
                if (HttpClientManager.getInstance().getTags().contains(tag)) {
                    return;
                } else {
                    HttpClientManager.getInstance().getTags().add(tag);
                }
            } else {
                if (HttpClientManager.getInstance().getTags().contains(url)) {
                    return;
                } else {
                    HttpClientManager.getInstance().getTags().add(url);
                }
            }
        }

        if (resume) {
            File localFile = new File(savePath, fileName);
            if (localFile.exists()) {
                downloadedBytes = localFile.length();
                // A 4000-byte partial file sends bytes=4000-, asking for byte 4000 onward.
                requestBuilder.header("RANGE", "bytes=" + downloadedBytes + "-");
            }
        }

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The dedupe key is freed before onError is posted, so a retry made from onError
                // is not dropped.
                removeTag();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[1024];

                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                final File apk = new File(file, fileName);

                InputStream is = null;
                FileOutputStream fos = null;
                long sum = 0;

                try {
                    is = response.body().byteStream(); // InputStream
                    // A non-2xx status throws into the catch, which posts onError, so an error
                    // page is never written to the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // Only a 206 answer carries the rest of the file; any other answer is the
                    // whole file.
                    final boolean append = resume && response.code() == 206;
                    // With resume, a full 200 answer whose length equals the file on disk reports
                    // success without rewriting; without resume downloadedBytes is 0, so only an
                    // empty body takes this path.
                    if (!append && downloadedBytes == response.body().contentLength()) {
                        // 如果下载文件已经存在, 则直接返回
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(apk);
                            }
                        });
                        return;
                    }

                    long total = response.body().contentLength();
                    if (append) {
                        // A 206 body holds only the remainder: 4000 bytes on disk plus a 6000-byte
                        // body gives a total of 10000.
                        total = total + downloadedBytes;
                    }

                    final long totalCopy = total;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart(totalCopy);
                        }
                    });

                    if (append) {
                        // Appending keeps the partial file and starts sum at its length; otherwise
                        // the file is truncated and rewritten.
                        fos = new FileOutputStream(apk, true);
                        sum = downloadedBytes;
                    } else {
                        fos = new FileOutputStream(apk);
                    }

                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of the whole file: sum 5500 of total 10000 gives 55.
                        final int progress = (int) (sum * 1.0f / total * 100);
                        // A body of unknown length (total -1) has no progress to show.
                        if (total > 0) handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(progress);
                            }
                        });
                    }
                    fos.flush();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(apk);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, including the HTTP status one, posts onError; a partly
                    // written file stays on disk.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    // The tag is dropped once the body has been written, so that a duplicate
                    // cannot start meanwhile.
                    removeTag();
                    try {
                        // Closes both streams on every path, including the early return; close
                        // errors are ignored.
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /* 设置文件保存路径 */
    public DownloadRequest setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /* 设置是否断点续传 */
    public DownloadRequest setResume(boolean resume) {
        this.resume = resume;
        return this;
    }

    /* 移除Tag */
    public void removeTag() {
        // Removes the same key execute added, the tag if set and else the url; nothing happens
        // when dedupe is off.
        if (dedupe) {
            if (!TextUtils.isEmpty(tag)) {
                HttpClientManager.getInstance().getTags().remove(tag);
            } else {
                HttpClientManager.getInstance().getTags().remove(url);
            }
        }
    }

    /* 设置标签 */
    public DownloadRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /* 设置url */
    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }
}
