package com.bellalor.volume.accounts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.AccountConnector;

import java.util.Map;

/**
 * The OAuth 1.0a sign-in shared by the Twitter and Rdio connectors: a request token, the
 * service's page in an auth browser activity, the verifier from onActivityResult, an access token
 * kept in the default shared preferences, then the user. It is connected while an access token is
 * held; the user's names and picture are fetched from the service after every connect.
 */
abstract class OAuthAccountConnector implements AccountConnector {

    // Steps of the sign-in, told apart in onResponse; other steps are the subclass' actions.
    static final int STEP_REQUEST_TOKEN = 10;
    static final int STEP_ACCESS_TOKEN = 11;
    static final int STEP_USER = 12;
    static final int STEP_RESTORE_USER = 13;

    private final AccountType _type;
    private final String _name;
    private final Class<? extends Activity> _browserActivity;
    private final String _requestTokenUrl;
    private final String _authorizeUrl;
    private final String _accessTokenUrl;
    private final String _callbackUrl;
    private final String _tokenKey;
    private final String _tokenSecretKey;

    AccountConnectionListener _listener;
    private Activity _activity;
    private SharedPreferences _sharedPreferences;
    private String _requestToken;
    private String _requestTokenSecret;
    String _accessToken;
    String _accessTokenSecret;
    String _userId;
    String _username;
    String _realName;
    String _profileImageUrl;

    private OAuthClient.Callback _callback = new OAuthClient.Callback() {

        @Override
        public void onResponse(int step, int status, String body) {
            OAuthAccountConnector.this.onResponse(step, status, body);
        }
    };

    /**
     * name is the service's name in the log; authorizeUrl takes the request token for its %s;
     * tokenKey and tokenSecretKey are the preferences keys of the access token.
     */
    OAuthAccountConnector(AccountType type, String name, Class<? extends Activity> browserActivity, String requestTokenUrl,
                          String authorizeUrl, String accessTokenUrl, String callbackUrl, String tokenKey, String tokenSecretKey) {
        _type = type;
        _name = name;
        _browserActivity = browserActivity;
        _requestTokenUrl = requestTokenUrl;
        _authorizeUrl = authorizeUrl;
        _accessTokenUrl = accessTokenUrl;
        _callbackUrl = callbackUrl;
        _tokenKey = tokenKey;
        _tokenSecretKey = tokenSecretKey;
    }

    /**
     * A client signing with the service's consumer key and secret.
     */
    abstract OAuthClient client();

    /**
     * Asks the service for the signed-in user under the given step.
     */
    abstract void requestUser(int step);

    /**
     * Takes the user's ids, names and picture from the answer to requestUser.
     */
    abstract void readUser(String body);

    /**
     * Takes what else the access token answer holds; nothing by default.
     */
    void readAccessToken(Map<String, String> answer) {
    }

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
                _listener.onAccountInitialized(_type);
        }
        else {
            send(STEP_REQUEST_TOKEN, "POST", _requestTokenUrl, null, null, "oauth_callback", _callbackUrl);
        }
    }

    @Override
    public void disconnect() {
        clearData();
        if (_listener != null)
            _listener.onAccountDisconnected(_type);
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
     * Expects the oauth_verifier String from the auth browser activity. Null means the user left
     * the page (back or up), which resets the connect as an error.
     */
    @Override
    public void onActivityResult(Activity activity, int resultCode, Object data) {
        if (data == null || _requestToken == null) {
            if (_listener != null)
                _listener.onAccountConnectionError(_type);
        }
        else {
            send(STEP_ACCESS_TOKEN, "POST", _accessTokenUrl, _requestToken, _requestTokenSecret, "oauth_verifier", (String) data);
        }
    }

    void send(int step, String method, String url, String token, String tokenSecret, String... params) {
        client().send(step, method, url, token, tokenSecret, _callback, params);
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
                    Intent intent = new Intent(_activity, _browserActivity);
                    intent.putExtra("url", String.format(_authorizeUrl, OAuthClient.encode(_requestToken)));
                    _activity.startActivity(intent);
                    return;

                case STEP_ACCESS_TOKEN:
                    if (body == null)
                        break;
                    Map<String, String> accessToken = OAuthClient.parseForm(body);
                    _accessToken = accessToken.get("oauth_token");
                    _accessTokenSecret = accessToken.get("oauth_token_secret");
                    readAccessToken(accessToken);
                    _requestToken = null;
                    storeData();
                    requestUser(STEP_USER);
                    return;

                case STEP_USER:
                case STEP_RESTORE_USER:
                    if (body != null)
                        readUser(body);
                    // The service refuses a revoked token with 401, so it is dropped.
                    else if (status == 401)
                        clearData();
                    if (_listener != null) {
                        if (isConnected())
                            _listener.onAccountConnected(_type);
                        else if (step == STEP_USER)
                            _listener.onAccountConnectionError(_type);
                        if (step == STEP_RESTORE_USER)
                            _listener.onAccountInitialized(_type);
                    }
                    return;

                default:
                    // The answer to one of the subclass' actions.
                    if (_listener == null)
                        return;
                    if (body != null)
                        _listener.onAccountActionExecuted(_type, step, null);
                    else
                        _listener.onAccountActionFailed(_type, step, null);
                    return;
            }
        } catch (Exception e) {
            Log.e(_name + "AccountConnector", _name + " answer not understood: " + e);
        }
        // Reached when a sign-in step got no usable answer.
        if (_listener != null)
            _listener.onAccountConnectionError(_type);
    }

    private void storeData() {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString(_tokenKey, _accessToken);
        editor.putString(_tokenSecretKey, _accessTokenSecret);
        editor.commit();
    }

    private void loadData() {
        _accessToken = _sharedPreferences.getString(_tokenKey, null);
        _accessTokenSecret = _sharedPreferences.getString(_tokenSecretKey, null);
    }

    private void clearData() {
        _accessToken = null;
        _accessTokenSecret = null;
        _userId = null;
        _username = null;
        _realName = null;
        _profileImageUrl = null;
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.remove(_tokenKey);
        editor.remove(_tokenSecretKey);
        editor.commit();
    }

}
