/*
 * Contract each account type implements so one manager can drive them alike: connect with an
 * Activity, disconnect, report identity fields, run numbered actions with Bundle parameters and
 * take activity results, reporting back through the single listener it is given.
 */
package com.bellalor.volume.interfaces;

import android.app.Activity;
import android.os.Bundle;

public interface AccountConnector {

	public void connect(Activity activityContext, boolean isManual);
	public void disconnect();
	public boolean isConnected();
	public String getUserId();
	public String getUsername();
	public String getRealName();
	public String getProfileImageUrl();
	public void execute(int action, Bundle params, Activity activityContext);
	public void execute(int action, Bundle params);
	public void setAccountConnectionListener(AccountConnectionListener listener);
	public void onActivityResult(Activity activityContext, int resultCode, Object result);
	public String get(String key);
	
}
