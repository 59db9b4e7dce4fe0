package com.bellalor.volume.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.models.AppInfoModel;
import com.bellalor.volume.objects.AppInfo;
import com.bellalor.wil.R;
import com.bellalor.wil.VolumeApplication;

/**
 * Singleton holding the band's colours. Until the app info arrives they are the ones stored from
 * the last app info, or else the resource defaults. Reads VolumeApplication.APPLICATION, so it
 * must be set before the first getInstance call.
 */
public class SkinManager {

	public static final String PREFS_NAME = "Vol.meSkinSettingsPrefs";

	private static SkinManager _instance = null;

	private int _backgroundColour;
	private int _gradientTopColour;
	private int _linkColour;
	private int _primaryFontColour;
	private int _titleBarColour;
	private int _titleBarTextColour;
	private int _errorBackgroundColour;
	private int _errorMessageColour;

	private SkinManager() {
		Resources res = VolumeApplication.APPLICATION.getResources();
		_errorBackgroundColour = res.getColor(R.color.error_fragment_background);
		_errorMessageColour = res.getColor(R.color.error_fragment_text);
		loadSettingsFromSharedPreferences();
	}

	public static SkinManager getInstance() {
		if (_instance == null) {
			_instance = new SkinManager();
		}
		return _instance;
	}

	private void loadSettingsFromSharedPreferences() {
		Resources res = VolumeApplication.APPLICATION.getResources();
		SharedPreferences settings = VolumeApplication.APPLICATION.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		_backgroundColour = settings.getInt(Constants.PREFS_SKIN_SETTINGS_BACKGROUND_COLOUR, res.getColor(R.color.background_colour));
		_gradientTopColour = settings.getInt(Constants.PREFS_SKIN_SETTINGS_GRADIENT_TOP_COLOUR, res.getColor(R.color.gradient_top_colour));
		_linkColour = settings.getInt(Constants.PREFS_SKIN_SETTINGS_LINK_COLOUR, res.getColor(R.color.link_colour));
		_primaryFontColour = settings.getInt(Constants.PREFS_SKIN_SETTINGS_PRIMARY_FONT_COLOUR, res.getColor(R.color.primary_font_colour));
		_titleBarColour = settings.getInt(Constants.PREFS_SKIN_SETTINGS_TITLE_BAR_COLOUR, res.getColor(R.color.title_bar_colour));
		_titleBarTextColour = settings.getInt(Constants.PREFS_SKIN_SETTINGS_TITLE_BAR_TEXT_COLOUR, res.getColor(R.color.title_bar_text_colour));
	}

	/**
	 * Stores each colour the app info gives in a readable form ("#RRGGBB" or "RRGGBB"); a missing,
	 * empty, "null" or malformed one keeps the colour it replaces.
	 */
	public void setValuesFromAppInfo(AppInfoModel appInfoModel) {
		AppInfo appInfo = appInfoModel.getAppInfo();
		SharedPreferences.Editor editor = VolumeApplication.APPLICATION.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		putColour(editor, Constants.PREFS_SKIN_SETTINGS_BACKGROUND_COLOUR, appInfo.getBackgroundColour());
		putColour(editor, Constants.PREFS_SKIN_SETTINGS_GRADIENT_TOP_COLOUR, appInfo.getGradientTopColour());
		putColour(editor, Constants.PREFS_SKIN_SETTINGS_LINK_COLOUR, appInfo.getLinkColour());
		putColour(editor, Constants.PREFS_SKIN_SETTINGS_PRIMARY_FONT_COLOUR, appInfo.getPrimaryFontColour());
		putColour(editor, Constants.PREFS_SKIN_SETTINGS_TITLE_BAR_COLOUR, appInfo.getGradientBottomColour());
		putColour(editor, Constants.PREFS_SKIN_SETTINGS_TITLE_BAR_TEXT_COLOUR, appInfo.getTitlebarHeaderColour());
		editor.commit();
		loadSettingsFromSharedPreferences();
	}

	private void putColour(SharedPreferences.Editor editor, String key, String colour) {
		if (colour == null || colour.length() == 0 || colour.equalsIgnoreCase("null")) {
			return;
		}
		try {
			editor.putInt(key, Color.parseColor(colour.startsWith("#") ? colour : "#" + colour));
		} catch (IllegalArgumentException e) {
			// Not a colour: the current one stays.
		}
	}

	public int getBackgroundColor() {
		return _backgroundColour;
	}

	public int getPrimaryFontColor() {
		return _primaryFontColour;
	}

	public int getLinkTextColor() {
		return _linkColour;
	}

	public int getTitleBarColour() {
		return _titleBarColour;
	}

	public int getTitleBarTextColour() {
		return _titleBarTextColour;
	}

	/**
	 * Buttons and dialog titles sit on the title bar colour, so they take its text colour.
	 */
	public int getButtonTextColour() {
		return _titleBarTextColour;
	}

	public int getErrorBackgroundColor() {
		return _errorBackgroundColour;
	}

	public int getErrorMessageColor() {
		return _errorMessageColour;
	}

	/**
	 * The title bar gradient, from the top colour down to the title bar colour. A new drawable on
	 * each call, since one drawable must not back several views.
	 */
	public Drawable getTitleBarDrawable() {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { _gradientTopColour, _titleBarColour });
	}

	/**
	 * The gradient from the top colour down to the background colour, or null when the two are the
	 * same and the plain background colour will do.
	 */
	public Drawable getMenuBackgroundDrawable() {
		if (_gradientTopColour == _backgroundColour) {
			return null;
		}
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { _gradientTopColour, _backgroundColour });
	}

	/**
	 * The app ships no font file, so the skin uses the system default typeface.
	 */
	public Typeface getCustomTypeFace() {
		return Typeface.DEFAULT;
	}

	/**
	 * A null drawable is ignored. SRC_ATOP recolours the drawable's opaque pixels and keeps its
	 * alpha.
	 */
	public void setColorFilter(Drawable d, int color) {
		if (d != null) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
}
