package com.bellalor.volume;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.SplashActivity;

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

	private AppHost() {}

	/** A new process: the app's singletons start empty, and the app talks to the stand-in backend. */
	public static void newProcess() throws Exception {
		TestBackend.apiUrl();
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
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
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
}
