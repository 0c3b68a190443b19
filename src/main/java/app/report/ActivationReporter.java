/*
 * Sends each of three activation events at most once while its flag stays saved. Each method reads
 * its own boolean flag from the SDK event preferences and returns early when it is set. Otherwise
 * it builds a JSON body, passes it to the helper's reportEvent, and only then saves the flag. A
 * JSONException skips the save, so a later call tries again.
 */
package app.report;

import app.constants.PrefKeys;

import com.evsara.sdk.TopGameHelper;
import com.evsara.utils.LogUtils;
import com.evsara.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 累计去重激活的上报
 */
public class ActivationReporter {
	private static final String TAG = "tg_report";
	private static final String EVENT_ACTIVITY = "Activation_android";
	private static final String EVENT_AF = "Activation_AF";
	private static final String EVENT_SDK = "Activation_SDK";

	public static void reportActivation() {
		//已上报过
		boolean reported = SPUtils.obtain(PrefKeys.SDK_EVENT).getBoolean(PrefKeys.KEY_EVENT_ACTIVITY, false);
		if (reported) return;
		try {
			JSONObject json = new JSONObject();
			// The Activation event always carries 1, while the other two carry the caller's
			// result.
			json.put(EVENT_ACTIVITY,1);
			TopGameHelper.getInstance().reportEvent(EVENT_ACTIVITY, json);
			SPUtils.obtain(PrefKeys.SDK_EVENT).save(PrefKeys.KEY_EVENT_ACTIVITY,true);
			LogUtils.d(TAG,"上报Activity激活成功!");
		} catch (JSONException e) {
			LogUtils.e(TAG,"上报Activity激活失败: " + e);
		}
	}
	public static void reportAf(int result) {
		//已上报过
		boolean reported = SPUtils.obtain(PrefKeys.SDK_EVENT).getBoolean(PrefKeys.KEY_EVENT_AF, false);
		if (reported) return;
		try {
			JSONObject json = new JSONObject();
			// result goes out as the value under the event name.
			json.put(EVENT_AF,result);
			TopGameHelper.getInstance().reportEvent(EVENT_AF,json);
			// Saving follows the reportEvent call, so a run stopped between the two would send the
			// event again next time.
			SPUtils.obtain(PrefKeys.SDK_EVENT).save(PrefKeys.KEY_EVENT_AF,true);
			LogUtils.d(TAG,"上报AppFlyer激活成功!");
		} catch (JSONException e) {
			LogUtils.e(TAG,"上报AppFlyer激活失败: " + e);
		}
	}
	public static void reportSdk(int result) {
		//已上报过
		boolean reported = SPUtils.obtain(PrefKeys.SDK_EVENT).getBoolean(PrefKeys.KEY_EVENT_SDK, false);
		if (reported) return;
		try {
			JSONObject json = new JSONObject();
			json.put(EVENT_SDK,result);
			TopGameHelper.getInstance().reportEvent(EVENT_SDK,json);
			SPUtils.obtain(PrefKeys.SDK_EVENT).save(PrefKeys.KEY_EVENT_SDK,true);
			LogUtils.d(TAG,"上报SDK激活成功!");
		} catch (JSONException e) {
			LogUtils.e(TAG,"上报SDK激活失败: " + e);
		}
	}
}
