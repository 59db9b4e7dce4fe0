/*
 * Connects a Facebook account through the SDK's Session, then fetches the user's name and id with
 * a Graph "me" request. connect reuses an already opened active session, opens one silently from a
 * cached token, or starts an interactive login only when UI is allowed. Every session state change
 * goes through _facebookStatusCallback into onSessionStateChange. That handler either completes a
 * pending publish-permission request, tracked in _lastAction, or loads user info, whose callback
 * stores the id in shared preferences and notifies the listener. execute posts status updates and
 * checks or requests publish_stream, while onActivityResult forwards login and permission results
 * to the current session.
 */
package com.bellalor.volume.accounts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.AccountConnector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FacebookAccountConnector implements AccountConnector {
    public static final String TAG = "FacebookAccountConnector";

    /**
     * Permission name that hasPublishPermissions looks for and that publish-permission requests
     * ask for.
     */
    public static final String PERMISSION_PUBLISH_STREAM = "publish_stream";


    private AccountConnectionListener _listener;

    /**
     * Session used by every request. It is set by connect, by the status handler and by the
     * permission fallback, and cleared when the session closes or on disconnect.
     */
    private Session _currentFacebookSession;
    private String _facebookUserId;
    private String _facebookUsername;
    private String _realName;
    // The Graph host comes from the setting facebook.graph.url (a run points it at the stand-in backend).
    public static final String PROFILE_IMAGE_URL = System.getProperty("facebook.graph.url", "http://graph.facebook.com") + "/%s/picture?style=small";
    private SharedPreferences _sharedPreferences;
    private Activity _activity;
    private boolean _allowUi;
    /**
     * Last command passed to execute. onSessionStateChange reads it to tell a reopen after a
     * permission grant apart from a login, and resets it to -1 once the grant is reported.
     */
    private int _lastAction;

    public static final int ACTION_UPDATE_STATUS = 10;
    public static final int ACTION_REQUEST_PUBLISH_PERMISSIONS = 11;
    public static final int ACTION_CHECK_PUBLISH_PERMISSIONS = 12;


    public static final int ACTIVITY_RESULT_LOGIN = 0;
    public static final int ACTIVITY_RESULT_PERMISSIONS = 1;


    /**
     * Session callbacks are routed through here, so state handling lives in onSessionStateChange
     * alone.
     */
    private Session.StatusCallback _facebookStatusCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void setAccountConnectionListener(AccountConnectionListener listener) {
        _listener = listener;
    }

    @Override
    public void connect(Activity activity, boolean allowUI) {
        _activity = activity;
        _allowUi = allowUI;
        if (_sharedPreferences == null)
            _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        Session session = Session.getActiveSession();
        // Without UI, a previously saved user id is restored first, so getUserId can answer before
        // any Graph request finishes.
        if (!allowUI)
            loadData();
        // A closed session cannot be reopened, so it is dropped and a fresh one is built below.
        if (session != null && session.getState().isClosed()) {
            session = null;
        }
        if (session == null) {
            session = new Session(activity);

            Session.setActiveSession(session);
            _currentFacebookSession = session;
            // CREATED means no cached token. With UI, openActiveSession shows the login; without
            // UI, the session is closed and the listener hears only that initialization finished.
            if (session.getState().equals(SessionState.CREATED)) {
                if (allowUI) {
                    Session.openActiveSession(activity, true, new Session.StatusCallback() {
                        @Override
                        public void call(Session session, SessionState sessionState, Exception e) {
                            _facebookStatusCallback.call(session, sessionState, e);
                        }
                    });
                }
                else {
                    _currentFacebookSession = null;
                    session.close();
                    _listener.onAccountInitialized(AccountType.FACEBOOK);
                }
            } else if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                // A cached token lets the session open for reading without showing a login; the
                // outcome arrives in onSessionStateChange.
                session.openForRead(new Session.OpenRequest(activity).setCallback(_facebookStatusCallback));
            }
        } else if (session.getState() == SessionState.OPENED) {
            // A session that is already open goes straight to fetching the user's info.
            _currentFacebookSession = session;
            loadFacebookUserInfo();
        }

    }

    @Override
    public void disconnect() {
        Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            // Clearing the token information stops a later connect from reopening silently from a
            // cached token.
            session.closeAndClearTokenInformation();
        }
        _currentFacebookSession = null;
        // clearData removes only the stored id key; the name, username and id fields keep their
        // values in memory.
        clearData();
        if (_listener != null)
            _listener.onAccountDisconnected(AccountType.FACEBOOK);
    }

    @Override
    public void execute(int command, Bundle data, Activity activity) {
        switch (command) {
            case ACTION_UPDATE_STATUS:
                _lastAction = ACTION_UPDATE_STATUS;
                // The status text is read from the "text" key of the Bundle.
                String text = data.getString("text");

                updateStatus(text);
                break;

            case ACTION_REQUEST_PUBLISH_PERMISSIONS:
                _lastAction = ACTION_REQUEST_PUBLISH_PERMISSIONS;
                // The permission check and request need a session, so it falls back to the SDK's
                // active one.
                if (_currentFacebookSession == null)
                    _currentFacebookSession = Session.getActiveSession();

                boolean hasPermissions = hasPublishPermissions();
                if (!hasPermissions) {
                    List<String>permissions = new ArrayList<String>();
                    permissions.add(PERMISSION_PUBLISH_STREAM);

                    Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(activity, permissions);

                    // The grant comes back through onActivityResult and the status callback, where
                    // _lastAction turns it into onAccountActionExecuted.
                    _currentFacebookSession.requestNewPublishPermissions(request);
                } else {

                    // When the permission is already granted, success is reported at once with
                    // null data.
                    _listener.onAccountActionExecuted(AccountType.FACEBOOK, ACTION_REQUEST_PUBLISH_PERMISSIONS, null);
                }
                break;

            case ACTION_CHECK_PUBLISH_PERMISSIONS:
                _lastAction = ACTION_CHECK_PUBLISH_PERMISSIONS;

                // The reply Bundle's "success" boolean says whether publish_stream is granted; a
                // command not in this switch gets no callback.
                Bundle responce = new Bundle();
                hasPermissions = hasPublishPermissions();
                if (hasPermissions) {
                    responce.putBoolean("success", true);
                    _listener.onAccountActionExecuted(AccountType.FACEBOOK, ACTION_CHECK_PUBLISH_PERMISSIONS, responce);
                } else {
                    responce.putBoolean("success", false);
                    _listener.onAccountActionExecuted(AccountType.FACEBOOK, ACTION_CHECK_PUBLISH_PERMISSIONS, responce);
                }
                break;
        }
    }

    @Override
    public void execute(int command, Bundle data) {
        // Uses the activity saved by the last connect, so connect must come first before a
        // permission request is made this way.
        execute(command, data, _activity);
    }

    /**
     * False without a current session. Matching is exact on "publish_stream".
     */
    private boolean hasPublishPermissions() {
        if (_currentFacebookSession == null)
            return false;

        // Linear scan of the session's granted permissions, stopping at the first exact match.
        List<String> permissions = _currentFacebookSession.getPermissions();
        Iterator<String> it = permissions.iterator();
        while(it.hasNext()) {
            String permision = it.next();
            if (permision.equals(PERMISSION_PUBLISH_STREAM)) {
                return true;
            }
        }
        return false;
    }

    private void updateStatus(String text) {
        // The status is posted with the current session. On completion, success is reported with
        // null data, while an error is logged and reported as a failed action.
        Request request = Request.newStatusUpdateRequest(_currentFacebookSession, text, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                if (response.getError() == null) {
                    _listener.onAccountActionExecuted(AccountType.FACEBOOK, ACTION_UPDATE_STATUS, null);
                }
                else {
                    Log.e(TAG, "Facebook Status Update Error: " + response.getError().getErrorMessage());
                    _listener.onAccountActionFailed(AccountType.FACEBOOK, ACTION_UPDATE_STATUS, null);
                }

            }
        });

        request.executeAsync();
    }

    public String get (String what) {

        return null;
    }


    public boolean isConnected() {
        // Connected only while a current session exists and is open; a stored user id alone does
        // not count.
        return _currentFacebookSession == null ? false : _currentFacebookSession.isOpened();
    }

    public String getUserId() {
        return _facebookUserId;
    }

    public String getUsername() {
        return _facebookUsername;
    }

    public String getRealName() {
        return _realName;
    }

    public String getProfileImageUrl() {
        return String.format(PROFILE_IMAGE_URL, getUserId());
    }

    private void storeData() {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString("facebook_user_id", _facebookUserId);
        editor.commit();
    }

    private void loadData() {
        // An absent key gives an empty string rather than null, so after a no-UI connect with
        // nothing saved, getUserId returns "".
        _facebookUserId = _sharedPreferences.getString("facebook_user_id", "");
    }

    private void clearData () {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.remove("facebook_user_id");
        editor.commit();
    }




    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {

        if (exception != null) {
            Log.e(TAG, "FacebookConnector Exception: " + exception.getMessage());
        }


        // Adopts whichever session the SDK reports, so later requests and the stale-response check
        // use that session.
        if (session != _currentFacebookSession) {
            _currentFacebookSession = session;
        }

        if (state.isOpened()) {
            // After a grant the session reports opened again. If a permission request is pending
            // and now granted, it is reported and user info is not reloaded. If it is still
            // ungranted, user info is loaded instead.
            if (_lastAction == ACTION_REQUEST_PUBLISH_PERMISSIONS && hasPublishPermissions()) {
                _listener.onAccountActionExecuted(AccountType.FACEBOOK, ACTION_REQUEST_PUBLISH_PERMISSIONS, null);
                _lastAction = -1;
            }
            else
                loadFacebookUserInfo();
        } else if (state.isClosed()) {
            // A closed session is dropped, so isConnected turns false and hasPublishPermissions
            // answers false.
            _currentFacebookSession = null;
        }
    }

    private void loadFacebookUserInfo() {

        // Does nothing unless the current session is open, so no listener callback fires in that
        // case.
        if (_currentFacebookSession != null && _currentFacebookSession.isOpened()) {
            Request request = Request.newMeRequest(_currentFacebookSession, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // Responses whose session is no longer the current one are ignored, so a stale
                    // request cannot overwrite user data or notify the listener.
                    if (response.getRequest().getSession() == _currentFacebookSession) {
                        if (user == null) {
                            _listener.onAccountConnectionError(AccountType.FACEBOOK);
                            // Without UI, initialization is reported on both the error and the
                            // success path once a matching response arrives.
                            if (!_allowUi)
                                _listener.onAccountInitialized(AccountType.FACEBOOK);
                        } else {
                            _realName = user.getName();

                            _facebookUserId = user.getId();
                            // The username is set to the user id, and only the id is persisted by
                            // storeData.
                            _facebookUsername = _facebookUserId;
                            storeData();
                            if (_listener != null) {
                                _listener.onAccountConnected(AccountType.FACEBOOK);
                            }
                            if (!_allowUi)
                                _listener.onAccountInitialized(AccountType.FACEBOOK);
                        }


                    }
                }

            });
            request.executeAsync();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int code, Object result) {
        // The result object must be a FacebookActivityResult carrying the request code, result
        // code and intent; a cast failure throws ClassCastException.
        FacebookActivityResult activityResult = (FacebookActivityResult) result;
        // With no current session, the activity result is dropped.
        if (_currentFacebookSession != null) {
            _currentFacebookSession.onActivityResult(activity, activityResult.getRequestCode(), activityResult.getResultCode(), activityResult.getData());

        }
    }



}
