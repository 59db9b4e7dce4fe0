/*
 * Shows a white updating animation over a transparent window while AssetManager refreshes the
 * dynamic assets. It registers itself as the listener before starting the update. Per-asset
 * results are ignored; only the completion callback acts, refreshing the main activity's menu
 * images on the UI thread and finishing this screen about three seconds later.
 */
package com.bellalor.volume.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.bellalor.volume.enums.DynamicAssetType;
import com.bellalor.volume.interfaces.AssetUpdateListener;
import com.bellalor.volume.interfaces.DynamicAsset;
import com.bellalor.volume.managers.AssetManager;
import com.bellalor.volume.widgets.UpdatingAnimation;
import com.bellalor.wil.R;
import com.bellalor.wil.VolumeApplication;

public class AssetUpdateActivity extends BaseActivity implements AssetUpdateListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_update);
		
		// The transparent window background keeps the screen underneath visible around the
		// animation.
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		
		UpdatingAnimation animation = (UpdatingAnimation) findViewById(R.id.asset_updating_progressbar);
		Drawable d = getResources().getDrawable(R.drawable.updating_progressbar_lines);
		setColorFilter(d, Color.WHITE);
		Drawable d2 = getResources().getDrawable(R.drawable.updating_progressbar_knob);
		setColorFilter(d2, Color.WHITE);
		animation.setLinesDrawable(d);
		animation.setKnobDrawable(d2);
		
		TextView updatingText = (TextView) findViewById(R.id.asset_updating_text);
		updatingText.setTextColor(Color.WHITE);
		
		// The listener is added before updateAssets, so a completion reported during that call
		// still reaches this activity.
		AssetManager.getInstance().addAssetListener(this);
		AssetManager.getInstance().updateAssets();
	}

	/**
	 * moveTaskToBack(true) sends the whole task to the background and leaves this activity on top,
	 * so it is still showing when the app returns.
	 */
	@Override
	public void onBackPressed() {
		// don't allow backing out of this, only this activity can finish itself
		moveTaskToBack(true);
	}
	
	@Override
	public void onAssetUpdated(DynamicAssetType assetType, DynamicAsset updatedAsset) {
		// this activity manages it's own animations etc.
	}

	@Override
	public void onAssetUpdateFailed(DynamicAssetType assetType, DynamicAsset failedAsset) {		
		// this activity manages it's own animations etc.
	}

	@Override
	public void onAssestsUpdated() {
		// The menu images belong to the main activity's views, so the refresh is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VolumeApplication.getMainActivity().setMenuImages();
			}
		});
		
		// close the activity after a short delay
		new Thread(new Runnable() {
			public void run() {
				try {
					// The wait runs on its own thread so the UI thread is not blocked for the 3000
					// ms; an interrupt ends the wait early but still finishes.
					Thread.sleep(3000);
				} catch (Exception ignored) {}
				
				AssetUpdateActivity.this.finish();
			}
		}).start();
	}
}
