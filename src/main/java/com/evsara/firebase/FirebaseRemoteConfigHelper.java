/*
 * Wraps one shared Firebase Remote Config instance in static methods. init starts a fetch and then
 * fetchAndActivate, and when that second task completes it sets a static flag that isInit reports.
 * The typed getters read whatever values are active at call time, so reads made before the flag
 * turns true return earlier active values or the library defaults. Both listeners are tied to the
 * given Activity and are removed if it stops first, in which case the flag stays false.
 */
package com.evsara.firebase;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evsara.utils.LogUtils;

//region Firebase
public class FirebaseRemoteConfigHelper
{
	private static String logTag = "FirebaseData";
	/**
	 * Obtained when the class is first loaded, so the default FirebaseApp must already be
	 * initialized by then.
	 */
	private static FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
	/**
	 * Written only through setInitialized, which the completion callback in init calls; read by
	 * isInit.
	 */
	private static boolean initialized = false;
	
	
	public static FirebaseRemoteConfig getRemoteConfig()
	{
		return remoteConfig;
	}
	
	/**
	 * Returns the stored value, so the result always equals the argument.
	 */
	public static boolean setInitialized(boolean init)
	{
		initialized = init;
		return initialized;
	}

	/**
	 * Each getter looks the key up twice, once as a string for the log and once typed; a value
	 * that can't be read as a boolean yields false.
	 */
	public static boolean getBoolValue(String key)
	{
		LogUtils.d(logTag, key + ": " + remoteConfig.getString(key));
		return remoteConfig.getBoolean(key);
	}
	
	/**
	 * Returns a long despite the name; a value that can't be parsed as a number yields 0.
	 */
	public static long getIntValue(String key)
	{
		LogUtils.d(logTag, key + ": " + remoteConfig.getString(key));
		return remoteConfig.getLong(key);
	}
	
	public static double getDoubleValue(String key)
	{
		LogUtils.d(logTag, key + ": " + remoteConfig.getString(key));
		return remoteConfig.getDouble(key);
	}
	
	public static String getStringValue(String key)
	{
		LogUtils.d(logTag, key + ": " + remoteConfig.getString(key));
		return remoteConfig.getString(key);
	}
	
	public static void init(Activity activity)
	{
		// Fetching with a minimum interval of 0 means cached values are never reused. The
		// initialized flag is set once fetchAndActivate completes, whether or not the fetch
		// succeeded.
		remoteConfig.fetch(0).addOnCompleteListener(activity, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				// Activation makes the fetched values visible to the getters; the result of the
				// first fetch is not inspected before this runs.
				FirebaseRemoteConfigHelper.getRemoteConfig().fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>()
				{
					@Override
					public void onComplete(Task<Boolean> activated)
					{
						FirebaseRemoteConfigHelper.setInitialized(true);
					}
				});
			}
		});
	}
	
	/**
	 * False until the activation callback runs, and stays true afterwards unless
	 * setInitialized(false) is called.
	 */
	public static boolean isInit()
	{
		return initialized;
	}
}
//endregion
