/*
 * Hosts the compose fragment in a window styled as a dialog, sized like the other dialogs on
 * phones. The fragment reports back through ComposeDialogCallback. A post returns the text in the
 * "text" extra with RESULT_OK, and a cancel returns RESULT_CANCELED. Both close the window with a
 * random drop animation. Analytics tracking starts and stops with the activity.
 */
package com.bellalor.volume.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.google.analytics.tracking.android.EasyTracker;
import com.bellalor.volume.fragment.ComposeFragment;
import com.bellalor.volume.interfaces.ComposeDialogCallback;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

public class ComposeActivity extends BaseActivity implements ComposeDialogCallback
{
	ComposeFragment _composeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose);
		setFinishOnTouchOutside(false);

		// Set window size (phones only)
		if(getVolumeApplication().isPhone())
			getWindow().setLayout((int) (VolumeApplication.getScreenWidth() - getResources().getDimension(R.dimen.default_padding) * 4), LayoutParams.WRAP_CONTENT);

		_composeFragment = (ComposeFragment) getSupportFragmentManager().findFragmentById(R.id.compose_fragment);

		overridePendingTransition(R.anim.slide_in_up, 0);
	}

	@Override
	public void onDialogCancelled()
	{
		Intent returnIntent = new Intent();
		// The cancel result carries an empty intent. Callers here act only on RESULT_OK.
		setResult(Activity.RESULT_CANCELED, returnIntent);
		finish();
	}

	@Override
	public void onDialogPost(String post)
	{
		Intent returnIntent = new Intent();
		// Callers read this "text" key in their onActivityResult.
		returnIntent.putExtra("text", post);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, Utilities.getRandomDropAnimation());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
