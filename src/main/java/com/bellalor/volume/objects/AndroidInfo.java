/*
 * Holds the menu header and footer image URLs and their creation times from JSON. A null object
 * leaves both URLs null and both times 0.
 */
package com.bellalor.volume.objects;

import org.json.JSONObject;

public class AndroidInfo {
	public static final String TAG = "AndroidInfo";
	
	private String _menuHeaderUrl;
	private String _menuFooterUrl;
	
	private long _headerCreationTime;
	private long _footerCreationTime;
	
	public String getMenuHeaderImageUrl(){return _menuHeaderUrl;}
	public String getMenuFooterImageUrl(){return _menuFooterUrl;}
	public long getHeaderCreationTime(){return _headerCreationTime;}
	public long getFooterCreationTime(){return _footerCreationTime;}

	public AndroidInfo(JSONObject obj){
		_menuHeaderUrl = null;
		_menuFooterUrl = null;
		_headerCreationTime = 0;
		_footerCreationTime = 0;

		if(obj != null){
			_menuHeaderUrl = obj.optString("menu_header_image");
			_menuFooterUrl = obj.optString("menu_footer_image");
			_headerCreationTime = obj.optLong("menu_header_creation_time");
			_footerCreationTime = obj.optLong("menu_footer_creation_time");
			
			// A JSON null arrives from optString as the text "null" and is turned into a real null
			// here, while a missing key gives "" and stays "".
			if(_menuHeaderUrl.equalsIgnoreCase("null")){
				_menuHeaderUrl = null;
			}
			
			if(_menuFooterUrl.equalsIgnoreCase("null")){
				_menuFooterUrl = null;
			}
		}
	}
}
