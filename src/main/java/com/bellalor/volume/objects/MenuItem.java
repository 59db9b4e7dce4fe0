/*
 * Holds one menu entry read from JSON and resolves its icon file name to a bundled drawable
 * resource id once, in the constructor, so callers can use getIconResourceId without further
 * lookup. The raw icon name, title, controller and URL are kept as strings.
 */
package com.bellalor.volume.objects;

import com.bellalor.wil.R;

import org.json.JSONObject;

/**
 * Object class representation of Menu Item information
 */
public class MenuItem {
	
	private String _icon;
	private String _title;
	private String _controller;
	private String _url;
	/**
	 * Stays 0 when the constructor gets null JSON; otherwise it holds one of the drawable ids
	 * below.
	 */
	private int _iconResourceId;
	
	public String getIcon() { return _icon; }
	public int getIconResourceId() { return _iconResourceId; }
	public String getTitle() { return _title; }
	public String getController() { return _controller; }
	public String getURL() { return _url; }
	
	/**
	 * object constructor
	 */
	public MenuItem(JSONObject jsonMenuItem) {
		if(jsonMenuItem != null) {
			_icon = jsonMenuItem.optString("icon");
			_title = jsonMenuItem.optString("title");
			_controller = jsonMenuItem.optString("controller");
			_url = jsonMenuItem.optString("url");
			
			// Names match case-insensitively, so "Gift.PNG" maps the same way as "gift.png".
			if(_icon.equalsIgnoreCase("gift.png")) {
				_iconResourceId = R.drawable.gift_menu;
			} else if(_icon.equalsIgnoreCase("notifications.png")) {
				_iconResourceId = R.drawable.notifications_menu;
			} else if(_icon.equalsIgnoreCase("accounts.png")) {
				_iconResourceId = R.drawable.accounts;
			} else if(_icon.equalsIgnoreCase("social.png")) {
				_iconResourceId = R.drawable.social_menu;
			} else if(_icon.equalsIgnoreCase("news.png")) {
				_iconResourceId = R.drawable.news_menu;
			} else if(_icon.equalsIgnoreCase("merch.png")) {
				_iconResourceId = R.drawable.merch_menu;
			} else if(_icon.equalsIgnoreCase("events.png")) {
				_iconResourceId = R.drawable.events_menu;
			} else if(_icon.equalsIgnoreCase("globe.png")) {
				_iconResourceId = R.drawable.globe_menu;
			} else if(_icon.equalsIgnoreCase("bio.png")) {
				_iconResourceId = R.drawable.bio_menu;
			} else if(_icon.equalsIgnoreCase("songs.png")) {
				_iconResourceId = R.drawable.songs_menu;
			} else if(_icon.equalsIgnoreCase("videos.png")) {
				_iconResourceId = R.drawable.videos_menu;
			} else if(_icon.equalsIgnoreCase("flag.png")) {
				_iconResourceId = R.drawable.flag;
			} else if(_icon.equalsIgnoreCase("messages.png")) {
				_iconResourceId = R.drawable.message_menu;
			} else if(_icon.equalsIgnoreCase("offers.png")) {
				_iconResourceId = R.drawable.offers_menu;
			} else {
				// Any unknown or missing name (optString gives "") falls back to the same
				// globe_menu drawable used for "globe.png".
				_iconResourceId = R.drawable.globe_menu;
			}
		}
	}
}
