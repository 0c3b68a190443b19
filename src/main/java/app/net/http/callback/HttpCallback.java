package app.net.http.callback;

/**
 * Answer of a StringTask. Some callers override onError and others onFailure: a failure arrives
 * at onError, which hands it on to onFailure, so both hear it.
 */
public class HttpCallback {

    public void onSuccess(Object response) {
    }

    public void onError(String errorMsg) {
        onFailure(errorMsg);
    }

    public void onFailure(String errorMsg) {
    }
}
