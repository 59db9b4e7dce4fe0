package com.bellalor.volume.accounts;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.InputPopupActivity;
import com.bellalor.volume.activities.WhoAreYouActivity;
import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.enums.ManagerType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.ManagerListener;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.wil.R;
import com.facebook.Session;

/**
 * The rules the account jobs rest on: the accounts manager's initialization, the close-on-connect
 * type and Facebook's publish permission commands.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsRulesTest {

	/** The app's accounts start, then its Facebook connector signs in user 77. */
	private static void signInToFacebook(Activity activity) {
		AccountsManager.getInstance().initialize(activity);
		System.setProperty("facebook.user.id", "77");
		try {
			AccountsManager.getInstance().connect(AccountType.FACEBOOK, activity);
			AppHost.run(500);
		} finally {
			// Cleared in finally so that a failed connect cannot leave user 77 set for later
			// tests.
			System.clearProperty("facebook.user.id");
		}
	}

	@Test
	public void initializationWaitsForTheAnswerOfEveryConnector() throws Exception {
		// An earlier run signed in to Facebook, and kept Twitter and Rdio tokens that the services no longer know.
		AppHost.newProcess();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		signInToFacebook(activity);
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(Constants.PREFS_TWITTER_OAUTH_TOKEN, "revoked")
				.putString(Constants.PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN, "revoked").commit();

		// The restart clears the singletons but keeps the preferences written above, as a real
		// process restart would.
		AppHost.newProcess();
		// A one-element array lets the anonymous listener change the count.
		final int[] finished = new int[1];
		AccountsManager accounts = AccountsManager.getInstance();
		accounts.addManagerListener(new ManagerListener() {
			@Override
			public void onInitializationFinished(ManagerType type) {
				finished[0]++;
			}
		});
		accounts.initialize(activity);
		// initialize only starts the connectors, so the callback cannot have run yet.
		assertEquals(0, finished[0]);
		assertFalse(accounts.isInitialized());
		AppHost.run(2000);
		// One callback once every connector has answered, not one per connector.
		assertEquals(1, finished[0]);
		assertTrue(accounts.isInitialized());
		assertEquals("77", accounts.getUserId(AccountType.FACEBOOK));
		// The revoked tokens still count as answers but leave Twitter and Rdio disconnected.
		assertFalse(accounts.isConnected(AccountType.TWITTER));
		assertFalse(accounts.isConnected(AccountType.RDIO));
	}

	@Test
	public void whoAreYouClosesWhenTheAskedAccountConnects() throws Exception {
		AppHost.newProcess();
		AppHost.start(null);
		// as the prize screen asks: close once Facebook (type 0) connects
		Intent ask = new Intent(AppHost.class.getName()).putExtra("close_on_connect_type", 0);
		// The action string only names the intent; the extra carries the account type to wait for.
		WhoAreYouActivity who = Robolectric.buildActivity(WhoAreYouActivity.class, ask).setup().get();
		who.findViewById(R.id.whoareyou_email_connect).performClick();
		InputPopupActivity popup = AppHost.follow(who, InputPopupActivity.class, 2000);
		LinearLayout fields = (LinearLayout) popup.findViewById(R.id.input_popup_content_layout);
		((EditText) fields.getChildAt(0)).setText("Ada Fan");
		((EditText) fields.getChildAt(1)).setText("ada@example.com");
		popup.findViewById(R.id.input_popup_submit_button).performClick();
		// Hands the popup's result to the screen that asked for it, as the system would.
		AppHost.returnResult(who, popup);
		assertTrue(AccountsManager.getInstance().isConnected(AccountType.EMAIL));
		// E-mail is not the asked type, so the screen stays open.
		assertFalse(who.isFinishing());

		System.setProperty("facebook.user.id", "77");
		try {
			who.findViewById(R.id.whoareyou_facebook_connect).performClick();
			AppHost.run(1000);
		} finally {
			System.clearProperty("facebook.user.id");
		}
		// Facebook is type 0, so its connection finishes the screen with RESULT_OK.
		assertTrue(who.isFinishing());
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(who).getResultCode());
	}

	/** J40's permission commands on a Facebook connector that holds no session: the check says no, the request asks the SDK's active session. */
	@Test
	public void publishPermissionCommandsWithoutAHeldSession() throws Exception {
		AppHost.newProcess();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> heard = new ArrayList<String>();
		FacebookAccountConnector facebook = new FacebookAccountConnector();
		facebook.setAccountConnectionListener(new AccountConnectionListener() {
			public void onAccountInitialized(AccountType type) {}
			public void onAccountConnected(AccountType type) {}
			public void onAccountDisconnected(AccountType type) {}
			public void onAccountConnectionError(AccountType type) {}
			public void onAccountActionExecuted(AccountType type, int action, Bundle params) {
				heard.add(action + (params == null ? "" : " " + params.getBoolean("success")));
			}
			public void onAccountActionFailed(AccountType type, int action, Bundle params) {}
		});
		facebook.execute(FacebookAccountConnector.ACTION_CHECK_PUBLISH_PERMISSIONS, null, activity);
		// Each entry is the action number followed by the success flag; false because this
		// connector holds no session.
		assertEquals(List.of("12 false"), heard);

		// The app's own connector signs in, which leaves the SDK an open active session.
		signInToFacebook(activity);
		facebook.execute(FacebookAccountConnector.ACTION_REQUEST_PUBLISH_PERMISSIONS, null, activity);
		AppHost.run(500);
		// The connector never connected itself, so the permission lands on the SDK's active
		// session that signInToFacebook opened.
		assertTrue(Session.getActiveSession().getPermissions().contains(FacebookAccountConnector.PERMISSION_PUBLISH_STREAM));
	}
}
