/*
 * Exercises the Tour section through the running app: the events list with and without a device
 * location, one event's details screen with its map pin, the calendar button and the ticket link,
 * and Event's 12-hour time text. Each screen test starts a new process through AppHost and reaches
 * the events list through openTour. The calendar test registers CalendarHost under the calendar
 * authority before the app starts, so the app's calendar reads, inserts and deletes land in an
 * in-memory table that the test can count. After each click, AppHost.run is given a budget in
 * milliseconds before anything is asserted.
 */
package com.bellalor.volume.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.bellalor.volume.AppHost;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.objects.Event;
import com.bellalor.wil.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

/** Events: all and near me, an event's details with its map, the calendar and the tickets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class EventsTest {

	/** The device's calendar, as the calendar app keeps it: its events table. */
	public static class CalendarHost extends ContentProvider {
		/**
		 * In-memory database made in onCreate with no cursor factory, so it lasts only as long as
		 * this provider instance and each registration starts with an empty table.
		 */
		private SQLiteDatabase _db;

		@Override
		public boolean onCreate() {
			_db = SQLiteDatabase.create(null);
			// Column names match CalendarContract.Events, so ContentValues keyed by those
			// constants insert as they are, and _id gives each row an id for ContentUris.
			_db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, eventLocation TEXT, description TEXT, dtstart INTEGER, dtend INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri is ignored and every query reads the events table; projection, selection,
			// args and order pass straight through with no grouping.
			return _db.query("events", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the uri it was inserted under, e.g. id 1 turns the
			// events uri into the events uri ending in /1.
			return ContentUris.withAppendedId(uri, _db.insert("events", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Selection and args are ignored; the row is picked solely by the uri's last path
			// segment, so removal works through a row uri.
			return _db.delete("events", "_id = ?", new String[] {uri.getLastPathSegment()});
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * Starts the main screen with no intent, taps the drawer's Tour row and allows 2000 ms for the
	 * events list to load.
	 */
	private static MainActivity openTour() {
		MainActivity main = AppHost.start(null);
		AppHost.clickRow((ListView) main.findViewById(R.id.left_drawer_list), "Tour");
		AppHost.run(2000);
		return main;
	}

	/** J19: all events; near me without a known location, then with the device in Halifax. */
	@Test
	public void allEventsAndNearMe() throws Exception {
		AppHost.newProcess();
		MainActivity main = openTour();
		assertEquals("Tour", main.getActionBar().getTitle());
		String all = AppHost.texts(main.findViewById(R.id.events_listview)).toString();
		// The unfiltered list runs by date, 03 Jul before 07 Jul; only its start and one later row
		// are checked.
		assertTrue(all, all.startsWith("[03, Jul, Massey Hall, Toronto, ON, 07, Jul, MTELUS, Montreal, QC"));
		assertTrue(all, all.contains("31, Jul, Roundhouse, London"));

		main.findViewById(R.id.events_near_me).performClick();
		AppHost.run(1000);
		// With no location simulated yet, near me has no position to measure from and shows its
		// error text.
		assertEquals(View.VISIBLE, main.findViewById(R.id.events_error_text).getVisibility());

		main.findViewById(R.id.events_all_events).performClick();
		AppHost.run(1000);
		// Near me is clicked again below only after a fix exists, starting from the all-events
		// view.
		Location halifax = new Location(LocationManager.GPS_PROVIDER);
		halifax.setLatitude(44.65);
		halifax.setLongitude(-63.58);
		// Stamped with the current time, as a real fix would be.
		halifax.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(halifax);
		main.findViewById(R.id.events_near_me).performClick();
		AppHost.run(2000);
		// Near me orders by distance in miles rather than by date: 11 Jul in Halifax at 0.4 mi
		// comes before 07 Jul in Montreal at 490.3 mi.
		assertEquals(Arrays.asList("11", "Jul", "The Marquee Ballroom", "Halifax, NS", "0.4 mi away", "07", "Jul", "MTELUS", "Montreal, QC",
				"490.3 mi away", "19", "Jul", "Bowery Ballroom", "New York, NY", "593.9 mi away", "No more events"),
				AppHost.texts(main.findViewById(R.id.events_listview)));
	}

	/** J20 the details and the map's pin, J21 adding the event to the calendar and removing it, J22 buying tickets. */
	@Test
	public void detailsCalendarAndTickets() throws Exception {
		AppHost.newProcess();
		// Registered before openTour so the app's resolver finds CalendarHost from its first
		// calendar query.
		Robolectric.setupContentProvider(CalendarHost.class, CalendarContract.AUTHORITY);
		MainActivity main = openTour();
		AppHost.clickRow((ListView) main.findViewById(R.id.events_listview), "Massey Hall");
		Activity event = AppHost.follow(main, 2000);
		String texts = AppHost.texts(event.findViewById(R.id.details_fragment)).toString();
		assertTrue(texts, texts.startsWith("[Massey Hall - Toronto, Friday July 3, 2026, 8:00 PM, $35.00, Add to calendar, Buy tickets, Doors at 7pm"));
		GoogleMap map = ((SupportMapFragment) ((FragmentActivity) event).getSupportFragmentManager().findFragmentById(R.id.maps_fragment)).getMap();
		Marker pin = map.getMarkers().get(0);
		assertEquals("Massey Hall", pin.getTitle());
		// A delta of 1e-9 means the pin must sit exactly at these coordinates.
		assertEquals(43.654, pin.getPosition().latitude, 1e-9);
		assertEquals(-79.379, pin.getPosition().longitude, 1e-9);

		// The calendar app's editor opens with the event; the user saves it there.
		Button calendar = (Button) event.findViewById(R.id.event_details_calendar_add_del_button);
		calendar.performClick();
		// The button starts the calendar editor by intent rather than writing a row;
		// getNextStartedActivity takes that intent.
		Intent editor = shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, editor.getAction());
		assertEquals("Harbour Lights at Massey Hall on Friday July 3, 2026", editor.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(1783108800000L, editor.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// The end is 7,200,000 ms after the begin, so two hours; the begin, 1783108800000, is the
		// timestamp 1783108800 seconds used in the last test.
		assertEquals(1783116000000L, editor.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		// Pausing and stopping the details screen as the editor covers it means the later restart
		// and resume run the app's return path.
		AppHost.controller(event).pause().stop();
		// Writes what the editor would save on its save action: the intent's title, location,
		// begin and end.
		ContentValues saved = new ContentValues();
		saved.put(CalendarContract.Events.TITLE, editor.getStringExtra(CalendarContract.Events.TITLE));
		saved.put(CalendarContract.Events.EVENT_LOCATION, editor.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		saved.put(CalendarContract.Events.DTSTART, editor.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		saved.put(CalendarContract.Events.DTEND, editor.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		event.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, saved);
		// On resume the screen finds the saved row and the button switches to Remove.
		AppHost.controller(event).restart().resume();
		assertEquals("Remove from calendar", calendar.getText().toString());
		calendar.performClick();
		assertEquals("Add to calendar", calendar.getText().toString());
		// Removing deletes the row through CalendarHost, leaving the table empty.
		assertEquals(0, event.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());

		event.findViewById(R.id.event_details_buy_tickets_button).performClick();
		Activity tickets = AppHost.follow(event, 2000);
		assertEquals("https://tickets.example.com/e/201", shadowOf((WebView) tickets.findViewById(R.id.custom_webview)).getLastLoadedUrl());
	}

	/** J19, J20: an event's time on the 12-hour clock, noon and midnight as 12. */
	@Test
	public void timesShowOnTheTwelveHourClock() throws Exception {
		// Each pair is a 24-hour input and the expected text: noon stays 12 PM, 00:15 becomes
		// 12:15 AM, and 19:30 becomes 7:30 PM because 19 − 12 = 7.
		String[][] times = { {"12:00:00", "12:00 PM"}, {"12:30:00", "12:30 PM"}, {"00:15:00", "12:15 AM"}, {"19:30:00", "7:30 PM"} };
		for (String[] time : times) {
			// The Event is built from a JSON object that holds only a time and a timestamp.
			assertEquals(time[1], new Event(new JSONObject().put("time", time[0]).put("timestamp", "1783108800")).getTime());
		}
	}
}
