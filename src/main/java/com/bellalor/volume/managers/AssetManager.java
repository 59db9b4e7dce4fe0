package com.bellalor.volume.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellalor.volume.dynamicassets.BaseDynamicAsset;
import com.bellalor.volume.dynamicassets.MenuFooterImage;
import com.bellalor.volume.dynamicassets.MenuHeaderImage;
import com.bellalor.volume.enums.DynamicAssetType;
import com.bellalor.volume.interfaces.AssetListener;
import com.bellalor.volume.interfaces.AssetUpdateListener;
import com.bellalor.volume.interfaces.DynamicAsset;
import com.bellalor.volume.objects.AndroidInfo;
import com.bellalor.wil.VolumeApplication;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Singleton that keeps the downloadable assets of the android info up to date. An asset is pending
 * when it has a url and its creation time is newer than the one stored for its last download.
 * Reads VolumeApplication.APPLICATION, so it must be set before the first getInstance call.
 */
public class AssetManager implements AssetListener {

	public static final String PREFS_NAME = "Vol.meAssetPrefs";

	private static AssetManager _instance = null;

	private EnumMap<DynamicAssetType, BaseDynamicAsset> _assets = new EnumMap<DynamicAssetType, BaseDynamicAsset>(DynamicAssetType.class);
	private ArrayList<AssetUpdateListener> _listeners = new ArrayList<AssetUpdateListener>();
	private boolean _updating = false;

	private AssetManager() {}

	public static AssetManager getInstance() {
		if (_instance == null) {
			_instance = new AssetManager();
		}
		return _instance;
	}

	public synchronized void initialize(AndroidInfo androidInfo) {
		_assets.put(DynamicAssetType.MENU_HEADER, new MenuHeaderImage(androidInfo));
		_assets.put(DynamicAssetType.MENU_FOOTER, new MenuFooterImage(androidInfo));
	}

	/**
	 * The path is known before initialize, so the callers can always test whether the file exists.
	 */
	public String getAssetPath(DynamicAssetType type) {
		String name = (type == DynamicAssetType.MENU_HEADER) ? MenuHeaderImage.IMAGE_NAME : MenuFooterImage.IMAGE_NAME;
		return VolumeApplication.APPLICATION.getFilesDir().getPath() + "/" + name;
	}

	public synchronized boolean hasPendingUpdates() {
		return !getPendingAssets().isEmpty();
	}

	public synchronized void addAssetListener(AssetUpdateListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	/**
	 * Downloads the pending assets one after another on a worker thread, telling the listeners about
	 * each and, at the end, that all are done. A call while an update runs only waits for that one.
	 */
	public synchronized void updateAssets() {
		if (_updating) {
			return;
		}
		_updating = true;
		final ArrayList<BaseDynamicAsset> pending = getPendingAssets();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (BaseDynamicAsset asset : pending) {
					asset.setAssetListener(AssetManager.this);
					asset.update();
				}
				finishUpdate();
			}
		}).start();
	}

	private ArrayList<BaseDynamicAsset> getPendingAssets() {
		SharedPreferences settings = VolumeApplication.APPLICATION.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		ArrayList<BaseDynamicAsset> pending = new ArrayList<BaseDynamicAsset>();
		for (DynamicAssetType type : _assets.keySet()) {
			BaseDynamicAsset asset = _assets.get(type);
			String url = asset.getUrl();
			if (url != null && url.length() > 0 && asset.getCreationTime() > settings.getLong(type.name(), 0)) {
				pending.add(asset);
			}
		}
		return pending;
	}

	private void finishUpdate() {
		ArrayList<AssetUpdateListener> listeners;
		synchronized (this) {
			_updating = false;
			// The listeners came for this update; none has a way to remove itself.
			listeners = new ArrayList<AssetUpdateListener>(_listeners);
			_listeners.clear();
		}
		for (AssetUpdateListener listener : listeners) {
			listener.onAssestsUpdated();
		}
	}

	@Override
	public void onAssetUpdated(DynamicAssetType type, DynamicAsset updatedAsset) {
		SharedPreferences settings = VolumeApplication.APPLICATION.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putLong(type.name(), ((BaseDynamicAsset) updatedAsset).getCreationTime()).commit();
		for (AssetUpdateListener listener : getListeners()) {
			listener.onAssetUpdated(type, updatedAsset);
		}
	}

	@Override
	public void onAssetUpdateFailed(DynamicAssetType type, DynamicAsset failedAsset) {
		for (AssetUpdateListener listener : getListeners()) {
			listener.onAssetUpdateFailed(type, failedAsset);
		}
	}

	private synchronized ArrayList<AssetUpdateListener> getListeners() {
		return new ArrayList<AssetUpdateListener>(_listeners);
	}
}
