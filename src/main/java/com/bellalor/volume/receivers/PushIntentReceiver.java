package com.bellalor.volume.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.SplashActivity;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.wil.VolumeApplication;
import com.urbanairship.push.PushManager;

/**
 * Urban Airship's intent receiver. It keeps the APID of a valid registration and routes an opened
 * notification: to the live main activity, or else through a fresh start of the app. The push
 * extras are "notification_group_id", "t" (type) and "tid" (the typed object's id).
 */
public class PushIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
			if (intent.getBooleanExtra(PushManager.EXTRA_REGISTRATION_VALID, false)) {
				AppSettingsManager.getInstance().setUrbanAirshipApId(intent.getStringExtra(PushManager.EXTRA_APID));
			}
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			String groupId = intent.getStringExtra("notification_group_id");
			String type = intent.getStringExtra("t");
			String objectTypeId = intent.getStringExtra("tid");

			MainActivity mainActivity = VolumeApplication.getMainActivity();
			if (mainActivity != null) {
				mainActivity.onNotificationOpened(groupId, type, objectTypeId);
			} else {
				Intent launch = new Intent(context, SplashActivity.class);
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (groupId != null) launch.putExtra("notification_group_id", groupId);
				if (type != null) launch.putExtra("t", type);
				if (objectTypeId != null) launch.putExtra("tid", objectTypeId);
				context.startActivity(launch);
			}
		}
	}
}
