/*
 * Acts as the launch screen. It loads app info and initializes accounts in parallel, then posts a
 * fan update and hands off to MainActivity. On API levels below 14 it shows a popup instead, and
 * both of its buttons close the activity. App info results configure the skin, asset and settings
 * managers. Once the accounts manager reports it is initialized, the fan update is requested. That
 * result, or any data error, starts MainActivity and finishes this screen. The push extras read in
 * onCreate are forwarded to MainActivity on the success path only.
 */
package com.bellalor.volume.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.ManagerType;
import com.bellalor.volume.fragment.PopupDialogFragment;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.interfaces.ManagerListener;
import com.bellalor.volume.interfaces.PopupDialogCallback;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.managers.AssetManager;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.AppInfoModel;
import com.bellalor.volume.models.FanUpdateModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.objects.Prize;
import com.bellalor.wil.R;
import com.urbanairship.UAirship;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity implements DataListener, ManagerListener{
	////////////////////////////////////////////////////////////////////////////
	// Fields and Constants
	////////////////////////////////////////////////////////////////////////////
	private DataManager _dataManager;
	private AccountsManager _accountsManager;
	
	private Intent _intent;

	private String _pushType;
	private String _pushObjectTypeId;
	private String _groupId;
	
	////////////////////////////////////////////////////////////////////////////
	// Initialization Functions
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
    	// Any "b" extra, whatever its value, sends the whole task to the background while setup
    	// still continues.
    	if(intent.hasExtra("b")) {
    		this.moveTaskToBack(true);
    	}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		// The notification group, type and type id extras may be null; they are stored here and
		// forwarded to MainActivity later.
		_groupId = intent.getStringExtra("notification_group_id");

		_pushType = intent.getStringExtra("t");
		_pushObjectTypeId = intent.getStringExtra("tid");

		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		UAirship.shared().getAnalytics().activityStarted(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		UAirship.shared().getAnalytics().activityStopped(this);
	}
	
	private void init() {
		// Neither manager is created in this branch, which is why onDestroy null-checks
		// _dataManager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			final PopupDialogFragment pdf = new PopupDialogFragment();
			pdf.build(0, R.string.str_cancel, R.string.str_download, R.string.popup_event_message_title, getResources().getString(R.string.str_requires_os_version));
			pdf.setCallback(new PopupDialogCallback() {
				
				@Override
				public void onPositiveClick() {
					finish();
				}
				@Override
				public void onNegativeClick() {
					// Close
					finish();
				}
			});
			pdf.show(getSupportFragmentManager(), "");
		} else {
			_dataManager = DataManager.getInstance();
			_dataManager.setBandId(getResources().getInteger(R.integer.band_id));
			_dataManager.registerAppInfoDataListener(this);
			_dataManager.requestAppInfoData();
			
			_accountsManager = AccountsManager.getInstance();
			_accountsManager.addManagerListener(this);
			// The fan update depends on accounts being ready, so it is started from
			// onInitializationFinished rather than here.
			_accountsManager.initialize(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Below API 14 no manager was started.
		if (_dataManager != null)
			_dataManager.unregisterAppInfoDataListener(this);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Data Management
	////////////////////////////////////////////////////////////////////////////
	@Override
	public void onDataRetrieved(DataType dataType, APIRequest request, boolean fromCache) {
		// App info has to be applied before MainActivity opens. Menu JSON is stored only when the
		// model supplies it, so a null value leaves any stored menu untouched.
		if (dataType == DataType.APP_INFO) {
			AppInfoModel appInfo = _dataManager.getAppInfoData();
			
			SkinManager.getInstance().setValuesFromAppInfo(appInfo);
			AssetManager.getInstance().initialize(appInfo.getAndroidInfo());
			AppSettingsManager.getInstance().setValuesFromAppInfo(appInfo);
			if (appInfo.getMenuJSON() != null) AppSettingsManager.getInstance().setMenuJSON(appInfo.getMenuJSON());
		}
		else if (dataType == DataType.FAN_UPDATE) {
			FanUpdateModel fanUpdate = _dataManager.getFanUpdateData();

			AppSettingsManager.getInstance().setValuesFromFanUpdate(fanUpdate);
			
			ArrayList<Prize> unredeemedPrizes = fanUpdate.getUnredeemedPrizes();
			// The flag is only ever set to true here; a null or empty prize list leaves the stored
			// value as it was.
			if ((unredeemedPrizes != null) && (unredeemedPrizes.size() > 0)) {
				AppSettingsManager.getInstance().setHasUnredeemedPrizes(true);
			}
			
			DataManager.getInstance().unregisterDataListener(this);
			
			Intent mainActivityIntent = new Intent(this, MainActivity.class);
			// Each push extra is copied only when it is non-null, so MainActivity sees the same
			// keys this activity received.
			if (_groupId != null) mainActivityIntent.putExtra("notification_group_id", _groupId);
			if (_pushType != null) mainActivityIntent.putExtra("t", _pushType);
			if (_pushObjectTypeId != null) mainActivityIntent.putExtra("tid", _pushObjectTypeId);

			startActivity(mainActivityIntent);
			finish();
		}		
	}
	
	@Override
	public void onDataRetrievalError(DataType dataType, APIRequest request, APICommunicatorStatus status) {
		// On any data error, whatever the type, the app still proceeds to MainActivity, but
		// without the push extras.
		DataManager.getInstance().unregisterDataListener(this);
		
		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		startActivity(mainActivityIntent);

		finish();
	}
	@Override
	public void onInitializationFinished(ManagerType managerType) {
		if (managerType == ManagerType.ACCOUNTS_MANAGER) {
			DataManager dataManager = DataManager.getInstance();
			
			dataManager.registerFanUpdateDataListener(this);
			// The listener is registered before the post so a result delivered right away is not
			// missed. This activity then stops listening to the accounts manager.
			dataManager.postFanUpdate();
			
			_accountsManager.removeManagerListener(this);
		}
	}
}
