package com.bellalor.volume.venue;

import static com.bellalor.volume.venue.GiveawayTest.UUID;
import static com.bellalor.volume.venue.GiveawayTest.dialogTexts;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Intent;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.CampaignWinnerActivity;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.network.APIResponse;
import com.bellalor.volume.objects.Prize;
import com.bellalor.wil.Utilities;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;

/** The rules under the giveaway: the prize states' screens, beacon matching and the check-in form. */
@RunWith(RobolectricTestRunner.class)
public class VenueRulesTest {

	private static final String PRIZE = "{\"id\":\"61\",\"name\":\"Poster\",\"redemption_code\":\"CODE-1\","
			+ "\"redemption_instructions_step1\":\"Step one\",\"redemption_instructions_step2\":\"Step two\","
			+ "\"congratulations_message\":\"Enjoy the poster\",\"prize_state_id\":%d}";

	/** Each prize_state_id the server answers (1 awarded, 2 viewed, 3 redeemable, 4 redeemed) picks the prize's screen. */
	@Test
	public void prizeStatesPickTheWinnerScreen() throws Exception {
		AppHost.newProcess();
		// The screen's own state request is held back; the test plays the server's answers.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		List<String> steps = Arrays.asList("You've won!", "Poster", "Claim it", "Step one");
		assertEquals(steps, prizeScreen(1));
		assertEquals(steps, prizeScreen(2));
		assertEquals(Arrays.asList("Come get it!", "Poster", "Your redemption code", "CODE-1", "Step two", "Share on Facebook",
				"Share on Twitter"), prizeScreen(3));
		assertEquals(Arrays.asList("Enjoy it!", "Enjoy the poster"), prizeScreen(4));
	}

	/** The texts of the prize's screen once the server answers this state. */
	private static List<String> prizeScreen(int state) throws Exception {
		JSONObject prize = new JSONObject(String.format(PRIZE, state));
		Activity win = Robolectric.buildActivity(CampaignWinnerActivity.class,
				new Intent().putExtra("prize", Utilities.objectToByteArray(new Prize(prize)))).setup().get();
		answer(DataType.PRIZE_STATE, new JSONObject().put("Prize", prize));
		return dialogTexts(win);
	}

	/** The server's answer to the app's request of this type. */
	private static void answer(DataType type, JSONObject body) {
		APIRequest request = new APIRequest(1, type.name(), RequestType.INITIAL, null, null);
		DataManager.getInstance().onAPICommunicationResponse(type, new APIResponse(request, 200, body));
	}

	/**
	 * A beacon in range is checked in at each campaign holding a beacon of its major and minor, the
	 * form numbering those campaigns from 0; a beacon matching none is not checked in.
	 */
	@Test
	public void checkinFormListsTheBeaconOfEachMatchingCampaign() throws Exception {
		AppHost.newProcess();
		AppHost.start(null);
		// E3 answers two campaigns that share a beacon (ids the stand-in backend does not know, so it
		// records no check-in).
		answer(DataType.CAMPAIGNS, new JSONObject(
				"{\"results\":[{\"Campaign\":{\"id\":\"801\",\"Beacons\":[{\"id\":\"901\",\"major\":100,\"minor\":1},{\"id\":\"902\",\"major\":100,\"minor\":2}]}},"
				+ "{\"Campaign\":{\"id\":\"802\",\"Beacons\":[{\"id\":\"911\",\"major\":100,\"minor\":2},{\"id\":\"912\",\"major\":101,\"minor\":1}]}}]}"));
		final List<List<String>> forms = new ArrayList<List<String>>();
		DataManager.getInstance().registerBeaconCheckinDataListener(new DataListener() {
			public void onDataRetrieved(DataType type, APIRequest request, boolean fromCache) {
				List<String> form = new ArrayList<String>();
				for (NameValuePair field : request.getQueryParams()) form.add(field.getName() + "=" + field.getValue());
				forms.add(form);
			}
			public void onDataRetrievalError(DataType type, APIRequest request, APICommunicatorStatus error) {}
		});

		BeaconManager.enterRegion(Arrays.asList(beacon(100, 2), beacon(101, 2), beacon(100, 1)));
		AppHost.run(2000);
		assertEquals(Arrays.asList(Arrays.asList("data[BeaconCheckin][0][beacon_id]=902", "data[BeaconCheckin][1][beacon_id]=911"),
				Arrays.asList("data[BeaconCheckin][0][beacon_id]=901")), forms);
	}

	private static Beacon beacon(int major, int minor) {
		return new Beacon(UUID, "b", "D0:0D:00:00:" + major + ":" + minor, major, minor, -74, -60, 90, -8);
	}
}
