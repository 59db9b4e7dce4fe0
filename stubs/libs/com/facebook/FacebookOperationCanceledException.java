// Stand-in for the Facebook SDK's exception for a login or permission request the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
