package com.bellalor.volume.adapters;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.objects.MenuItem;

/** The drawer's rows: the four dynamic rows show only while their flag is set, in their order. */
@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

	private static List<String> rows(MenuAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getItem(i).getTitle());
		return titles;
	}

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
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		for (String title : new String[] {"Notifications", "Giveaway", "Messages", "Prizes", "Social", "News"}) {
			items.add(new MenuItem(new JSONObject().put("title", title).put("controller", title).put("icon", "news.png")));
		}
		MenuAdapter adapter = new MenuAdapter(RuntimeEnvironment.getApplication(), 0, items);

		flags(false, false, false, false);
		assertEquals(List.of("Social", "News"), rows(adapter));
		flags(false, true, false, false);
		assertEquals(List.of("Giveaway", "Social", "News"), rows(adapter));
		flags(true, false, false, true);
		assertEquals(List.of("Notifications", "Prizes", "Social", "News"), rows(adapter));
		flags(false, false, true, true);
		assertEquals(List.of("Messages", "Prizes", "Social", "News"), rows(adapter));
		flags(true, true, true, true);
		assertEquals(List.of("Notifications", "Giveaway", "Messages", "Prizes", "Social", "News"), rows(adapter));
	}
}
