/*
 * Reports requestAdConfigs results: the stored config with a decrypt-success flag, or an error
 * message.
 */
package app.ads.listener;

import com.alibaba.fastjson.JSONObject;

public interface ConfigCallback {

    void onSuccess(boolean success, JSONObject json);

    void onError(String error);
}
