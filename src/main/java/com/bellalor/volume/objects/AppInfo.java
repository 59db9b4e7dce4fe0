package com.bellalor.volume.objects;

import org.json.JSONObject;

public class AppInfo {
	public static final String TAG = "AppInfo";
	
	/**
	 * All 18 fields stay null when the constructor gets a null object.
	 */
	private String _headerFontColour;
	private String _secondaryFontColour;
	private String _backgroundColour;
	private String _primaryFontColour;
	private String _gradientTopColour;
	private String _gradientBottomColour;
	private String _titlebarHeaderColour;
	private String _titlebarSubHeaderColour;
	private String _tabBarColour;
	private String _linkColour;
	private String _altCellColour;
	private String _twitterHash;
	private String _copyright;
	private String _merchUrl;
	private String _titleColour;
	private String _iconImage;
	private String _twitterAccount;
	private String _appDisplayName;
	
	public String getHeaderFontColour(){return _headerFontColour;}
	public String getSecondaryFontColour(){return _secondaryFontColour;}
	public String getBackgroundColour(){return _backgroundColour;}
	public String getPrimaryFontColour(){return _primaryFontColour;}
	public String getGradientTopColour(){return _gradientTopColour;}
	public String getGradientBottomColour(){return _gradientBottomColour;}
	public String getTitlebarHeaderColour(){return _titlebarHeaderColour;}
	public String getTitlebarSubHeaderColour(){return _titlebarSubHeaderColour;}
	public String getTabBarColour(){return _tabBarColour;}
	public String getLinkColour(){return _linkColour;}
	public String getAltCellColour(){return _altCellColour;}
	public String getTwitterHash(){return _twitterHash;}
	public String getCopyright(){return _copyright;}
	public String getMerchUrl(){return _merchUrl;}
	public String getTitleColour(){return _titleColour;}
	public String getIconImage(){return _iconImage;}
	public String getTwitterAccount(){return _twitterAccount;}
	public String getAppDisplayName(){return _appDisplayName;}
	
	/**
	 * Values are stored with no format check: an absent key becomes "" and a JSON null becomes the
	 * text "null", which, unlike in AndroidInfo, is not mapped to null, so code that parses these
	 * colours must cope with empty or odd text.
	 */
	public AppInfo(JSONObject obj){
		if(obj != null){
			_headerFontColour = obj.optString("header_font_colour");	
			_secondaryFontColour = obj.optString("secondary_font_colour");
			_backgroundColour = obj.optString("background_colour");
			_primaryFontColour = obj.optString("primary_font_colour");
			_gradientTopColour = obj.optString("gradient_top_colour");
			_gradientBottomColour = obj.optString("gradient_bottom_colour");
			_titlebarHeaderColour = obj.optString("titlebar_header_colour");
			_titlebarSubHeaderColour = obj.optString("titlebar_subheader_colour");
			_tabBarColour = obj.optString("tab_bar_colour");
			_linkColour = obj.optString("link_colour");
			_altCellColour = obj.optString("alt_cell_colour");
			_twitterHash = obj.optString("twitter_hash");
			_copyright = obj.optString("copyright");
			_merchUrl = obj.optString("merch_url");
			_titleColour = obj.optString("title_colour");
			_iconImage = obj.optString("icon_image");
			_twitterAccount = obj.optString("twitter_account");
			_appDisplayName = obj.optString("app_display_name");
		}
	}
}
