/*
 * Caches the app's configuration and a few per-fan values loaded from a private SharedPreferences
 * file, with built-in resource values as defaults for keys not yet stored. Loading happens when
 * the singleton is first created and again after every setter that writes preferences, so getters
 * read the in-memory copy and each write is committed before the reload. Menu entries are parsed
 * from a stored JSON array into MenuItem objects and can be looked up by position or controller
 * name. The prize, notification and campaign flags live only in memory and are not saved.
 */
package com.bellalor.volume.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellalor.volume.models.AppInfoModel;
import com.bellalor.volume.models.FanUpdateModel;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.wil.R;
import com.bellalor.wil.VolumeApplication;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class AppSettingsManager {
	
	public static final String PREFS_NAME = "Vol.meAppSettingsPrefs";
	
	private static AppSettingsManager _instance = null;
	private VolumeApplication _application;
	private ArrayList<MenuItem> _menuItems;
	private String _menuItemsJSONString;
	
	//Shared Preferences
	private int _bandId;
	private String _bandName;
	private String _facebookAppId;
	private String _twitterConsumerKey;
	private String _twitterConsumerSecret;
	private String _pushNotificationSender;
	private String _urbanAirshipAppKey, _urbanAirshipAppSecret;
	private String _appVersion;
	private String _copyrightString;
	private String _twitterAccount;
	private String _twitterHash;
	private boolean _hasUnredeemed = false;
	private String _welcomeDisplayedIds;
	private int _fanId;
	private String _urbanAirshipAppId;
	private boolean _hasNotification = false;
	private boolean _hasCampaign = false;
	private boolean _hasCampaignMessage = false;
	private boolean _hasRdio = false;
	
	private ArrayList<Integer> _tweetedPrizes;
	
	/**
	 * Reads VolumeApplication.APPLICATION, so that must be set before the first getInstance call.
	 */
	private AppSettingsManager() {
		_application = VolumeApplication.APPLICATION;
		loadSettingsFromSharedPreferences();
	}
	
	public static AppSettingsManager getInstance() {
		if(_instance == null ) {
			_instance = new AppSettingsManager();
		}
		return _instance;
	}
	
	public void loadSettingsFromSharedPreferences() {
		try {
			// Builds versionName, a dot, then versionCode, e.g. name 2.1 and code 14 give 2.1.14;
			// any failure in the lookup leaves the fallback string.
			_appVersion = VolumeApplication.APPLICATION.getPackageManager().getPackageInfo(VolumeApplication.APPLICATION.getPackageName(), 0).versionName+"."+VolumeApplication.APPLICATION.getPackageManager().getPackageInfo(VolumeApplication.APPLICATION.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			_appVersion = "-1.0.0";
		}
		// Every preference-backed field is reassigned on each call, replacing earlier cached
		// values; the in-memory flags are not touched here.
		SharedPreferences settings = _application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Keys absent from the file fall back to resource values, so values stored by the setters
        // override the built-in configuration.
        _bandId = settings.getInt("band_id", _application.getResources().getInteger(R.integer.band_id));
        _bandName = settings.getString("band_name", _application.getResources().getString(R.string.str_volume));
        _facebookAppId = settings.getString("facebook_app_id", _application.getResources().getString(R.string.facebook_app_id));
        _twitterConsumerKey = settings.getString("twitter_consumer_key", _application.getResources().getString(R.string.twitter_consumer_key));
        _twitterConsumerSecret = settings.getString("twitter_consumer_secret", _application.getResources().getString(R.string.twitter_consumer_secret));
        _pushNotificationSender = settings.getString("push_notification_sender", _application.getResources().getString(R.string.push_notification_sender));
        _urbanAirshipAppSecret = settings.getString("urban_airship_app_secret", _application.getResources().getString(R.string.push_notification_app_secret));
        _urbanAirshipAppKey = settings.getString("urban_airship_app_key", _application.getResources().getString(R.string.push_notification_app_key));
        _copyrightString = settings.getString("copyright_string", _application.getResources().getString(R.string.copyright_info));
        _twitterAccount = settings.getString("twitter_account", _application.getResources().getString(R.string.band_twitter));
        _twitterHash = settings.getString("twitter_hash", _application.getResources().getString(R.string.twitter_hash));
        _menuItemsJSONString = settings.getString("menu_json", "");
        // Stays -1 until setValuesFromFanUpdate stores a parsed id.
        _fanId = settings.getInt("fan_id", -1);
        _urbanAirshipAppId = settings.getString("ua_ap_id", "");
        _welcomeDisplayedIds = settings.getString("welcome_displayed_ids", "");
        
        // Text that does not parse as a JSON array is caught below and leaves an empty list rather
        // than null.
        try {
        	JSONArray array = new JSONArray(_menuItemsJSONString);
        	int len = array.length();
        	_menuItems = new ArrayList<MenuItem>();
        	for(int i = 0; i < len; ++i) {
        		// optJSONObject returns null for elements that are not objects, and that null is
        		// passed to MenuItem as is.
        		_menuItems.add(new MenuItem(array.optJSONObject(i)));
        	}
        } catch(JSONException e) {
        	_menuItems = new ArrayList<MenuItem>();
        }
	}
	
	public int getBandId() {
		return _bandId;
	}
	
	public String getFacebookAppId() {
		return _facebookAppId;
	}
	
	public String getTwitterConsumerKey() {
		return _twitterConsumerKey;
	}
	
	public String getTwitterConsumerSecret() {
		return _twitterConsumerSecret;
	}

	public boolean isUrbanAirshipInProduction() {
		return true;
	}
	
	public String getUrbanAirshipTransport() {
		return "gcm";
	}
	
	public String getGCMSender() {
		return _pushNotificationSender;
	}
	
	public String getUrbanAirshipAppKey() {
		return _urbanAirshipAppKey;
	}
	
	public String getUrbanAirshipAppSecret() {
		return _urbanAirshipAppSecret;
	}
	
	public String getApplicationVersion() {
		return _appVersion;
	}
	
	public String getCopyrightString() {
		return _copyrightString;
	}
	
	public boolean hasRdioEnabled() {
		return _hasRdio;
	}
	
	public int getFanId() {
		return _fanId;
	}
	
	public String getUrbanAirshipAppId() {
		return _urbanAirshipAppId;
	}
	
	/**
	 * These set/get flag pairs are held only in this instance and are lost when the process ends.
	 */
	public void setHasUnredeemedPrizes(boolean hasUnredeemed) {
		_hasUnredeemed = hasUnredeemed;
	}
	
	public boolean hasUnredeemedPrizes() {
		return _hasUnredeemed;
	}
	
	public void setHasNotification(boolean hasNotification) {
		_hasNotification = hasNotification;
	}
	
	public boolean hasNotification() {
		return _hasNotification;
	}
	
	public void setHasCampaign(boolean hasCampaign) {
		_hasCampaign = hasCampaign;
	}
	
	public boolean hasCampaign() {
		return _hasCampaign;
	}
	
	public void setHasCampaignMessage(boolean hasMessage) {
		_hasCampaignMessage = hasMessage;
	}
	
	public boolean hasCampaignMessage() {
		return _hasCampaignMessage;
	}
	
	public void setValuesFromAppInfo(AppInfoModel appInfoModel) {
		SharedPreferences settings = _application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString("copyright_string", appInfoModel.getAppInfo().getCopyright()).commit();
		settings.edit().putString("twitter_account", appInfoModel.getAppInfo().getTwitterAccount()).commit();
		settings.edit().putString("twitter_hash", appInfoModel.getAppInfo().getTwitterHash()).commit();
        loadSettingsFromSharedPreferences();
	}
	
	public void setValuesFromFanUpdate(FanUpdateModel fanUpdateModel) {
		SharedPreferences settings = _application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			// A non-numeric fan id, or any other exception while reading it, is ignored and the
			// previously stored fan_id stays; the reload still runs.
			settings.edit().putInt("fan_id", Integer.parseInt(fanUpdateModel.getFan().getId())).commit();
		} catch(Exception e) {
			
		}
		loadSettingsFromSharedPreferences();
	}
	
	public void setMenuJSON(String menuJSON) {
		SharedPreferences settings = _application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Stores the raw text; parsing happens in the reload, so invalid JSON here results in an
		// empty menu.
		settings.edit().putString("menu_json", menuJSON).commit();
		loadSettingsFromSharedPreferences();
	}
	
	public void setUrbanAirshipApId(String apid) {
		SharedPreferences settings = _application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString("ua_ap_id", apid).commit();
		loadSettingsFromSharedPreferences();
	}
	
	public ArrayList<MenuItem> getMenuItems() {
		return _menuItems;
	}
	
	public String getBandsTwitterHandle() {
		// Prefixes @, e.g. example becomes @example; a null account gives @null through string
		// concatenation.
		return "@"+_twitterAccount;
	}
	
	public String getBandsTwitterAccount() {
		return _twitterAccount;
	}

	public String getBandName() {
		return _bandName;
	}
	
	public MenuItem getMenuItem(int position) throws IndexOutOfBoundsException {
		// Position must be between 0 and size minus 1; otherwise ArrayList throws
		// IndexOutOfBoundsException.
		return _menuItems.get(position);
	}
	
	public MenuItem getMenuItemFromController(String ctrl) {
		// Returns the first item whose controller matches ignoring case, e.g. news matches News,
		// or null when none does.
		Iterator<MenuItem> it = _menuItems.iterator();
		while(it.hasNext()) {
			MenuItem cur = it.next();
			if(cur.getController().equalsIgnoreCase(ctrl)) {
				return cur;
			}
		}
		return null;
	}
	
}
