package com.bellalor.volume.accounts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bellalor.volume.activities.RdioAuthBrowserActivity;
import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.AccountConnector;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Signs in to Rdio with OAuth 1.0a (the Constants.RDIO_* URLs) through RdioAuthBrowserActivity,
 * and keeps the access token in the default shared preferences. It is connected while an access
 * token is held; the user's names and picture are fetched from Rdio after every connect.
 */
public class RdioAccountConnector implements AccountConnector {
    public static final String TAG = "RdioAccountConnector";

    // The hosts come from the settings rdio.api.url and rdio.web.url (a run points them at the
    // stand-in backend); the paths stay those of Constants.
    private static final String DEFAULT_API_URL = "http://api.rdio.com";
    private static final String DEFAULT_WEB_URL = "https://www.rdio.com";
    public static final String API_URL = System.getProperty("rdio.api.url", DEFAULT_API_URL);
    public static final String REQUEST_TOKEN_URL = Constants.RDIO_REQUEST_TOKEN_URL.replace(DEFAULT_API_URL, API_URL);
    public static final String ACCESS_TOKEN_URL = Constants.RDIO_ACCESS_TOKEN_URL.replace(DEFAULT_API_URL, API_URL);
    public static final String AUTHORIZE_URL = Constants.RDIO_AUTHORIZE_REDIRECT_URL.replace(DEFAULT_WEB_URL,
            System.getProperty("rdio.web.url", DEFAULT_WEB_URL)) + "&oauth_token=%s";
    public static final String CALL_URL = API_URL + "/1/";
    // Nothing in the app's settings holds an Rdio consumer key, so it comes from the settings
    // rdio.consumer.key and rdio.consumer.secret.
    public static final String CONSUMER_KEY = System.getProperty("rdio.consumer.key", "");
    public static final String CONSUMER_SECRET = System.getProperty("rdio.consumer.secret", "");

    // Steps of the sign-in, told apart in onResponse.
    private static final int STEP_REQUEST_TOKEN = 10;
    private static final int STEP_ACCESS_TOKEN = 11;
    private static final int STEP_USER = 12;
    private static final int STEP_RESTORE_USER = 13;

    private AccountConnectionListener _listener;
    private Activity _activity;
    private SharedPreferences _sharedPreferences;
    private String _requestToken;
    private String _requestTokenSecret;
    private String _accessToken;
    private String _accessTokenSecret;
    private String _userId;
    private String _username;
    private String _realName;
    private String _profileImageUrl;

    private OAuthClient.Callback _callback = new OAuthClient.Callback() {

        @Override
        public void onResponse(int step, int status, String body) {
            RdioAccountConnector.this.onResponse(step, status, body);
        }
    };

    @Override
    public void setAccountConnectionListener(AccountConnectionListener listener) {
        _listener = listener;
    }

    @Override
    public void connect(Activity activity, boolean allowUI) {
        _activity = activity;
        if (_sharedPreferences == null)
            _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Without UI, the stored token is restored and the user is fetched with it; "initialized"
        // is reported once that answer is in, or at once when nothing was stored.
        if (!allowUI) {
            loadData();
            if (isConnected())
                requestUser(STEP_RESTORE_USER);
            else if (_listener != null)
                _listener.onAccountInitialized(AccountType.RDIO);
        }
        else {
            send(STEP_REQUEST_TOKEN, REQUEST_TOKEN_URL, null, null, "oauth_callback", Constants.RDIO_CALLBACK_URL);
        }
    }

    @Override
    public void disconnect() {
        clearData();
        if (_listener != null)
            _listener.onAccountDisconnected(AccountType.RDIO);
    }

    @Override
    public void execute(int command, Bundle data, Activity activity) {

    }

    @Override
    public void execute(int command, Bundle data) {

    }

