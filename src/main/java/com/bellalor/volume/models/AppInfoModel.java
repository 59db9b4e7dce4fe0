package com.bellalor.volume.models;

import com.bellalor.volume.objects.AndroidInfo;
import com.bellalor.volume.objects.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app info reply: skin and settings under "AppInfo", menu images under "AndroidInfo" and the
 * drawer menu under "Menu". AppInfo and AndroidInfo are built even when their object is missing.
 */
public class AppInfoModel {
	public static final String TAG = "AppInfoModel";
	
	private AppInfo _appInfo;
	private AndroidInfo _androidInfo;
	private String _menuJSON;
	
	public AppInfo getAppInfo(){return _appInfo;}
	public AndroidInfo getAndroidInfo(){return _androidInfo;}
	/**
	 * The "Menu" array as text, in the form AppSettingsManager.setMenuJSON stores; null without
	 * one.
	 */
	public String getMenuJSON(){return _menuJSON;}
	
	public AppInfoModel(JSONObject obj) {
		_appInfo = new AppInfo(obj.optJSONObject("AppInfo"));
		_androidInfo = new AndroidInfo(obj.optJSONObject("AndroidInfo"));
		JSONArray menu = obj.optJSONArray("Menu");
		if(menu != null){
			_menuJSON = menu.toString();
		}
	}
}
