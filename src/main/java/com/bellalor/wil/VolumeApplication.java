package com.bellalor.wil;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bellalor.volume.activities.BaseActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.receivers.PushIntentReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The application: a static handle on itself, the stack of created activities and the live main
 * activity. Starting it takes off push.
 */
public class VolumeApplication extends Application {

	public static final String PREFS_NAME = "Vol.meApplicationPrefs";

	public static VolumeApplication APPLICATION;

	private static ArrayList<BaseActivity> _activityStack = new ArrayList<BaseActivity>();
	private static MainActivity _mainActivity = null;
	private static String _deviceId = null;
	private static RequestQueue _requestQueue = null;

	@Override
	public void onCreate() {
		super.onCreate();
		APPLICATION = this;

		AppSettingsManager settings = AppSettingsManager.getInstance();
		AirshipConfigOptions options = new AirshipConfigOptions();
		options.productionAppKey = settings.getUrbanAirshipAppKey();
		options.productionAppSecret = settings.getUrbanAirshipAppSecret();
		options.developmentAppKey = settings.getUrbanAirshipAppKey();
		options.developmentAppSecret = settings.getUrbanAirshipAppSecret();
		options.gcmSender = settings.getGCMSender();
		options.transport = settings.getUrbanAirshipTransport();
		options.inProduction = settings.isUrbanAirshipInProduction();
		UAirship.takeOff(this, options);

		PushManager.shared().setIntentReceiver(PushIntentReceiver.class);
		PushManager.shared().enablePush();
	}

	public static void addActivityToStack(BaseActivity activity) {
		_activityStack.add(activity);
	}

	public static void removeActivityFromStack(BaseActivity activity) {
		_activityStack.remove(activity);
	}

	/**
	 * A copy, so the caller may finish activities while walking it.
	 */
	public static ArrayList<BaseActivity> getActivityStackSnapShot() {
		return new ArrayList<BaseActivity>(_activityStack);
	}

	public static MainActivity getMainActivity() {
		return _mainActivity;
	}

	public static void setMainActivity(MainActivity mainActivity) {
		_mainActivity = mainActivity;
	}

	public static int getScreenWidth() {
		return APPLICATION.getResources().getDisplayMetrics().widthPixels;
	}

	public boolean isPhone() {
		return getResources().getConfiguration().smallestScreenWidthDp < Constants.MAX_PHONE_SCREEN_DP;
	}

	/**
	 * A random id made on first use and kept in preferences, so it names this install.
	 */
	public static synchronized String getUniqueDeviceId() {
		if (_deviceId == null) {
			SharedPreferences settings = APPLICATION.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			_deviceId = settings.getString("device_id", null);
			if (_deviceId == null) {
				_deviceId = UUID.randomUUID().toString();
				settings.edit().putString("device_id", _deviceId).commit();
			}
		}
		return _deviceId;
	}

	/**
	 * The one Volley queue for the app's images, started on first use and kept for the process,
	 * so that screens and adapters start no request threads of their own that nothing stops.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (_requestQueue == null) {
			_requestQueue = Volley.newRequestQueue(APPLICATION);
		}
		return _requestQueue;
	}

	/**
	 * Stops the preview stream without telling a listener, whose screen may already be gone.
	 */
	public static void stopPlayerService() {
		PlayerManager playerManager = PlayerManager.getInstance();
		playerManager.setPlayerListener(null);
		playerManager.stopPlayback();
	}
}
