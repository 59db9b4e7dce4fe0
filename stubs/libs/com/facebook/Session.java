// Stand-in for the Facebook SDK's Session: sign-in of the user named by the facebook.user.id / facebook.user.name settings, with the token kept for the next start.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A login with UI signs in the user that the system properties facebook.user.id and
 * facebook.user.name give (name defaults to the id) and is cancelled when no id is given. The
 * login finishes on the main thread after the caller returns, or at once when an
 * onActivityResult with request code 64206 arrives first (RESULT_CANCELED cancels it). Every
 * state change reaches the status callbacks on the main thread.
 */
public class Session {
    private static final String TAG = "FacebookSession";

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
    public static final String USER_ID_PROPERTY = "facebook.user.id";
    public static final String USER_NAME_PROPERTY = "facebook.user.name";

    private static final String PREFS = "facebook_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final List<String> DEFAULT_READ_PERMISSIONS = Arrays.asList("basic_info");

    private static final int PENDING_NONE = 0;
    private static final int PENDING_LOGIN = 1;
    private static final int PENDING_PERMISSIONS = 2;

    private static Session _activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Activity _activity;
        private StatusCallback _callback;
        private List<String> _permissions;

        public OpenRequest(Activity activity) {
            _activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            _callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            _permissions = permissions;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final Activity _activity;
        private final List<String> _permissions;
        private StatusCallback _callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            _activity = activity;
            _permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            _callback = callback;
            return this;
        }
    }

    private final Context _context;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> _callbacks = new ArrayList<StatusCallback>();
    private SessionState _state;
    private String _accessToken;
    private String _userId;
    private String _userName;
    private List<String> _permissions = new ArrayList<String>();
    private int _pending = PENDING_NONE;
    private List<String> _pendingPermissions;

    private final Runnable _completePending = new Runnable() {
        @Override
        public void run() {
            completePending(true);
        }
    };

    /** Loads the token of an earlier sign-in, if one is kept: the state is then CREATED_TOKEN_LOADED. */
    public Session(Context context) {
        Context app = context.getApplicationContext();
        _context = app != null ? app : context;
        SharedPreferences prefs = prefs();
        _accessToken = prefs.getString(KEY_TOKEN, null);
        // A kept token never expires in this stub; the Facebook SDK clears a cached token whose
        // expiry date has passed and starts in CREATED.
        if (_accessToken != null) {
            _userId = prefs.getString(KEY_USER_ID, null);
            _userName = prefs.getString(KEY_USER_NAME, null);
            String permissions = prefs.getString(KEY_PERMISSIONS, "");
            if (permissions.length() > 0)
                _permissions.addAll(Arrays.asList(permissions.split(",")));
            _state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            _state = SessionState.CREATED;
        }
    }

    public static Session getActiveSession() {
        return _activeSession;
    }

    public static void setActiveSession(Session session) {
        _activeSession = session;
    }

    /** Opens a new active session from the kept token, or with the login UI when allowed; null when neither. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (session.getState() != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI)
            return null;
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        if (_state != SessionState.CREATED && _state != SessionState.CREATED_TOKEN_LOADED)
            throw new UnsupportedOperationException("Session can only be opened once, from CREATED or CREATED_TOKEN_LOADED");
        if (request != null && request._callback != null)
            addCallback(request._callback);
        boolean tokenLoaded = _state == SessionState.CREATED_TOKEN_LOADED;
        changeState(SessionState.OPENING, null);
        if (tokenLoaded) {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (_state == SessionState.OPENING)
                        changeState(SessionState.OPENED, null);
                }
            });
        } else {
            _pendingPermissions = request != null ? request._permissions : null;
            startPending(PENDING_LOGIN);
        }
    }

    /** Grants the asked permissions (publish_stream among them) and reports OPENED_TOKEN_UPDATED. */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!_state.isOpened())
            throw new UnsupportedOperationException("Session must be open to request new permissions");
        if (request._callback != null)
            addCallback(request._callback);
        _pendingPermissions = request._permissions;
        startPending(PENDING_PERMISSIONS);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || _pending == PENDING_NONE)
            return false;
        completePending(resultCode == Activity.RESULT_OK);
        return true;
    }

    public void close() {
        cancelPending();
        if (!_state.isClosed())
            changeState(SessionState.CLOSED, null);
    }

    public void closeAndClearTokenInformation() {
        prefs().edit().clear().commit();
        _accessToken = null;
        _permissions = new ArrayList<String>();
        close();
    }

    public void addCallback(StatusCallback callback) {
        synchronized (_callbacks) {
            if (!_callbacks.contains(callback))
                _callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (_callbacks) {
            _callbacks.remove(callback);
        }
    }

    public SessionState getState() {
        return _state;
    }

    public boolean isOpened() {
        return _state.isOpened();
    }

    public boolean isClosed() {
        return _state.isClosed();
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(_permissions));
    }

    String getUserId() {
        return _userId;
    }

    String getUserName() {
        return _userName;
    }

    private void startPending(int kind) {
        _pending = kind;
        _mainHandler.removeCallbacks(_completePending);
        _mainHandler.post(_completePending);
    }

    private void cancelPending() {
        _pending = PENDING_NONE;
        _mainHandler.removeCallbacks(_completePending);
    }

    private void completePending(boolean ok) {
        int kind = _pending;
        cancelPending();
        if (kind == PENDING_LOGIN) {
            String id = System.getProperty(USER_ID_PROPERTY);
            if (!ok || TextUtils.isEmpty(id)) {
                Log.i(TAG, "login cancelled" + (ok ? ": no " + USER_ID_PROPERTY + " set" : ""));
                changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Login cancelled: no user given"));
                return;
            }
            String name = System.getProperty(USER_NAME_PROPERTY);
            _userId = id;
            _userName = TextUtils.isEmpty(name) ? id : name;
            // The token is a random UUID rather than one that Facebook issues.
            _accessToken = UUID.randomUUID().toString();
            _permissions = new ArrayList<String>(_pendingPermissions != null ? _pendingPermissions : DEFAULT_READ_PERMISSIONS);
            saveToken();
            Log.i(TAG, "logged in " + _userId + " (" + _userName + ")");
            changeState(SessionState.OPENED, null);
        } else if (kind == PENDING_PERMISSIONS) {
            if (!ok) {
                changeState(_state, new FacebookOperationCanceledException("Permission request cancelled"));
                return;
            }
            if (_pendingPermissions != null) {
                for (String permission : _pendingPermissions) {
                    if (!_permissions.contains(permission))
                        _permissions.add(permission);
                }
            }
            saveToken();
            Log.i(TAG, "permissions now " + _permissions);
            changeState(SessionState.OPENED_TOKEN_UPDATED, null);
        }
    }

    private void saveToken() {
        prefs().edit()
                .putString(KEY_TOKEN, _accessToken)
                .putString(KEY_USER_ID, _userId)
                .putString(KEY_USER_NAME, _userName)
                .putString(KEY_PERMISSIONS, TextUtils.join(",", _permissions))
                .commit();
    }

    /** Sets the state now; the callbacks hear it on the main thread, in order. */
    private void changeState(final SessionState state, final Exception exception) {
        _state = state;
        final List<StatusCallback> callbacks;
        synchronized (_callbacks) {
            callbacks = new ArrayList<StatusCallback>(_callbacks);
        }
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks)
                    callback.call(Session.this, state, exception);
            }
        });
    }

    private SharedPreferences prefs() {
        return _context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
