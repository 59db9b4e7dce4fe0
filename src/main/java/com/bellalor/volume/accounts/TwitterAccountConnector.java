package com.bellalor.volume.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bellalor.volume.activities.TwitterAuthBrowserActivity;
import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.managers.AppSettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Signs in to Twitter with OAuth 1.0a (the app's consumer key and secret from AppSettingsManager)
 * through TwitterAuthBrowserActivity, the flow of OAuthAccountConnector; posts and retweets.
 */
public class TwitterAccountConnector extends OAuthAccountConnector {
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

    public TwitterAccountConnector() {
        super(AccountType.TWITTER, "Twitter", TwitterAuthBrowserActivity.class, REQUEST_TOKEN_URL, AUTHORIZE_URL,
                ACCESS_TOKEN_URL, Constants.TWITTER_CALLBACK_URL, Constants.PREFS_TWITTER_OAUTH_TOKEN,
                Constants.PREFS_TWITTER_OAUTH_TOKEN_SECRET);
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
                send(ACTION_TWEET, "POST", UPDATE_STATUS_URL, _accessToken, _accessTokenSecret,
                        "status", data.getString("text"));
                break;
            case ACTION_RETWEET:
                send(ACTION_RETWEET, "POST", String.format(RETWEET_URL, data.getLong("id")), _accessToken, _accessTokenSecret);
                break;
        }
    }

    @Override
    OAuthClient client() {
        AppSettingsManager settings = AppSettingsManager.getInstance();
        return new OAuthClient(settings.getTwitterConsumerKey(), settings.getTwitterConsumerSecret());
    }

    @Override
    void requestUser(int step) {
        send(step, "GET", VERIFY_CREDENTIALS_URL, _accessToken, _accessTokenSecret);
    }

    /**
     * The access token answer names the user already.
     */
    @Override
    void readAccessToken(Map<String, String> answer) {
        _userId = answer.get("user_id");
        _username = answer.get("screen_name");
    }

    /**
     * Takes the ids, names and picture from a verify_credentials answer. An answer that does not
     * parse keeps the values from the access token.
     */
    @Override
    void readUser(String body) {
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

}