    @Override
    public boolean isConnected() {
        return _accessToken != null;
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public String getUsername() {
        return _username;
    }

    @Override
    public String getRealName() {
        return _realName;
    }

    @Override
    public String getProfileImageUrl() {
        return _profileImageUrl;
    }

    @Override
    public String get(String what) {
        return null;
    }

    /**
     * Expects the oauth_verifier String from RdioAuthBrowserActivity. Null means the user left the
     * page (back or up), which resets the connect as an error.
     */
    @Override
    public void onActivityResult(Activity activity, int resultCode, Object data) {
        if (data == null || _requestToken == null) {
            if (_listener != null)
                _listener.onAccountConnectionError(AccountType.RDIO);
        }
        else {
            send(STEP_ACCESS_TOKEN, ACCESS_TOKEN_URL, _requestToken, _requestTokenSecret, "oauth_verifier", (String) data);
        }
    }

    /**
     * Every Rdio call is a signed POST; the web service method is a form parameter.
     */
    private void send(int step, String url, String token, String tokenSecret, String... params) {
        new OAuthClient(CONSUMER_KEY, CONSUMER_SECRET).send(step, "POST", url, token, tokenSecret, _callback, params);
    }

    private void requestUser(int step) {
        send(step, CALL_URL, _accessToken, _accessTokenSecret, "method", "currentUser", "extras", "username");
    }

    private void onResponse(int step, int status, String body) {
        try {
            switch (step) {
                case STEP_REQUEST_TOKEN:
                    if (body == null)
                        break;
                    Map<String, String> requestToken = OAuthClient.parseForm(body);
                    _requestToken = requestToken.get("oauth_token");
                    _requestTokenSecret = requestToken.get("oauth_token_secret");
                    Intent intent = new Intent(_activity, RdioAuthBrowserActivity.class);
                    intent.putExtra("url", String.format(AUTHORIZE_URL, OAuthClient.encode(_requestToken)));
                    _activity.startActivity(intent);
                    return;

                case STEP_ACCESS_TOKEN:
                    if (body == null)
                        break;
                    Map<String, String> accessToken = OAuthClient.parseForm(body);
                    _accessToken = accessToken.get("oauth_token");
                    _accessTokenSecret = accessToken.get("oauth_token_secret");
                    _requestToken = null;
                    storeData();
                    requestUser(STEP_USER);
                    return;

                case STEP_USER:
                case STEP_RESTORE_USER:
                    if (body != null)
                        readUser(body);
                    // Rdio refuses a revoked token with 401, so it is dropped.
                    else if (status == 401)
                        clearData();
                    if (_listener != null) {
                        if (isConnected())
                            _listener.onAccountConnected(AccountType.RDIO);
                        else if (step == STEP_USER)
                            _listener.onAccountConnectionError(AccountType.RDIO);
                        if (step == STEP_RESTORE_USER)
                            _listener.onAccountInitialized(AccountType.RDIO);
                    }
                    return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Rdio answer not understood: " + e);
        }
        // Reached when a sign-in step got no usable answer.
        if (_listener != null)
            _listener.onAccountConnectionError(AccountType.RDIO);
    }

    /**
     * Takes the user from a currentUser answer, {"status": "ok", "result": {...}}.
     */
    private void readUser(String body) {
        try {
            JSONObject answer = new JSONObject(body);
            JSONObject user = answer.optJSONObject("result");
            if (!"ok".equals(answer.optString("status")) || user == null) {
                Log.e(TAG, "Rdio currentUser failed: " + body);
                return;
            }
            _userId = user.optString("key", null);
            _username = user.optString("username", null);
            _realName = (user.optString("firstName") + " " + user.optString("lastName")).trim();
            _profileImageUrl = user.optString("icon", null);
        } catch (JSONException e) {
            Log.e(TAG, "Rdio user not understood: " + e);
        }
    }

    private void storeData() {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString(Constants.PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN, _accessToken);
        editor.putString(Constants.PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN_SECRET, _accessTokenSecret);
        editor.commit();
    }

    private void loadData() {
        _accessToken = _sharedPreferences.getString(Constants.PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN, null);
        _accessTokenSecret = _sharedPreferences.getString(Constants.PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN_SECRET, null);
    }

    private void clearData() {
        _accessToken = null;
        _accessTokenSecret = null;
        _userId = null;
        _username = null;
        _realName = null;
        _profileImageUrl = null;
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.remove(Constants.PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN);
        editor.remove(Constants.PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN_SECRET);
        editor.commit();
    }

}
