// Stand-in for the Facebook SDK's Response: the outcome of one Graph request.
package com.facebook;

import com.facebook.model.GraphUser;

public class Response {

    private final Request _request;
    private final GraphUser _graphUser;
    private final FacebookRequestError _error;

    Response(Request request, GraphUser graphUser, FacebookRequestError error) {
        _request = request;
        _graphUser = graphUser;
        _error = error;
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return _error;
    }

    public Request getRequest() {
        return _request;
    }

    GraphUser getGraphUser() {
        return _graphUser;
    }

    @Override
    public String toString() {
        return "Response{" + _request.getGraphPath() + (_error == null ? "" : ", " + _error) + "}";
    }
}
