/*
 * Shows a campaign info window styled as a dialog and tinted with the current skin colours. On
 * phones it is sized to the screen width minus a margin. It slides in from above and drops out
 * with a random animation when finished. getCampaign reads the first campaign from the shared data
 * manager's campaigns model.
 */
package com.bellalor.volume.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.CampaignsModel;
import com.bellalor.volume.objects.Campaign;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

import java.util.ArrayList;

public class CampaignInfoActivity extends BaseActivity
{
	public static final String TAG = "CampaignInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_info);
		setFinishOnTouchOutside(false);

		// Set window size (phones only)
		if(getVolumeApplication().isPhone())
			getWindow().setLayout((int) (VolumeApplication.getScreenWidth() - getResources().getDimension(R.dimen.default_padding) * 4), LayoutParams.WRAP_CONTENT);

		// Background
		Drawable bg = getResources().getDrawable(R.drawable.dialog_background_colored);
		// SRC_ATOP keeps the drawable's alpha shape but paints it in the skin background colour,
		// so the dialog outline survives the recolouring.
		bg.setColorFilter(SkinManager.getInstance().getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

		// Tints the close icon with the title bar text colour so it stays readable on the skinned
		// background.
		setColorFilter(getResources().getDrawable(R.drawable.close_campaign_winner), SkinManager.getInstance().getTitleBarTextColour());

		getWindow().setBackgroundDrawable(bg);
		overridePendingTransition(R.anim.slide_in_down, 0);
	}

	@Override
	public void finish()
	{
		super.finish();
		// The exit animation is set after super.finish() so it replaces the default closing
		// transition.
		overridePendingTransition(0, Utilities.getRandomDropAnimation());
	}

	/**
	 * Returns null when there is no campaigns model, or its list is null or empty. Otherwise it
	 * returns only the first campaign of the list.
	 */
	public Campaign getCampaign() {
		DataManager dataManager = DataManager.getInstance();
		CampaignsModel campaignsModel = dataManager.getCampaignsData();
		ArrayList<Campaign> campaigns = null;
		if (campaignsModel != null) {
			campaigns = campaignsModel.getCampaignsArrayList();
			if (campaigns != null && !campaigns.isEmpty()) {
				return campaigns.get(0);
			}
		}
		return null;
	}
}
