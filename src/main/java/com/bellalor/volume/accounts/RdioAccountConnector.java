package com.bellalor.volume.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bellalor.volume.activities.RdioAuthBrowserActivity;
import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.enums.AccountType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to Rdio with OAuth 1.0a (the Constants.RDIO_* URLs) through RdioAuthBrowserActivity,
 * the flow of OAuthAccountConnector.
 */
public class RdioAccountConnector extends OAuthAccountConnector {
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

    public RdioAccountConnector() {
        super(AccountType.RDIO, "Rdio", RdioAuthBrowserActivity.class, REQUEST_TOKEN_URL, AUTHORIZE_URL,
                ACCESS_TOKEN_URL, Constants.RDIO_CALLBACK_URL, Constants.PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN,
                Constants.PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN_SECRET);
    }

    @Override
    public void execute(int command, Bundle data, Activity activity) {

    }

    @Override
    public void execute(int command, Bundle data) {

    }

    @Override
    OAuthClient client() {
        return new OAuthClient(CONSUMER_KEY, CONSUMER_SECRET);
    }

    /**
     * Every Rdio call is a signed POST; the web service method is a form parameter.
     */
    @Override
    void requestUser(int step) {
        send(step, "POST", CALL_URL, _accessToken, _accessTokenSecret, "method", "currentUser", "extras", "username");
    }

    /**
     * Takes the user from a currentUser answer, {"status": "ok", "result": {...}}.
     */
    @Override
    void readUser(String body) {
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

}
