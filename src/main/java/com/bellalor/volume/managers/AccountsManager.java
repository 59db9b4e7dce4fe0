/*
 * Keeps one process-wide registry of account connectors, one array slot per account type, and acts
 * as the listener for all of them. initialize builds the connectors, registers itself with each
 * and, given an Activity, starts a non-interactive connect. The connectors then call back into
 * this object, which passes connection, error and action events on to its own listeners. Queries
 * and actions are routed by the type's index into the array, and identity getters answer null
 * while the account is not connected. Initialization callbacks are counted, and manager listeners
 * hear once when the count reaches the number of connectors.
 */
package com.bellalor.volume.managers;

import android.app.Activity;
import android.os.Bundle;

import com.bellalor.volume.accounts.EmailAccountConnector;
import com.bellalor.volume.accounts.FacebookAccountConnector;
import com.bellalor.volume.accounts.PhoneNumberAccountConnector;
import com.bellalor.volume.accounts.RdioAccountConnector;
import com.bellalor.volume.accounts.TwitterAccountConnector;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.enums.ManagerType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.AccountConnector;
import com.bellalor.volume.interfaces.ManagerListener;

import java.util.ArrayList;
import java.util.Iterator;

public class AccountsManager implements AccountConnectionListener {
	
	public static final String TAG = "AccountsManager";
	private static AccountsManager _instance = null;
	/**
	 * Indexed by AccountType.getType() and null until initialize runs; most methods index it
	 * without a null check, so initialize must come first.
	 */
	private AccountConnector[] _accounts;
	private ArrayList<AccountConnectionListener> _listeners = new ArrayList<AccountConnectionListener>();
	private ArrayList<ManagerListener> _managerListeners = new ArrayList<ManagerListener>();
	/**
	 * Count of onAccountInitialized callbacks received; nothing resets it, so a second initialize
	 * call does not restart the count.
	 */
	private int _numInitialized;
	
	private AccountsManager() {}
	
	public static AccountsManager getInstance() {
		if(_instance == null) {
			_instance = new AccountsManager();
		}
		return _instance;
	}
	
	/**
	 * Each slot is filled at its type's getType() value, so those values must be distinct and
	 * below values().length. With a null Activity the connectors are only wired to this listener;
	 * otherwise each gets connect(activity, false), the non-manual path, unlike connect() below,
	 * which passes true.
	 */
	public void initialize(Activity activityContext) {
		_accounts = new AccountConnector[AccountType.values().length];
		_accounts[AccountType.FACEBOOK.getType()] = new FacebookAccountConnector();
		_accounts[AccountType.TWITTER.getType()] = new TwitterAccountConnector();
		_accounts[AccountType.RDIO.getType()] = new RdioAccountConnector();
		_accounts[AccountType.EMAIL.getType()] = new EmailAccountConnector();
		_accounts[AccountType.PHONE.getType()] = new PhoneNumberAccountConnector();
		
		for(int i = 0; i < _accounts.length; ++i) {
			_accounts[i].setAccountConnectionListener(this);
			if(activityContext != null) {
				_accounts[i].connect(activityContext, false);
			}
		}
	}
	
	public boolean isInitialized() {
		// Compares the callback count with the connector count, e.g. with five connectors it turns
		// true after the fifth onAccountInitialized.
		return _numInitialized >= _accounts.length;
	}
	
	public void addAccountConnectionListener(AccountConnectionListener listener) {
		// Nulls are accepted here, which is why each event loop below skips null entries.
		_listeners.add(listener);
	}
	
	public void removeListener(AccountConnectionListener listener) {
		// Removes every equal entry: stepping i back after a removal rechecks the slot the next
		// element shifted into, so removing B from [A, B, B] leaves [A].
		for(int i = 0; i < _listeners.size(); ++i) {
			if(_listeners.get(i).equals(listener)) {
				_listeners.remove(i--);
			}
		}
	}
	
	public void addManagerListener(ManagerListener listener) {
		// Nulls are dropped here, so the initialization broadcast below calls each entry without a
		// check.
		if(listener != null) {
			_managerListeners.add(listener);
		}
	}
	
	public void removeManagerListener(ManagerListener listener) {
		for(int i = 0; i < _managerListeners.size(); ++i) {
			if(_managerListeners.get(i).equals(listener)) {
				_managerListeners.remove(i--);
			}
		}
	}
	
	/** Query section **/
	
