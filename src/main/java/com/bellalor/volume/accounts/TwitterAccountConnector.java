package com.bellalor.volume.accounts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bellalor.volume.activities.TwitterAuthBrowserActivity;
import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.AccountConnector;
import com.bellalor.volume.managers.AppSettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Signs in to Twitter with OAuth 1.0a (the app's consumer key and secret from AppSettingsManager)
 * through TwitterAuthBrowserActivity, and keeps the access token in the default shared
 * preferences. It is connected while an access token is held; the user's names and picture are
 * fetched from Twitter after every connect.
 */
public class TwitterAccountConnector implements AccountConnector {
    public static final String TAG = "TwitterAccountConnector";

    // The API host comes from the setting twitter.api.url (a run points it at the stand-in backend).
    public static final String API_URL = System.getProperty("twitter.api.url", "https://api.twitter.com");
    public static final String REQUEST_TOKEN_URL = API_URL + "/oauth/request_token";
    public static final String AUTHORIZE_URL = API_URL + "/oauth/authorize?oauth_token=%s";
    public static final String ACCESS_TOKEN_URL = API_URL + "/oauth/access_token";
    public static final String VERIFY_CREDENTIALS_URL = API_URL + "/1.1/account/verify_credentials.json";
    public static final String UPDATE_STATUS_URL = API_URL + "/1.1/statuses/update.json";
    public static final String RETWEET_URL = API_URL + "/1.1/statuses/retweet/%d.json";

    /**
     * Actions of execute: 0 posts the "text" as a tweet (a reply is a text starting with
     * "@user"), 1 retweets the long "id".
     */
    public static final int ACTION_TWEET = 0;
    public static final int ACTION_RETWEET = 1;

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
    private String _oauthToken;
    private String _oauthTokenSecret;
    private String _userId;
    private String _username;
    private String _realName;
    private String _profileImageUrl;

    private OAuthClient.Callback _callback = new OAuthClient.Callback() {

        @Override
        public void onResponse(int step, int status, String body) {
            TwitterAccountConnector.this.onResponse(step, status, body);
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
                send(STEP_RESTORE_USER, "GET", VERIFY_CREDENTIALS_URL, _oauthToken, _oauthTokenSecret);
            else if (_listener != null)
                _listener.onAccountInitialized(AccountType.TWITTER);
        }
        else {
            send(STEP_REQUEST_TOKEN, "POST", REQUEST_TOKEN_URL, null, null,
                    "oauth_callback", Constants.TWITTER_CALLBACK_URL);
        }
    }

    @Override
    public void disconnect() {
        clearData();
        if (_listener != null)
            _listener.onAccountDisconnected(AccountType.TWITTER);
    }

    @Override
    public void execute(int command, Bundle data, Activity activity) {
        execute(command, data);
    }

    @Override
    public void execute(int command, Bundle data) {
        if (!isConnected()) {
            if (_listener != null)
                _listener.onAccountActionFailed(AccountType.TWITTER, command, null);
            return;
        }
        switch (command) {
            case ACTION_TWEET:
                send(ACTION_TWEET, "POST", UPDATE_STATUS_URL, _oauthToken, _oauthTokenSecret,
                        "status", data.getString("text"));
                break;
            case ACTION_RETWEET:
                send(ACTION_RETWEET, "POST", String.format(RETWEET_URL, data.getLong("id")), _oauthToken, _oauthTokenSecret);
                break;
        }
    }

    @Override
    public boolean isConnected() {
        return _oauthToken != null;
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
     * Expects the oauth_verifier String from TwitterAuthBrowserActivity. Null means the user left
     * the page (back or up), which resets the connect as an error.
     */
    @Override
    public void onActivityResult(Activity activity, int resultCode, Object data) {
        if (data == null || _requestToken == null) {
            if (_listener != null)
                _listener.onAccountConnectionError(AccountType.TWITTER);
        }
        else {
            send(STEP_ACCESS_TOKEN, "POST", ACCESS_TOKEN_URL, _requestToken, _requestTokenSecret,
                    "oauth_verifier", (String) data);
        }
    }

    private void send(int step, String method, String url, String token, String tokenSecret, String... params) {
        AppSettingsManager settings = AppSettingsManager.getInstance();
        new OAuthClient(settings.getTwitterConsumerKey(), settings.getTwitterConsumerSecret())
                .send(step, method, url, token, tokenSecret, _callback, params);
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
                    Intent intent = new Intent(_activity, TwitterAuthBrowserActivity.class);
                    intent.putExtra("url", String.format(AUTHORIZE_URL, OAuthClient.encode(_requestToken)));
                    _activity.startActivity(intent);
                    return;

                case STEP_ACCESS_TOKEN:
                    if (body == null)
                        break;
                    Map<String, String> accessToken = OAuthClient.parseForm(body);
                    _oauthToken = accessToken.get("oauth_token");
                    _oauthTokenSecret = accessToken.get("oauth_token_secret");
                    _userId = accessToken.get("user_id");
                    _username = accessToken.get("screen_name");
                    _requestToken = null;
                    storeData();
                    send(STEP_USER, "GET", VERIFY_CREDENTIALS_URL, _oauthToken, _oauthTokenSecret);
                    return;

                case STEP_USER:
                case STEP_RESTORE_USER:
                    if (body != null)
                        readUser(body);
                    // Twitter refuses a revoked token with 401, so it is dropped.
                    else if (status == 401)
                        clearData();
                    if (_listener != null) {
                        if (isConnected())
                            _listener.onAccountConnected(AccountType.TWITTER);
                        else if (step == STEP_USER)
                            _listener.onAccountConnectionError(AccountType.TWITTER);
                        if (step == STEP_RESTORE_USER)
                            _listener.onAccountInitialized(AccountType.TWITTER);
                    }
                    return;

                default:
                    if (_listener == null)
                        return;
                    if (body != null)
                        _listener.onAccountActionExecuted(AccountType.TWITTER, step, null);
                    else
                        _listener.onAccountActionFailed(AccountType.TWITTER, step, null);
                    return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Twitter answer not understood: " + e);
        }
        // Reached when a sign-in step got no usable answer.
        if (_listener != null)
            _listener.onAccountConnectionError(AccountType.TWITTER);
    }

    /**
     * Takes the ids, names and picture from a verify_credentials answer. An answer that does not
     * parse keeps the values from the access token.
     */
    private void readUser(String body) {
        try {
            JSONObject user = new JSONObject(body);
            _userId = user.optString("id_str", _userId);
            _username = user.optString("screen_name", _username);
            _realName = user.optString("name", null);
            _profileImageUrl = user.optString("profile_image_url", null);
        } catch (JSONException e) {
            Log.e(TAG, "Twitter user not understood: " + e);
        }
    }

    private void storeData() {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString(Constants.PREFS_TWITTER_OAUTH_TOKEN, _oauthToken);
        editor.putString(Constants.PREFS_TWITTER_OAUTH_TOKEN_SECRET, _oauthTokenSecret);
        editor.commit();
    }

    private void loadData() {
        _oauthToken = _sharedPreferences.getString(Constants.PREFS_TWITTER_OAUTH_TOKEN, null);
        _oauthTokenSecret = _sharedPreferences.getString(Constants.PREFS_TWITTER_OAUTH_TOKEN_SECRET, null);
    }

    private void clearData() {
        _oauthToken = null;
        _oauthTokenSecret = null;
        _userId = null;
        _username = null;
        _realName = null;
        _profileImageUrl = null;
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.remove(Constants.PREFS_TWITTER_OAUTH_TOKEN);
        editor.remove(Constants.PREFS_TWITTER_OAUTH_TOKEN_SECRET);
        editor.commit();
    }

}
