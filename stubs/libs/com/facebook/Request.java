// Stand-in for the Facebook SDK's Request: the "me" request answers the session's user; status updates are logged and kept.
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {
    private static final String TAG = "FacebookRequest";

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /** Status updates posted so far, each as "userId: message". */
    private static final List<String> STATUS_UPDATES = new ArrayList<String>();

    private static final String PATH_ME = "me";
    private static final String PATH_FEED = "me/feed";

    private final Session _session;
    private final String _graphPath;
    private final String _message;
    private final Callback _callback;

    private Request(Session session, String graphPath, String message, Callback callback) {
        _session = session;
        _graphPath = graphPath;
        _message = message;
        _callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, PATH_ME, null, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null)
                    callback.onCompleted(response.getGraphUser(), response);
            }
        });
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        return new Request(session, PATH_FEED, message, callback);
    }

    public Session getSession() {
        return _session;
    }

    public String getGraphPath() {
        return _graphPath;
    }

    public Response executeAndWait() {
        if (_session == null || !_session.isOpened())
            return new Response(this, null, new FacebookRequestError("Session is not open"));
        if (PATH_ME.equals(_graphPath))
            return new Response(this, new User(_session.getUserId(), _session.getUserName()), null);

        // This stub refuses a post without publish_stream itself; the Facebook SDK sends the
        // request and the error comes back from the Graph API.
        if (!_session.getPermissions().contains("publish_stream"))
            return new Response(this, null, new FacebookRequestError("The user has not granted publish_stream"));
        String line = _session.getUserId() + ": " + _message;
        Log.i(TAG, "status update " + line);
        synchronized (STATUS_UPDATES) {
            STATUS_UPDATES.add(line);
        }
        return new Response(this, null, null);
    }

    /** Runs the request and calls back on the main thread. */
    public void executeAsync() {
        // The request itself runs on the main thread here, while the Facebook SDK runs it in a
        // background task and only calls back on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response = executeAndWait();
                if (_callback != null)
                    _callback.onCompleted(response);
            }
        });
    }

    public static List<String> getStatusUpdates() {
        synchronized (STATUS_UPDATES) {
            return Collections.unmodifiableList(new ArrayList<String>(STATUS_UPDATES));
        }
    }

    private static class User implements GraphUser {
        private final String _id;
        private final String _name;

        User(String id, String name) {
            _id = id;
            _name = name;
        }

        @Override
        public String getId() {
            return _id;
        }

        @Override
        public String getName() {
            return _name;
        }
    }
}
