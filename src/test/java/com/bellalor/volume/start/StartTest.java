package com.bellalor.volume.start;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.TestBackend;
import com.bellalor.volume.activities.AssetUpdateActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.enums.DynamicAssetType;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.volume.managers.AssetManager;
import com.bellalor.wil.R;

/** J1 the start, J2 the skin, J3 the menu images and J4 the fan update at start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startSkinsRegistersTheFanAndUpdatesTheMenuImages() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
		List<String> rows = new ArrayList<String>();
		for (int p = 0; p < drawer.getCount(); p++) {
			if (drawer.getItemAtPosition(p) instanceof MenuItem) rows.add(((MenuItem) drawer.getItemAtPosition(p)).getTitle());
		}
		// The seed's campaign is running, so its dynamic row shows; the other three stay hidden.
		assertEquals(Arrays.asList("In-Venue Giveaway", "Social", "Music", "Videos", "Tour", "News", "Bio", "Merch", "Accounts", "Fan Club"), rows);
		assertEquals("Social", main.getActionBar().getTitle());

		// J2: the seed's background colour, copyright and twitter account
		assertEquals(Color.parseColor("#0B1D2E"), ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
		assertEquals("\u00a9 2025 Harbour Lights Music", ((TextView) main.findViewById(R.id.menu_footer_copyright)).getText().toString());
		assertTrue(AppHost.texts(main.findViewById(R.id.fragment_container)).contains("@harbourlights"));

		// J4: the backend keeps the fan, whose id the app keeps
		JSONObject fan = AppHost.fan();
		assertEquals("2", fan.getString("os_type"));
		assertTrue(fan.getString("device_type").startsWith("Android - "));
		assertEquals(fan.getInt("id"), AppSettingsManager.getInstance().getFanId());

		// J3: the update screen downloads both images, then the drawer shows the header, and the screen closes
		AssetUpdateActivity update = AppHost.follow(main, AssetUpdateActivity.class, 5000);
		for (int i = 0; i < 100 && !update.isFinishing(); i++) AppHost.run(100);
		assertTrue(update.isFinishing());
		assertTrue(new File(AssetManager.getInstance().getAssetPath(DynamicAssetType.MENU_FOOTER)).exists());
		ImageView header = (ImageView) main.findViewById(R.id.menu_header_image);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, header.getLayoutParams().width);
		assertEquals(96, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
		assertFalse(AssetManager.getInstance().hasPendingUpdates());
	}

	/** J3 on a short screen: the menu images arrive while the drawer's list is scrolled to its end. */
	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void menuImagesArriveWhileTheDrawerIsScrolled() throws Exception {
		AppHost.newProcess();
		MainActivity main = AppHost.start(null);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
		drawer.setSelection(drawer.getCount() - 1);
		AppHost.frames(main, 300);
		assertTrue(drawer.getFirstVisiblePosition() > 0);

		AssetUpdateActivity update = AppHost.follow(main, AssetUpdateActivity.class, 5000);
		for (int i = 0; i < 100 && !update.isFinishing(); i++) AppHost.run(100);
		AppHost.frames(main, 300);
		ImageView header = (ImageView) main.findViewById(R.id.menu_header_image);
		assertEquals(96, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void startFromAPushAndWithTheBackendDown() throws Exception {
		Intent push = new Intent().putExtra("notification_group_id", "81").putExtra("tid", "811");
		AppHost.newProcess();
		MainActivity main = AppHost.start(push);
		assertEquals("81", main.getIntent().getStringExtra("notification_group_id"));
		assertEquals("811", main.getIntent().getStringExtra("tid"));
		assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
		assertEquals("Notifications", main.getActionBar().getTitle());

		AppHost.newProcess();
		TestBackend.close();
		try {
			main = AppHost.start(push);
			assertNotNull(main);
			assertNull(main.getIntent().getExtras());
			assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
		} finally {
			TestBackend.reopen();
		}
	}

	/** J1, J5, J23: a menu whose first section is News starts on the news, and a rotation shows them again from the cache. */
	@Test
	public void newsAsTheFirstSection() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
		JSONArray menu = seed.getJSONArray("menu");
		Object social = menu.get(4); // the first row after the four dynamic ones, swapped with News
		menu.put(4, menu.get(8)).put(8, social);
		Path newsFirst = Files.createTempFile("seed", ".json");
		Files.write(newsFirst, seed.toString().getBytes(StandardCharsets.UTF_8));
		AppHost.newProcess();
		TestBackend.close();
		TestBackend.reopen(newsFirst);
		try {
			MainActivity main = AppHost.start(null);
			assertEquals("News", main.getActionBar().getTitle());
			assertTrue(AppHost.texts(main.findViewById(R.id.news_listview)).contains("Summer tour dates announced"));

			main = (MainActivity) AppHost.controller(main).recreate().get();
			AppHost.run(1500);
			assertEquals("News", main.getActionBar().getTitle());
			assertTrue(AppHost.texts(main.findViewById(R.id.news_listview)).contains("Summer tour dates announced"));
		} finally {
			TestBackend.close();
			TestBackend.reopen();
			Files.delete(newsFirst);
		}
	}
}
