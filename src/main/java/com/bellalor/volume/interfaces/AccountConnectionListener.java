/*
 * Callbacks for account events per AccountType: initialization, connect, disconnect, connection
 * failure, and the success or failure of an integer-coded action with its parameters.
 */
package com.bellalor.volume.interfaces;

import android.os.Bundle;

import com.bellalor.volume.enums.AccountType;

public interface AccountConnectionListener {

	public void onAccountInitialized(AccountType type);
	public void onAccountConnected(AccountType type);
	public void onAccountDisconnected(AccountType type);
	public void onAccountConnectionError(AccountType type);
	/**
	 * params may be null.
	 */
	public void onAccountActionExecuted(AccountType type, int action, Bundle params);
	public void onAccountActionFailed(AccountType type, int action, Bundle params);

}