	public boolean isConnected(AccountType accountType) {
		return _accounts[accountType.getType()]==null?false:_accounts[accountType.getType()].isConnected();
	}
	
	public boolean isAnyConnected() {
		for(int i = 0; i < _accounts.length; ++i) {
			if(_accounts[i].isConnected()) {
				return true;
			}
		}
		return false;
	}
	
	/** Account Interaction Section */
	
	public void connect(AccountType accountType, Activity activityContext) {
		// Passes true for isManual, marking a user-started connect as opposed to the automatic
		// attempt in initialize.
		_accounts[accountType.getType()].connect(activityContext, true);
	}
	
	public void disconnect(AccountType accountType) {
		_accounts[accountType.getType()].disconnect();
	}
	
	public void execute(AccountType accountType, int action, Bundle params, Activity activityContext) {
		_accounts[accountType.getType()].execute(action, params, activityContext);
	}
	
	public void execute(AccountType accountType, int action, Bundle params) {
		_accounts[accountType.getType()].execute(action, params);
	}
	
	public String get(AccountType accountType, String key) {
		// Each identity getter checks isConnected first, so a disconnected or empty slot yields
		// null without the connector being asked.
		return isConnected(accountType)?_accounts[accountType.getType()].get(key):null;
	}
	
	public String getUserId(AccountType accountType) {
		return isConnected(accountType)?_accounts[accountType.getType()].getUserId():null;
	}
	
	public String getUsername(AccountType accountType) {
		return isConnected(accountType)?_accounts[accountType.getType()].getUsername():null;
	}
	
	public String getRealName(AccountType accountType) {
		return isConnected(accountType)?_accounts[accountType.getType()].getRealName():null;
	}
	
	public String getProfileImageUrl(AccountType accountType) {
		return isConnected(accountType)?_accounts[accountType.getType()].getProfileImageUrl():null;
	}
	
	/** Event Section **/
	
	@Override
	public void onAccountConnected(AccountType accountType) {
		// Iterates the live list, so a listener must not add or remove listeners from inside this
		// callback or the iterator throws ConcurrentModificationException.
		Iterator<AccountConnectionListener> iterator = _listeners.iterator();
		while(iterator.hasNext()) {
			AccountConnectionListener cur = iterator.next();
			if(cur != null) {
				cur.onAccountConnected(accountType);
			}
		}
	}
	
	@Override
	public void onAccountDisconnected(AccountType accountType) {
		Iterator<AccountConnectionListener> iterator = _listeners.iterator();
		while(iterator.hasNext()) {
			AccountConnectionListener cur = iterator.next();
			if(cur != null) {
				cur.onAccountDisconnected(accountType);
			}
		}
	}
	
	@Override
	public void onAccountConnectionError(AccountType accountType) {
		Iterator<AccountConnectionListener> iterator = _listeners.iterator();
		while(iterator.hasNext()) {
			AccountConnectionListener cur = iterator.next();
			if(cur != null) {
				cur.onAccountConnectionError(accountType);
			}
		}
	}
	
	@Override
	public void onAccountInitialized(AccountType accountType) {
		_numInitialized++;
		// Fires only on the call that makes the count equal the connector count; later calls push
		// it past and notify nobody, so manager listeners hear at most once.
		if(_numInitialized == _accounts.length) {
			// Iterates a copy so a manager listener can remove itself while being notified.
			Iterator<ManagerListener> it = new ArrayList<ManagerListener>(_managerListeners).iterator();
			while(it.hasNext()) {
				it.next().onInitializationFinished(ManagerType.ACCOUNTS_MANAGER);
			}
		}
	}
	
	public void onActivityResult(Activity activityContext, AccountType accountType, int resultCode, Object result) {
		_accounts[accountType.getType()].onActivityResult(activityContext, resultCode, result);
	}

	@Override
	public void onAccountActionExecuted(AccountType accountType, int action, Bundle params) {
		Iterator<AccountConnectionListener> iterator = _listeners.iterator();
		while(iterator.hasNext()) {
			AccountConnectionListener cur = iterator.next();
			if(cur != null) {
				cur.onAccountActionExecuted(accountType, action, params);
			}
		}
	}

	@Override
	public void onAccountActionFailed(AccountType accountType, int action, Bundle params) {
		Iterator<AccountConnectionListener> iterator = _listeners.iterator();
		while(iterator.hasNext()) {
			AccountConnectionListener cur = iterator.next();
			if(cur != null) {
				cur.onAccountActionFailed(accountType, action, params);
			}
		}
	}

}
