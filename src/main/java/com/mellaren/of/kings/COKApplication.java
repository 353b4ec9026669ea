/*
 * Application class that sets up two shared helpers and then tracks every activity in the process
 * so that exitApp can finish them all. A lifecycle callback adds each activity to a static map
 * when it is created and removes it when it is destroyed, keyed by hashCode. The map is null until
 * onCreate runs.
 */
package com.mellaren.of.kings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.hcg.IF.UtilApplication;

public class COKApplication extends MultiDexApplication
{

	private static final String APP_TAG = "Tencent_Application";
	/**
	 * Two activities with equal hash codes would share one slot, and the later put replaces the
	 * earlier one.
	 */
	private static HashMap<Integer, Activity> activityHashMap;
	public COKApplication()
	{
		super();
	}


	@Override
	public void onCreate()
	{
		super.onCreate();

		activityHashMap= new HashMap<Integer, Activity>();

		UtilApplication.onCreate(this);
		UtilCOKApplication.onCreate(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {
				SDKLog.d(APP_TAG, activity.toString()+"onCreated");
				Log.d(APP_TAG, activity.toString()+"onCreated");
				activityHashMap.put(activity.hashCode(), activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				SDKLog.d(APP_TAG, activity.toString()+"onActivityDestroyed");
				Log.d(APP_TAG, activity.toString()+"onActivityDestroyed");
				activityHashMap.remove(activity.hashCode());
			}
		});
	}


	/**
	 * Finishes each recorded activity that is not already finishing. Activity.isDestroyed exists
	 * only from API level 17, so below that level only isFinishing decides. Entries are not
	 * removed here; onActivityDestroyed removes them once each activity is actually destroyed.
	 */
	public static void exitApp(){
		if(activityHashMap!=null && !activityHashMap.isEmpty()) {
			Iterator iter = activityHashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (entry != null && entry.getValue() != null && !((Activity)entry.getValue()).isFinishing()
				&& (Build.VERSION.SDK_INT<17? true:!((Activity)entry.getValue()).isDestroyed())) {
					((Activity) entry.getValue()).finish();
				}
			}
		}
	}
}
