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
