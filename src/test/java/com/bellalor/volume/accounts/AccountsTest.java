/*
 * Drives the accounts screen through the app's real start and checks each account's connect and
 * disconnect. Each test opens the screen from the drawer, or builds the sign-up screen, and
 * presses one account's connect button. It then completes or cancels the flow that starts: an
 * input popup for email and phone, a package check for Facebook, or a sign-in web page for Twitter
 * and Rdio. The tests check the button label, the logo picture and the fan record read back
 * through AppHost.fan. A second press on a connected button disconnects, which the tests confirm
 * through AccountsManager. All six tests begin with AppHost.newProcess, either directly or through
 * openAccounts.
 */
package com.bellalor.volume.accounts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.AccountsActivity;
import com.bellalor.volume.activities.InputPopupActivity;
import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.RdioAuthBrowserActivity;
import com.bellalor.volume.activities.RdioSignupActivity;
import com.bellalor.volume.activities.TwitterAuthBrowserActivity;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.wil.R;
import com.urbanairship.push.PushManager;

/** J41-J45: connecting and disconnecting each account on the accounts screen, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/** The start, then a tap on the drawer's Accounts row. */
	private static AccountsActivity openAccounts() throws Exception {
		// A new process before the start, so each test reaches the accounts screen from the same
		// state rather than one left by an earlier test.
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		ListView list = (ListView) main.findViewById(R.id.left_drawer_list);
		// Scans every drawer row for one whose controller is "accounts"; items that are not
		// MenuItem objects are skipped by the instanceof test before the cast.
		for (int p = 0; p < list.getCount(); p++) {
			if (list.getItemAtPosition(p) instanceof MenuItem && ((MenuItem) list.getItemAtPosition(p)).getController().equals("accounts")) {
				// The row is scrolled into view and given 100 ms so it has a child view. The click
				// then finds that child by its offset from the first visible position: row 9 with
				// row 4 first visible is child 5.
				list.setSelection(p);
				AppHost.run(100);
				list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
			}
		}
		// Waits up to 2000 ms for the drawer click to start the accounts screen, and returns that
		// screen.
		return AppHost.follow(main, AccountsActivity.class, 2000);
	}

	/** Types into the popup's fields and submits; true when the popup closed. */
	private static boolean submit(InputPopupActivity popup, String... inputs) {
		// Fills the popup's fields by position: input i goes to child i of the content layout, so
		// callers pass the name before the address or number. Fields beyond the inputs given keep
		// their text.
		LinearLayout fields = (LinearLayout) popup.findViewById(R.id.input_popup_content_layout);
		for (int i = 0; i < inputs.length; i++) ((EditText) fields.getChildAt(i)).setText(inputs[i]);
		popup.findViewById(R.id.input_popup_submit_button).performClick();
		// A refused input leaves the popup open with an error on a field, and an accepted one
		// finishes it, so isFinishing is the result.
		return popup.isFinishing();
	}

	/**
	 * Returns the error set on the field at that child index, or null when none is set.
	 */
	private static CharSequence error(InputPopupActivity popup, int field) {
		return ((EditText) ((LinearLayout) popup.findViewById(R.id.input_popup_content_layout)).getChildAt(field)).getError();
	}

	/** Whether the logo shows a downloaded picture over its bundled background. */
	private static boolean showsPicture(Activity activity, int id) {
		// A bundled image alone fails this check; only a BitmapDrawable holding an actual bitmap
		// counts.
		Object shown = ((ImageView) activity.findViewById(id)).getDrawable();
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null;
	}

	@Test
	public void emailConnectRefusesAnInvalidAddressAndDisconnects() throws Exception {
		AccountsActivity accounts = openAccounts();
		Button email = (Button) accounts.findViewById(R.id.accounts_email_connect);
		email.performClick();
		// The label changes as soon as the button is pressed, before the popup opens.
		assertEquals("Adding email…", email.getText().toString());
		InputPopupActivity popup = AppHost.follow(accounts, InputPopupActivity.class, 2000);
		assertEquals("My email", AppHost.texts(popup.findViewById(R.id.input_popup_title)).get(0));
		// This address has nothing after its domain and must be refused. The error lands on field
		// index 1, the address, not on the name at index 0.
		assertFalse(submit(popup, "Ada Fan", "ada@example"));
		assertEquals("That email address is not valid.", error(popup, 1).toString());
		// Padded inputs are accepted, and the fan record checked below must hold them without the
		// padding.
		assertTrue(submit(popup, " Ada Fan ", " ada@example.com "));
		// The popup's result is handed back to the accounts screen by hand; only then does the
		// label show the connected state.
		AppHost.returnResult(accounts, popup);
		assertEquals("Email added", email.getText().toString());
		assertFalse(accounts.isFinishing());

		// J4 after a connect: the address and name, and the push id registered since the start
		JSONObject fan = AppHost.fan();
		assertEquals("ada@example.com", fan.getString("email_address"));
		assertEquals("Ada Fan", fan.getString("given_real_name"));
		// The push id is compared with the one PushManager holds now, so the fan record must carry
		// the registration made at start.
		assertEquals(PushManager.shared().getAPID(), fan.getString("urban_airship_uuid"));

		// A second press on a connected button disconnects at once, with no popup.
		email.performClick();
		assertEquals("Add email", email.getText().toString());
		assertFalse(AccountsManager.getInstance().isConnected(AccountType.EMAIL));
	}

	@Test
	public void phoneConnectRefusesAnInvalidNumberAndDisconnects() throws Exception {
		AccountsActivity accounts = openAccounts();
		Button phone = (Button) accounts.findViewById(R.id.accounts_phone_connect);
		phone.performClick();
		InputPopupActivity popup = AppHost.follow(accounts, InputPopupActivity.class, 2000);
		// Free text is refused as a number, again with the error on field index 1.
		assertFalse(submit(popup, "Pat Fan", "call me"));
		assertEquals("That phone number is not valid.", error(popup, 1).toString());
		assertTrue(submit(popup, "Paweł Fan", "+1-902-555-0142"));
		AppHost.returnResult(accounts, popup);
		assertEquals("Phone added", phone.getText().toString());
		// only the name reaches the backend, a letter beyond Latin-1 included
		JSONObject fan = AppHost.fan();
		assertEquals("Paweł Fan", fan.getString("given_real_name"));
		// Checked by searching the whole JSON text for digits of the number, not a single field.
		assertFalse(fan.toString().contains("555"));

		phone.performClick();
		assertEquals("Add phone", phone.getText().toString());
		assertFalse(AccountsManager.getInstance().isConnected(AccountType.PHONE));
	}

	@Test
	public void facebookConnectAsksForTheAppThenConnectsAndDisconnects() throws Exception {
		AccountsActivity accounts = openAccounts();
		Button facebook = (Button) accounts.findViewById(R.id.accounts_facebook_connect);
		// Before any connect, the logo shows only its bundled image.
		assertFalse(showsPicture(accounts, R.id.accounts_facebook_logo));
		facebook.performClick();
		// With no Facebook package installed, the press opens an alert within 500 ms instead of
		// connecting.
		AppHost.run(500);
		AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(missing.getWindow().getDecorView()).contains("The Facebook app is not installed. Download it to connect your account."));
		// The negative button leads to the store: the next started activity carries the store link
		// for the app's package as its data.
		missing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(200);
		assertEquals("market://details?id=com.facebook.katana", shadowOf(accounts).getNextStartedActivity().getDataString());

		// Installing a package of that name in the shadow package manager is what lets the next
		// press connect.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		shadowOf(accounts.getPackageManager()).installPackage(app);
		// The user id and name are given through system properties only for the length of the
		// connect. The finally clears them even when an assertion fails, so later tests do not see
		// them.
		System.setProperty("facebook.user.id", "4242");
		System.setProperty("facebook.user.name", "Fay Book");
		try {
			facebook.performClick();
			assertEquals("Connecting Facebook…", facebook.getText().toString());
			// 1500 ms lets the connect finish and the picture load before the checks below.
			AppHost.run(1500);
		} finally {
			System.clearProperty("facebook.user.id");
			System.clearProperty("facebook.user.name");
		}
		assertEquals("Facebook connected", facebook.getText().toString());
		assertTrue(showsPicture(accounts, R.id.accounts_facebook_logo));
		JSONObject fan = AppHost.fan();
		assertEquals("4242", fan.getString("facebook_handle"));
		assertEquals("Fay Book", fan.getString("facebook_real_name"));

		// Disconnecting brings back the bundled logo as well as dropping the connection.
		facebook.performClick();
		assertEquals("Connect Facebook", facebook.getText().toString());
		assertFalse(showsPicture(accounts, R.id.accounts_facebook_logo));
		assertFalse(AccountsManager.getInstance().isConnected(AccountType.FACEBOOK));
	}

	@Test
	public void twitterConnectsThroughTheSignInPageIsCancelledByBackAndDisconnects() throws Exception {
		AccountsActivity accounts = openAccounts();
		Button twitter = (Button) accounts.findViewById(R.id.accounts_twitter_connect);
		assertFalse(showsPicture(accounts, R.id.accounts_twitter_logo));
		twitter.performClick();
		assertEquals("Connecting Twitter…", twitter.getText().toString());
		// Up to 5000 ms for the sign-in page to open.
		TwitterAuthBrowserActivity browser = AppHost.follow(accounts, TwitterAuthBrowserActivity.class, 5000);
		// Back on the sign-in page counts as a failed connect: the label reverts and an error
		// dialog shows.
		browser.onBackPressed();
		AppHost.run(500);
		assertEquals("Connect Twitter", twitter.getText().toString());
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your account could not be connected. Please try again."));
		assertFalse(AccountsManager.getInstance().isConnected(AccountType.TWITTER));

		twitter.performClick();
		browser = AppHost.follow(accounts, TwitterAuthBrowserActivity.class, 5000);
		// AppHost.signIn completes the web sign-in as the given handle. The page then finishes
		// itself, and that handle fills both the handle and the real-name fields below.
		AppHost.signIn((WebView) browser.findViewById(R.id.custom_webview), "tess_tweets");
		assertTrue(browser.isFinishing());
		assertEquals("Twitter connected", twitter.getText().toString());
		assertTrue(showsPicture(accounts, R.id.accounts_twitter_logo));
		JSONObject fan = AppHost.fan();
		assertEquals("tess_tweets", fan.getString("twitter_handle"));
		assertEquals("tess_tweets", fan.getString("twitter_real_name"));

		twitter.performClick();
		assertEquals("Connect Twitter", twitter.getText().toString());
		assertFalse(AccountsManager.getInstance().isConnected(AccountType.TWITTER));
	}

	@Test
	public void rdioConnectsThroughTheSignInPage() throws Exception {
		AccountsActivity accounts = openAccounts();
		// No button is pressed here; the connect goes straight through AccountsManager, with the
		// accounts screen as the starting activity.
		AccountsManager.getInstance().connect(AccountType.RDIO, accounts);
		RdioAuthBrowserActivity browser = AppHost.follow(accounts, RdioAuthBrowserActivity.class, 5000);
		AppHost.signIn((WebView) browser.findViewById(R.id.custom_webview), "rita_rdio");
		assertTrue(browser.isFinishing());
		assertTrue(AccountsManager.getInstance().isConnected(AccountType.RDIO));
		assertEquals("rita_rdio", AppHost.fan().getString("rdio_handle"));
	}

	@Test
	public void rdioSignupLeadsToTheAccountsScreenOrTheBrowser() throws Exception {
		AppHost.newProcess();
		AppHost.start(null);
		// The sign-up screen is built on its own after the start, not reached through the drawer.
		RdioSignupActivity signup = Robolectric.buildActivity(RdioSignupActivity.class).setup().get();
		// The login button finishes the sign-up screen and opens the accounts screen within 1000
		// ms.
		signup.findViewById(R.id.rdio_signup_login_button).performClick();
		assertTrue(signup.isFinishing());
		assertNotNull(AppHost.follow(signup, AccountsActivity.class, 1000));

		signup = Robolectric.buildActivity(RdioSignupActivity.class).setup().get();
		// The try button also finishes it, but opens the in-app browser on an external link, of
		// which only the prefix is checked.
		signup.findViewById(R.id.rdio_signup_try_button).performClick();
		assertTrue(signup.isFinishing());
		BrowserActivity browser = AppHost.follow(signup, BrowserActivity.class, 1000);
		assertTrue(shadowOf((WebView) browser.findViewById(R.id.custom_webview)).getLastLoadedUrl().startsWith("http://click.linksynergy.com/fs-bin/click?"));
	}
}
