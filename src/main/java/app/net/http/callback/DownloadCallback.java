/*
 * Hears a download's total size, progress, finished file or failure.
 */
package app.net.http.callback;

import java.io.File;

public interface DownloadCallback {
    void onStart(long total);

    void onProgress(int progress);

    void onSuccess(File file);

    void onError(Exception e);
}
