/*
 * Builds a MenuAdapter over hand-made menu items and checks three things: which rows it exposes as
 * AppSettingsManager's four flags change, the text size of a row once a typeface is set, and
 * whether a stored menu JSON is replaced. The helpers turn titles into MenuItem objects, read the
 * adapter's titles back in order, and set all four flags in one call. Each test calls
 * AppHost.newProcess first, so no flags or stored menu carry over from another test.
 */
package com.bellalor.volume.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.wil.R;

/**
 * The drawer's rows: the four dynamic rows show only while their flag is set, in their order; a
 * skin's typeface row takes the menu font size; an empty stored menu empties the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

	/**
	 * Reads titles through getCount and getItem, so it sees exactly the rows the adapter exposes
	 * after filtering.
	 */
	private static List<String> rows(MenuAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getItem(i).getTitle());
		return titles;
	}

	private static ArrayList<MenuItem> menu(String... titles) throws Exception {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		for (String title : titles) {
			// Title and controller are the same string, and every item shares one icon; only the
			// title matters to these checks.
			items.add(new MenuItem(new JSONObject().put("title", title).put("controller", title).put("icon", "news.png")));
		}
		return items;
	}

	/**
	 * All four flags are set on each call, so no flag from a previous step survives into the next.
	 */
	private static void flags(boolean notification, boolean campaign, boolean message, boolean prizes) {
		AppSettingsManager settings = AppSettingsManager.getInstance();
		settings.setHasNotification(notification);
		settings.setHasCampaign(campaign);
		settings.setHasCampaignMessage(message);
		settings.setHasUnredeemedPrizes(prizes);
	}

	@Test
	public void dynamicRowsShowByTheirFlagsAheadOfTheSections() throws Exception {
		AppHost.newProcess();
		// The adapter is built once and read again after each flag change, so the rows must follow
		// the flags at the time they are counted, not when the adapter was built.
		MenuAdapter adapter = new MenuAdapter(RuntimeEnvironment.getApplication(), 0, menu("Notifications", "Giveaway", "Messages", "Prizes", "Social", "News"));

		flags(false, false, false, false);
		assertEquals(List.of("Social", "News"), rows(adapter));
		flags(false, true, false, false);
		assertEquals(List.of("Giveaway", "Social", "News"), rows(adapter));
		// The first and fourth flags on: their rows show, the other two drop out, and the sections
		// stay after them.
		flags(true, false, false, true);
		assertEquals(List.of("Notifications", "Prizes", "Social", "News"), rows(adapter));
		flags(false, false, true, true);
		assertEquals(List.of("Messages", "Prizes", "Social", "News"), rows(adapter));
		flags(true, true, true, true);
		assertEquals(List.of("Notifications", "Giveaway", "Messages", "Prizes", "Social", "News"), rows(adapter));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aRowWithTheSkinsTypefaceTakesTheMenuFontSize() throws Exception {
		AppHost.newProcess();
		flags(false, false, false, false);
		Context context = RuntimeEnvironment.getApplication();
		MenuAdapter adapter = new MenuAdapter(context, 0, menu("Notifications", "Giveaway", "Messages", "Prizes", "News"));
		// Setting a typeface, here just the default, is what switches the row to the menu font
		// size.
		adapter.setTypeface(Typeface.DEFAULT);
		// With all four flags off, the dynamic rows are hidden, so row 0 is News.
		TextView title = (TextView) adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.row_menu_title);
		// Compared in pixels from the xhdpi resources, within 0.01.
		assertEquals(context.getResources().getDimension(R.dimen.menu_custom_font_size), title.getTextSize(), 0.01f);
	}

	@Test
	public void anEmptyMenuReplacesTheStoredOne() throws Exception {
		AppHost.newProcess();
		AppSettingsManager settings = AppSettingsManager.getInstance();
		settings.setMenuJSON("[{\"title\":\"News\",\"controller\":\"news\",\"icon\":\"news.png\"}]");
		assertEquals(1, settings.getMenuItems().size());
		// An empty array must replace the stored menu, not be ignored.
		settings.setMenuJSON("[]");
		assertTrue(settings.getMenuItems().isEmpty());
	}
}
