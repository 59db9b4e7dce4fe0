package com.bellalor.volume;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.SplashActivity;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.wil.R;

/**
 * Plays the Android system around the app in Robolectric: starts the launcher activity, starts the
 * activities the app asks for, and lets the main looper and the network run.
 */
public final class AppHost {

	private static final String[] SINGLETONS = { "com.bellalor.volume.managers.DataManager",
			"com.bellalor.volume.managers.AccountsManager", "com.bellalor.volume.managers.SkinManager",
			"com.bellalor.volume.managers.AppSettingsManager", "com.bellalor.volume.managers.AssetManager",
			"com.bellalor.volume.managers.PlayerManager", "com.bellalor.volume.cache.BitmapCache",
			"com.bellalor.wil.VolumeApplication", "com.facebook.Session", "com.urbanairship.UAirship" };

	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new IdentityHashMap<>();

	private AppHost() {}

	/** A new process: the app's singletons start empty, and the app talks to the stand-in backend. */
	public static void newProcess() throws Exception {
		TestBackend.apiUrl();
		CONTROLLERS.clear();
		for (String name : SINGLETONS) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
						&& !android.app.Application.class.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					f.set(null, f.getType() == ArrayList.class ? new ArrayList<Object>() : null);
				}
			}
		}
		// The beacon service's bindings end with the process, and the new one's application takes
		// off push again (the stand-ins' state outlives a test's application).
		for (com.estimote.sdk.BeaconManager manager : com.estimote.sdk.BeaconManager.connectedManagers()) manager.disconnect();
		com.urbanairship.UAirship.land();
		org.robolectric.RuntimeEnvironment.getApplication().onCreate();
	}

	/** Runs the main looper for the given time, letting background requests answer meanwhile. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the activity asks for another one, which is then started. */
	public static Activity follow(Activity from, long millis) {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) run(50);
		if (next == null) return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
			CONTROLLERS.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until the app asks for an activity of the given type, which is then
	 * started; the other activities asked for meanwhile are passed over.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> type, long millis) {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		do {
			run(50);
			while ((next = shadowOf(from).getNextStartedActivity()) != null && !type.getName().equals(next.getComponent().getClassName())) {}
		} while (next == null && System.currentTimeMillis() < end);
		return next == null ? null : Robolectric.buildActivity(type, next).setup().get();
	}

	/** The system's return from a finished activity: its result goes to the activity that asked for it. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		run(1000);
	}

	/**
	 * The person at the OAuth sign-in page the web view shows: the form is sent with the name, and
	 * the answer's link back to the app's callback reaches the web view's client as the page load.
	 */
	public static void signIn(android.webkit.WebView web, String name) throws Exception {
		java.net.URI page = java.net.URI.create(shadowOf(web).getLastLoadedUrl());
		String form = read(page.toURL());
		java.util.regex.Matcher action = java.util.regex.Pattern.compile("action=\"([^\"]*)\".*name=\"oauth_token\" value=\"([^\"]*)\"").matcher(form);
		action.find();
		String answer = read(page.resolve(action.group(1) + "?oauth_token=" + action.group(2) + "&screen_name=" + name).toURL());
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(answer);
		link.find();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
		run(1500);
	}

	private static String read(java.net.URL url) throws Exception {
		try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** The device's calendar provider, holding no events. */
	public static void calendar() {
		Robolectric.setupContentProvider(EmptyCalendar.class, CalendarContract.AUTHORITY);
	}

	public static class EmptyCalendar extends android.content.ContentProvider {
		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return new android.database.MatrixCursor(p); }
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** The start from the launcher, with the given extras, up to MainActivity with its content. */
	public static MainActivity start(Intent extras) {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (extras != null) launch.putExtras(extras);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		MainActivity main = (MainActivity) follow(splash, 20000);
		run(1500);
		return main;
	}

	/** The fan the stand-in backend keeps for this device, read back with an update that sets nothing. */
	public static org.json.JSONObject fan() throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestBackend.apiUrl() + "/Fans/update/12/"
				+ com.bellalor.wil.VolumeApplication.getUniqueDeviceId() + ".json").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().close();
		try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
			return new org.json.JSONObject(in.useDelimiter("\\A").next()).getJSONObject("Fan");
		}
	}

	/** A user's tap on the drawer row with the given title (scrolled into view), then the section's loading. */
	public static void openSection(MainActivity main, String title) {
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
		ListView list = (ListView) main.findViewById(R.id.left_drawer_list);
		for (int p = 0; p < list.getCount(); p++) {
			Object item = list.getItemAtPosition(p);
			if (item instanceof MenuItem && ((MenuItem) item).getTitle().equals(title)) {
				list.setSelection(p);
				run(100);
				list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
				frames(main, 700);
				run(1500);
				return;
			}
		}
		throw new AssertionError("No drawer row " + title);
	}

	/** A cold start from a tapped push: a new process whose receiver starts SplashActivity, up to MainActivity. */
	public static MainActivity startFromPush(android.os.Bundle extras) throws Exception {
		newProcess();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		com.urbanairship.push.PushManager.shared().deliverNotificationOpened(extras, "alert");
		run(200);
		Intent splash = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainActivity main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class, splash).setup().get(), 20000);
		run(1500);
		return main;
	}

	/** The texts a person sees under the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The lifecycle of an activity follow() started, for the system's calls (pause, stop, restart...). */
	public static ActivityController<? extends Activity> controller(Activity activity) {
		return CONTROLLERS.get(activity);
	}

	/** A tap on the list's visible row that shows the given text. */
	public static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).toString().contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("No row with " + text + " in " + texts(list));
	}

	/** The display drawing the activity's frames for the given (looper) time, which runs what moves only while drawn (the drawer sliding). */
	public static void frames(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		for (long shown = 0; shown < millis; shown += 16) {
			root.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
