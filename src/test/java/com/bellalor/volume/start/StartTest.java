package com.bellalor.volume.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.wil.R;

/** J1: from the launcher, Splash loads the app info, skins the app, posts the fan update and opens the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashSkinsRegistersAndOpensTheDrawerWithTheSeedMenu() throws Exception {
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

		// The app info's colours: the background, the drawer's gradient, the menu font; and its copyright.
		assertEquals(Color.parseColor("#0B1D2E"), ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
		GradientDrawable menuBackground = (GradientDrawable) ((ImageView) main.findViewById(R.id.left_drawer_background)).getDrawable();
		assertArrayEquals(new int[] { Color.parseColor("#16324F"), Color.parseColor("#0B1D2E") }, menuBackground.getColors());
		TextView row = (TextView) drawer.getChildAt(1).findViewById(R.id.row_menu_title);
		assertEquals(Color.parseColor("#F0F4F8"), row.getCurrentTextColor());
		drawer.setSelection(drawer.getCount() - 1);
		AppHost.run(100);
		assertTrue(AppHost.texts(main.findViewById(R.id.left_drawer)).contains("\u00a9 2025 Harbour Lights Music"));

		// The fan update was answered with this fan's id.
		assertTrue(AppSettingsManager.getInstance().getFanId() > 1000);
	}
}
