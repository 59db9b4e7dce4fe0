/*
 * Connects a phone account from a name and number typed into a popup activity, and keeps both in
 * the default shared preferences. When UI is not allowed, connect restores the saved pair and
 * reports initialization. Otherwise it starts the popup with request code 98, and the popup's
 * result must then be passed to onActivityResult. That method trims and checks the input, notifies
 * the listener and saves the pair. connect has to run first, because it sets the activity and
 * preferences that the other steps use.
 */
package com.bellalor.volume.accounts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

import com.bellalor.volume.activities.InputPopupActivity;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.AccountConnector;
import com.bellalor.wil.R;

import java.util.ArrayList;

public class PhoneNumberAccountConnector implements AccountConnector {
    public static final String TAG = "EmailAccountConnector";
    /**
     * Differs from the email connector's 99, so the two popup results can be told apart by request
     * code.
     */
    public static final int REQUEST_CODE = 98;

    private AccountConnectionListener _listener;
    private Activity _activity;
    private String _phoneNumber;
    private String _name;
    private SharedPreferences _sharedPreferences;
    private boolean _allowUi;

    @Override
    public void setAccountConnectionListener(AccountConnectionListener listener) {
        _listener = listener;
    }

    @Override
    public void connect(Activity activity, boolean allowUI) {
        _allowUi = allowUI;
        _activity = activity;
        // Preferences come from the application context and are fetched once, then reused on later
        // connects.
        if (_sharedPreferences == null)
            _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Without UI, the saved pair is restored silently, and isConnected turns true only if a
        // number was saved earlier.
        if (!allowUI) {
            loadData();
            if (_listener != null)
                _listener.onAccountInitialized(AccountType.PHONE);
        }
        else {
            openInputPoup();
        }
    }

    @Override
    public void disconnect() {
        // clearData uses _sharedPreferences, so connect must have run before disconnect.
        clearData();
        if (_listener != null)
            _listener.onAccountDisconnected(AccountType.PHONE);
    }

    @Override
    public void execute(int command, Bundle data, Activity activity) {

    }

    @Override
    public void execute(int command, Bundle data) {

    }

    @Override
    public boolean isConnected() {
        // An account counts as connected when a number is held, whether restored by loadData or
        // accepted from the popup; a name alone does not count.
        return _phoneNumber != null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getUsername() {
        return _phoneNumber;
    }

    @Override
    public String getRealName() {
        return _name;
    }

    @Override
    public String getProfileImageUrl() {
        return null;
    }

    @Override
    public String get(String what) {
        return null;
    }

    @Override
    public void onActivityResult(Activity activity,int resultCode, Object data) {
        // A null result intent is reported as a connection error, and nothing is stored.
        if (data == null)
            _listener.onAccountConnectionError(AccountType.PHONE);
        else {
            Intent dataIntent = (Intent) data;
            _name = dataIntent.getStringExtra(_activity.getResources().getString(R.string.str_name));
            // A missing or blank name is reported as a connection error before the number is read.
            if (_name == null || _name.trim().equals("")) {
                _listener.onAccountConnectionError(AccountType.PHONE);
                return;
            }
            _name = _name.trim();


            // The number is read under the same resource string that openInputPoup sends as the
            // second field name.
            _phoneNumber = dataIntent.getStringExtra(_activity.getResources().getString(R.string.str_phone));

            if (_phoneNumber == null)
                _listener.onAccountConnectionError(AccountType.PHONE);
            else {
                _phoneNumber = _phoneNumber.trim();
                // The trimmed value must pass PhoneNumberUtils.isGlobalPhoneNumber. On failure the
                // number is cleared, so isConnected stays false, and an error is reported.
                if ( !PhoneNumberUtils.isGlobalPhoneNumber(_phoneNumber)) {
                    _phoneNumber = null;
                    _listener.onAccountConnectionError(AccountType.PHONE);
                    return;
                }
                else if (_listener != null) {
                    _listener.onAccountConnected(AccountType.PHONE);
                }
                // The pair is saved only after a valid number, and after the listener has been
                // told of the connection.
                storeData();

            }

        }
    }

    private void storeData() {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString("phone_number", _phoneNumber);
        editor.putString("phone_name", _name);
        editor.commit();
    }

    private void loadData() {
        // Absent keys give null, so isConnected stays false when nothing was saved.
        _phoneNumber = _sharedPreferences.getString("phone_number", null);
        _name = _sharedPreferences.getString("phone_name", null);
    }

    private void clearData() {
        // Both fields and both keys are cleared together, so a later no-UI connect cannot restore
        // a stale pair.
        _phoneNumber = null;
        _name = null;
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.remove("phone_number");
        editor.remove("phone_name");
        editor.commit();
    }

    private void openInputPoup() {
        Intent intent = new Intent(_activity, InputPopupActivity.class);
        // Field labels go in display order, name then phone, and the two error texts (empty field,
        // invalid phone) follow the same order.
        ArrayList<CharSequence> hints = new ArrayList<CharSequence>();
        hints.add(_activity.getResources().getString(R.string.str_name));
        hints.add(_activity.getResources().getString(R.string.str_phone));
        ArrayList<CharSequence> errors = new ArrayList<CharSequence>();
        errors.add(_activity.getResources().getString(R.string.str_somthing_is_empty));
        errors.add(_activity.getResources().getString(R.string.str_invalid_phone));
        intent.putExtra("title", _activity.getResources().getString(R.string.str_my_phone));
        intent.putCharSequenceArrayListExtra("names_array", hints);
        intent.putCharSequenceArrayListExtra("errors_array", errors);
        // The result comes back to the calling activity, which has to forward it to
        // onActivityResult here.
        _activity.startActivityForResult(intent, REQUEST_CODE);
    }

}
