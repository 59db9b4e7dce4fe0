package com.bellalor.volume.accounts;

import android.content.Intent;

/**
 * Carries a Facebook login or permission result (request code 64206) through
 * AccountsManager.onActivityResult to FacebookAccountConnector, which hands the three values to the
 * Session.
 */
public class FacebookActivityResult {

    private int _requestCode;
    private int _resultCode;
    private Intent _data;

    public FacebookActivityResult(int requestCode, int resultCode, Intent data) {
        _requestCode = requestCode;
        _resultCode = resultCode;
        _data = data;
    }

    public int getRequestCode() {
        return _requestCode;
    }

    public int getResultCode() {
        return _resultCode;
    }

    public Intent getData() {
        return _data;
    }

}
