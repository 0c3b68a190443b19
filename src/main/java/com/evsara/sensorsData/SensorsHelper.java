/*
 * Sends app, user and ad analytics to the Sensors Data SDK. init stores the Application, works out
 * whether the user is new, starts the SDK with the configured server URL, sets identities, then
 * registers super properties and profile attributes; the other methods use the stored Application
 * and SensorsDataAPI.sharedInstance, so they expect init to have run. Ad events arrive as JSON
 * strings with b-numbered keys: traceAdCommon maps the shared fields and each track method adds
 * its own. Page and click events build their properties by hand with the same device and channel
 * fields.
 */
package com.evsara.sensorsData;

import app.ad.event.AdEventKeys;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.evsara.sdk.TopGameHelper;
import com.evsara.sdk.TopGameParams;
import com.evsara.utils.AppUtils;
import com.evsara.utils.DateUtils;
import com.evsara.utils.DeviceUtils;
import com.evsara.utils.LogUtils;
import com.evsara.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsHelper {
	/**
	 * Set by init and null before it; the AppUtils and DeviceUtils calls below receive this value.
	 */
	public static Application _application;
	/**
	 * Preference name holding the first-init marker and the creation time.
	 */
	public static String SpName = "CropCrack";
	private static String TAG="TWSensorsData";
	/**
	 * Computed once in init and not refreshed, so a session that crosses the one-day mark keeps
	 * its starting value.
	 */
	private static boolean isNewUser;
	private static double toDouble(Object obj) {
		// Parses the value's string form, so a number and a numeric string both work; a
		// non-numeric string throws NumberFormatException, which the callers' JSONException
		// handlers do not catch.
		return Double.valueOf(obj.toString());
	}

	private static void initUserType(){
		SPUtils spUtils = SPUtils.obtain(SpName);
		// Only the first run stores the marker and CreateTime; later runs keep the original
		// CreateTime.
		if (!spUtils.getBoolean("isNewInit")) {
			spUtils.save("isNewInit", true);
			spUtils.save("CreateTime", DateUtils.getCurrentTimeMillis());
		}
		// Example: CreateTime 1,000 and now 86,400,999 give 86,399,999 < 86,400,000, so the user
		// is still new; one millisecond later they are not.
		isNewUser = DateUtils.getCurrentTimeMillis() - spUtils.getLong("CreateTime") < 86400000;
	}
	private static boolean isFirstClickToday(String adJsonKey) {
		// The preference name combines the current local date and the key, so each new day starts
		// from a name whose flag has not been set.
		SPUtils spUtils = SPUtils.obtain(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())) + "_" + adJsonKey);
		// Returns true once per day and key: the first call stores the flag, later calls that day
		// see it and return false.
		if (!spUtils.getBoolean("isFirstClick")) {
			spUtils.save("isFirstClick", true);
			return true;
		}
		return false;
	}

	/**
	 * Not called from init; ad_channel and firstchannel both take getChannel here, while
	 * registerDynamicSuperProperties uses getAdChannel for them.
	 */
	public static void dynamicProfileSet(){
		LogUtils.d(TAG,"用户动态属性");
		try{
			JSONObject properties=new JSONObject();
			//SDK自定义属性
			properties.put("ad_media", TopGameHelper.getInstance().getAdMedia());//广告媒体
			properties.put("ad_channel", TopGameHelper.getInstance().getChannel());//广告渠道
			properties.put("firstchannel", TopGameHelper.getInstance().getChannel());//首次渠道
			properties.put("ad_is_matched", TopGameHelper.getInstance().getIsMatched());//付费/广告是否配对
			SensorsDataAPI.sharedInstance().profileSet(properties);

		}catch (JSONException e){
			e.printStackTrace();
		}

	}
	public static void init(Application application) {
		LogUtils.d(TAG,"神策初始化成功");
		_application = application;
		// This must run before registerSuperProperties and profileSet, which read isNewUser.
		initUserType();
		// 15: 启动、退出、点击、浏览页面全埋点
		SAConfigOptions options = new SAConfigOptions(TopGameParams.
				getInstance()
				.getSensorsDataServerUrl()
		).setAutoTrackEventType(15)
				.enableLog(TopGameParams.getInstance().getSensorsDataLog());//打开日志
		// The SDK must be started before sharedInstance is used below.
		SensorsDataAPI.startWithConfigOptions(application, options);
		String userID = TopGameParams.getInstance().getAppID() + "#" + TopGameHelper.getInstance().getAppUserId();

		// identify sets the anonymous id from the app id and TopGameHelper's app user id; login
		// then sets the login id from the app id and the Android ID.
		SensorsDataAPI.sharedInstance().identify(userID);
		SensorsDataAPI.sharedInstance().login(TopGameParams.getInstance().getAppID() + "#" + DeviceUtils.getAndroidId(_application));

		registerSuperProperties();
		profileSet();
	}
	/**
	 * app_user_id here is the Android ID, not the app user id passed to identify; sdk_version is
	 * TopGameHelper's version code, while registerSuperProperties sends the package versionCode
	 * under the same name.
	 */
	public static void profileSet(){
		LogUtils.d(TAG,"用户静态属性");
		try{
			JSONObject properties=new JSONObject();
			properties.put("channel", TopGameHelper.getInstance().getChannel());
			properties.put("androidid", DeviceUtils.getAndroidId(_application) );
			properties.put("macaddress", DeviceUtils.getMacAddress(_application) );
			properties.put("imei", DeviceUtils.getIMEI(_application));
			properties.put("usertype", isNewUser);
			properties.put("app_user_id", DeviceUtils.getAndroidId(_application));
			properties.put("app_id", TopGameParams.getInstance().getAppID());

			properties.put("sdk_version", Integer.toString(TopGameHelper.getInstance().getSdkVersionCode()));
			properties.put("app_version", Integer.toString(DeviceUtils.getVersionCode(_application)));
			

			SensorsDataAPI.sharedInstance().profileSet(properties);

		}catch (JSONException e){
			e.printStackTrace();
		}

	}
	/**
	 * Not called from init. The SDK calls the callback each time an event is tracked, so values
	 * reflect TopGameHelper at that moment; on any exception it returns null.
	 */
	public static void registerDynamicSuperProperties(){
		LogUtils.d(TAG,"动态公共属性");
		AppUtils.getPackageInfo(_application);
		SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
			@Override
			public JSONObject getDynamicSuperProperties() {
				try {
					JSONObject properties = new JSONObject();
					properties.put("ad_media", TopGameHelper.getInstance().getAdMedia());
					properties.put("ad_channel", TopGameHelper.getInstance().getAdChannel());
					properties.put("charge_id",TopGameHelper.getInstance().getChargeId());
					properties.put("firstchannel", TopGameHelper.getInstance().getAdChannel());
					return properties;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});

	}

	/**
	 * These properties are attached to every later event; usertype is the value from init and
	 * stays fixed for the session.
	 */
	public static void registerSuperProperties(){
		LogUtils.d(TAG,"静态公共属性");
		try{
			PackageInfo packageInfo = AppUtils.getPackageInfo(_application);
			JSONObject properties=new JSONObject();
			properties.put("app_package", packageInfo.packageName);
			properties.put("app_name", AppUtils.getAppName(_application));
			properties.put("app_id", TopGameParams.getInstance().getAppID());
			properties.put("sdk_version", packageInfo.versionCode);
			properties.put("channel", TopGameHelper.getInstance().getChannel());
			properties.put("androidid", DeviceUtils.getAndroidId(_application) );
			properties.put("macaddress", DeviceUtils.getMacAddress(_application) );
			properties.put("imei", DeviceUtils.getIMEI(_application) );
			properties.put("usertype", isNewUser);
			SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
		}catch (JSONException e){
			e.printStackTrace();
		}

	}
	/**
	 * Copies a fixed set of b-keys; an absent one is left out, as put drops a null value. The
	 * currency is always "USD".
	 */
	public static JSONObject traceAdCommon(JSONObject adJsonData){
		JSONObject properties=null;
		try {
			properties = new JSONObject();
			properties.put("ad_id_third", adJsonData.opt("b7"));//第三方广告id

			properties.put("ad_pos_plan", adJsonData.opt("b13"));//广告位/计划
			properties.put("ad_pos_scene_name", adJsonData.opt("b12"));//广告位/场景名称

			properties.put("ad_pos_type", adJsonData.opt("b2"));//广告样式（广告类型）
			properties.put("positionid", adJsonData.opt("b4"));//广告点位ID

			properties.put("ad_trace_id", adJsonData.opt("b11"));//广告追踪id
			properties.put("revenue_platform", adJsonData.opt("b6"));//收益上报平台（收益归属平台）
			properties.put("ad_price_currency", "USD");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return properties;
	}

	public static void tracePageExposure(String pageId,String pageTitle){
		try{
			PackageInfo packageInfo = AppUtils.getPackageInfo(_application);
			JSONObject properties=new JSONObject();
			properties.put("app_id", TopGameParams.getInstance().getAppID());
			properties.put("app_package", packageInfo.packageName);
			properties.put("channel", TopGameHelper.getInstance().getChannel());
			properties.put("androidid", DeviceUtils.getAndroidId(_application) );
			properties.put("macaddress", DeviceUtils.getMacAddress(_application) );
			properties.put("imei", DeviceUtils.getIMEI(_application) );
			properties.put("usertype", isNewUser);
			properties.put("app_user_id", DeviceUtils.getAndroidId(_application));
			properties.put("ad_media", TopGameHelper.getInstance().getAdMedia());
			properties.put("ad_channel", TopGameHelper.getInstance().getChannel());
			properties.put("firstchannel", TopGameHelper.getInstance().getChannel());

			properties.put("page_id", pageId);//页面id
			properties.put("page_title", pageTitle);//页面名称
			SensorsDataAPI.sharedInstance().track("pageExposure", properties);

		}catch (JSONException e){
			e.printStackTrace();
		}

	}

	public static void traceElementClick(String id,String name){
		try{
			PackageInfo packageInfo = AppUtils.getPackageInfo(_application);
			JSONObject properties=new JSONObject();
			properties.put("app_id", TopGameParams.getInstance().getAppID());
			properties.put("app_package", packageInfo.packageName);
			properties.put("channel", TopGameHelper.getInstance().getChannel());
			properties.put("androidid", DeviceUtils.getAndroidId(_application) );
			properties.put("macaddress", DeviceUtils.getMacAddress(_application) );
			properties.put("imei", DeviceUtils.getIMEI(_application) );
			properties.put("usertype", isNewUser);
			properties.put("app_user_id", DeviceUtils.getAndroidId(_application));
			properties.put("ad_media", TopGameHelper.getInstance().getAdMedia());
			properties.put("ad_channel", TopGameHelper.getInstance().getChannel());
			properties.put("firstchannel", TopGameHelper.getInstance().getChannel());

			properties.put("element_position", id);//元素位置
			properties.put("element_title", name);//元素标题

			properties.put("page_id", id);//页面id
			properties.put("page_title", name);//页面名称
			SensorsDataAPI.sharedInstance().track("elementClick", properties);

		}catch (JSONException e){
			e.printStackTrace();
		}

	}
	/**
	 * Only the common fields are sent; params that isn't valid JSON is caught and printed, and no
	 * event is tracked.
	 */
	public static void trackAdRequest(String params) {
		LogUtils.d(TAG,"广告请求");
		try {
			JSONObject returnData = new JSONObject(params);

			JSONObject properties = traceAdCommon(returnData);
			
			
			SensorsDataAPI.sharedInstance().track(AdEventKeys.AD_REQUEST, properties);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void trackAdLoadSucc(String params) {
		LogUtils.d(TAG,"广告加载完成");
		try {
			JSONObject returnData = new JSONObject(params);
			JSONObject properties = traceAdCommon(returnData);

			// get, unlike opt, throws JSONException for a missing key, so an absent b8, b1, b18 or
			// b17 drops the whole event.
			properties.put("ad_id", returnData.get("b8"));//广告id
			properties.put("ad_platform", returnData.get("b1"));//广告平台

			// Example: b18 given as the string "0.25" or the number 0.25 both become 0.25.
			properties.put("ad_price", toDouble(returnData.get("b18")));//预估收益
			properties.put("ad_filling_time", returnData.get("b17"));//广告加载时长


			properties.put("is_succeed", true);
			SensorsDataAPI.sharedInstance().track("adResponse", properties);

		} catch (JSONException e) {
			e.printStackTrace();
		}


	}
	public static void trackAdLoadFailed(String params){
		LogUtils.d(TAG,"广告加载失败");
		try {

			JSONObject returnData = new JSONObject(params);
			JSONObject properties = traceAdCommon(returnData);


			properties.put("is_succeed", false);
			// Example: b16 "timeout" and b7 "abc" give "timeout_abc"; a missing key throws and the
			// event is not sent.
			properties.put("error_detail", returnData.get("b16") + "_" + returnData.get("b7"));//失败原因

			SensorsDataAPI.sharedInstance().track("adResponse", properties);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public static void trackAdClick(String params){
		LogUtils.d(TAG,"广告点击");
		try {
			JSONObject returnData = new JSONObject(params);
			JSONObject properties = traceAdCommon(returnData);
			properties.put("ad_id", returnData.get("b8"));//广告id
			properties.put("ad_platform", returnData.get("b1"));//广告平台
			properties.put("ad_price", toDouble(returnData.get("b18")));//预估收益
			// A click is repeated unless it is the first that day for its b1. A non-string b1
			// throws ClassCastException.
			properties.put("is_repeated", !isFirstClickToday((String) returnData.get("b1")));//当日是否重复点击

			SensorsDataAPI.sharedInstance().track(AdEventKeys.AD_CLICK, properties);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void trackAdExposure(String params) {
		LogUtils.d(TAG,"广告曝光");
		try {
			JSONObject returnData = new JSONObject(params);
			JSONObject properties = traceAdCommon(returnData);

			properties.put("ad_id", returnData.get("b8"));//广告id
			properties.put("ad_platform", returnData.get("b1"));//广告平台
			// Same fields as a click except is_repeated; a missing b8, b1 or b18 throws and no
			// exposure is tracked.
			properties.put("ad_price", toDouble(returnData.get("b18")));//预估收益

			SensorsDataAPI.sharedInstance().track(AdEventKeys.AD_EXPOSURE, properties);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void trackAppInstall(){
		LogUtils.d(TAG,"记录激活事件");
		try {
			JSONObject properties = new JSONObject();
			properties.put("DownloadChannel", "XXX");
			// Records activation with the fixed DownloadChannel value set above; any exception is
			// caught and printed.
			SensorsDataAPI.sharedInstance().trackAppInstall(properties);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 触发事件
	public static void trackEvent(String eventName, JSONObject properties){

		// Passes the name and properties through unchanged; the SDK must already be started by
		// init.
		SensorsDataAPI.sharedInstance().track(eventName, properties);
	}
	public static void userProfileSet(String key,String value){
		try {
			JSONObject person = new JSONObject();
			// Sets one string profile attribute; profileSet replaces any earlier value stored
			// under that key.
			person.put(key, value);
			SensorsDataAPI.sharedInstance().profileSet(person);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
