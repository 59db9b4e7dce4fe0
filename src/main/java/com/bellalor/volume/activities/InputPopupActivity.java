/*
 * Shows a popup-styled input screen and validates entered values for InputDataValidator callers.
 * onCreate sizes and colours the window, and isValidInput picks a rule by comparing the field
 * title against the localized name, email and phone strings.
 */
package com.bellalor.volume.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;
import android.view.ViewGroup;

import com.bellalor.volume.interfaces.InputDataValidator;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

public class InputPopupActivity extends BaseActivity implements InputDataValidator {
	
	public static final String TAG = InputPopupActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bellalor.wil.R.layout.activity_input_popup);
		
		// Touches outside the window don't close it; only finish ends the screen.
		setFinishOnTouchOutside(false);

		// Main Content Settings
		if(getVolumeApplication().isPhone())
		{
			// On phones the width is the screen width minus four default paddings, so 720 with a
			// 16-pixel padding gives 656; the height wraps the content.
			getWindow().setLayout(((int)(VolumeApplication.getScreenWidth() - (getResources().getDimension(com.bellalor.wil.R.dimen.default_padding) * 4))), ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		Drawable backgroundDrawable = getResources().getDrawable(R.drawable.dialog_background_colored);
		backgroundDrawable.setColorFilter(SkinManager.getInstance().getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);	
		setColorFilter(getResources().getDrawable(com.bellalor.wil.R.drawable.close_campaign_winner), SkinManager.getInstance().getTitleBarTextColour());
		getWindow().setBackgroundDrawable(backgroundDrawable);

		overridePendingTransition(R.anim.slide_in_down,0);

	}
	
	@Override
	public void finish() {
		super.finish();
		// No animation for the screen underneath, and an exit animation chosen by
		// Utilities.getRandomDropAnimation on each call.
		overridePendingTransition(0,Utilities.getRandomDropAnimation());
	}

	@Override
	public boolean isValidInput(String title, String input) {
		boolean isValid = false;
		
		if(title.equals(getResources().getString(com.bellalor.wil.R.string.str_name))) {
			if(input != null && !input.trim().equals("")) {
				isValid = true;
			}
		} else if(title.equals(getResources().getString(com.bellalor.wil.R.string.str_email))) {
			isValid = Patterns.EMAIL_ADDRESS.matcher(input.trim()).matches();
		} else if(title.equals(getResources().getString(com.bellalor.wil.R.string.str_phone))) {
			isValid = PhoneNumberUtils.isGlobalPhoneNumber(input.trim());
		}
		
		return isValid;
	}

}
