/*
 * Callback contract that hands back a fastjson object or a failure message.
 */
package app.ad.callback;

import com.alibaba.fastjson.JSONObject;

public interface JsonCallback {
	void onSuccess(JSONObject json);
	void onFailure(String msg);
}
