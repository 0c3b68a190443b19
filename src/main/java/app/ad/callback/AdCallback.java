/*
 * Callback contract that delivers an ad outcome with its JSON info, or a failure message.
 */
package app.ad.callback;

import com.alibaba.fastjson.JSONObject;

public interface AdCallback {
	void onResult(boolean success, JSONObject adInfo);
	void onFailure(String msg);
}
