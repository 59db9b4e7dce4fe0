// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed.
package com.facebook;

public class FacebookRequestError {

    private final String _errorMessage;

    FacebookRequestError(String errorMessage) {
        _errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + _errorMessage;
    }
}
