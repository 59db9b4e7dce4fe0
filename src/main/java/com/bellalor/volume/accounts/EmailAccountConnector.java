/*
 * Connects an email account from a name and address typed into a popup activity, and keeps both in
 * the default shared preferences. When UI is not allowed, connect restores the saved pair and
 * reports initialization. Otherwise it launches the popup with request code 99, and the popup's
 * result must then be passed to onActivityResult. That method trims and validates the input,
 * notifies the listener and saves the pair. connect must run first, because it sets the activity
 * and preferences that the result handler, storeData and clearData all use.
 */
package com.bellalor.volume.accounts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;

import com.bellalor.volume.activities.InputPopupActivity;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.AccountConnector;
import com.bellalor.wil.R;

import java.util.ArrayList;

public class EmailAccountConnector implements AccountConnector{

    public static final String TAG = "EmailAccountConnector";
    /**
     * Request code used for the input popup's startActivityForResult, so the popup's result can be
     * matched to this connector.
     */
    public static final int REQUEST_CODE = 99;

    private AccountConnectionListener _listener;
    private Activity _activity;
    private String _email;
    private String _name;
    private SharedPreferences _sharedPreferences;
    private boolean _allowUi;

    @Override
    public void setAccountConnectionListener(AccountConnectionListener listener) {
        _listener = listener;
    }

    @Override
    public void connect(Activity activity, boolean allowUI) {
        _activity = activity;
        _allowUi = allowUI;
        // Preferences come from the application context and are fetched once, then reused on later
        // connects.
        if (_sharedPreferences == null)
            _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Without UI, the saved pair is restored silently, and isConnected turns true only if an
        // email was saved earlier.
        if (!allowUI) {
            loadData();
            if (_listener != null)
                _listener.onAccountInitialized(AccountType.EMAIL);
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
            _listener.onAccountDisconnected(AccountType.EMAIL);
    }

    @Override
    public void execute(int command, Bundle data, Activity activity) {

    }

    @Override
    public void execute(int command, Bundle data) {

    }

    @Override
    public boolean isConnected() {
        // An account counts as connected when an email is held, whether restored by loadData or
        // accepted from the popup; a name alone does not count.
        return _email != null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getUsername() {
        return _email;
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
    public void onActivityResult(Activity activity, int result, Object data) {
        // A null result intent is reported as a connection error, and nothing is stored.
        if (data == null)
            _listener.onAccountConnectionError(AccountType.EMAIL);
        else {
            Intent dataIntent = (Intent) data;
            // Extras are read under the same resource strings that openInputPoup sends as the
            // popup's field names.
            _name = dataIntent.getStringExtra(_activity.getResources().getString(R.string.str_name));
            // A missing or blank name returns here with no listener callback and nothing saved.
            if (_name == null || _name.trim().equals("")) {
                return;
            }
            _name = _name.trim();


            _email = dataIntent.getStringExtra(_activity.getResources().getString(R.string.str_email));

            if (_email == null)
                _listener.onAccountConnectionError(AccountType.EMAIL);
            else {
                _email = _email.trim();
                // Patterns.EMAIL_ADDRESS must match the whole trimmed string; a value with no
                // domain part fails, so _email is cleared and an error is reported.
                if (!Patterns.EMAIL_ADDRESS.matcher(_email).matches()) {
                    _email = null;
                    _listener.onAccountConnectionError(AccountType.EMAIL);
                    return;
                }
                else if (_listener != null)
                    _listener.onAccountConnected(AccountType.EMAIL);
                // The pair is saved only after a successful match, and after the listener has been
                // told of the connection.
                storeData();
            }

        }

    }

    private void storeData() {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString("email_account", _email);
        editor.putString("email_name", _name);
        // commit writes synchronously, so a later loadData sees the new pair.
        editor.commit();
    }

    private void loadData() {
        // Absent keys give null, so isConnected stays false when nothing was saved.
        _email = _sharedPreferences.getString("email_account", null);
        _name = _sharedPreferences.getString("email_name", null);
    }

    private void clearData() {
        _email = null;
        _name = null;
        // Both fields and both keys are cleared together, so a later no-UI connect cannot restore
        // a stale pair.
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.remove("email_account");
        editor.remove("email_name");
        editor.commit();
    }

    private void openInputPoup() {
        Intent intent = new Intent(_activity, InputPopupActivity.class);
        // Field labels go in display order, name then email, and the two error texts (empty field,
        // invalid email) are passed in the same order.
        ArrayList<CharSequence> hints = new ArrayList<CharSequence>();
        hints.add(_activity.getResources().getString(R.string.str_name));
        hints.add(_activity.getResources().getString(R.string.str_email));
        ArrayList<CharSequence> errors = new ArrayList<CharSequence>();
        errors.add(_activity.getResources().getString(R.string.str_somthing_is_empty));
        errors.add(_activity.getResources().getString(R.string.str_invalid_email));
        intent.putExtra("title", _activity.getResources().getString(R.string.str_my_email));
        intent.putCharSequenceArrayListExtra("names_array", hints);
        intent.putCharSequenceArrayListExtra("errors_array", errors);
        // The result comes back to the calling activity, which has to forward it to
        // onActivityResult here.
        _activity.startActivityForResult(intent, REQUEST_CODE);
    }

}
