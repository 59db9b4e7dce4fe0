/*
 * Displays one Event, read from a serialized byte array in the hosting Intent, and keeps a button
 * in step with whether a matching row exists in the device calendar. onAttach deserializes the
 * event, onCreateView resets the cached calendar row id to -1, onViewCreated fills the text views
 * and buttons, and onResume queries the calendar provider and relabels the button.
 * _calendarEventId is the shared state: -1 means no row is known, any other value is the row id
 * used for deletion. Adding hands off to the system calendar editor, while removing deletes the
 * row directly through the ContentResolver; ticket purchase and in-text links both open
 * BrowserActivity.
 */
package com.bellalor.volume.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.interfaces.OnLinkClickListener;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.Event;
import com.bellalor.volume.widgets.LinkClickableTextView;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Event Details.
 * 
 * Shows the Event passed in the "item" Intent extra and lets the user add it to
 * their calendar or buy tickets.
 */
public class EventDetailsFragment extends BaseFragment  implements View.OnClickListener, OnLinkClickListener {
    public static final String TAG = "EventDetailsFragment";
    
    private SkinManager _skinManager;
    
    private Event _event;
    
    /**
     * Row id in CalendarContract.Events of the matching calendar entry, or -1 when none is known;
     * set by findEventInCalendar and cleared after a successful delete.
     */
    private long _calendarEventId;
    
    private TextView _locationTextView;
    private TextView _dateTextView;
    private TextView _timeTextView;
    private TextView _priceTextView;
    private TextView _distanceTextView;
    private LinkClickableTextView _detailsTextView;
    
    private Button _addRemoveCalendarButton;
    private Button _buyTicketsButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        //Get the event
        byte[] data = activity.getIntent().getByteArrayExtra("item");
        
        try {
            // _event stays null when the extra is missing or cannot be turned back into an Event,
            // because the exception is swallowed here.
            _event = (Event)Utilities.byteArrayToObject(data);
        }
        catch (Exception e) {
            //No event was passed in the Intent
        }
    }
    
    /**
     * The view is being created, we could have a previous state to recover from
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //No calendar event known yet
        _calendarEventId = -1;
        
        View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        return view;
    }
    
    /**
     * The view is created, lets set up the views
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        //Load the SkinManager for use in initPhoneViews
        _skinManager = SkinManager.getInstance();
        
        if (getApplication().isPhone()) {
            initPhoneViews(view);
        }
        else {
            initTabletViews(view);
        }
    }
    
    /**
     * Requires _event to have been set in onAttach, since every view below reads from it. Optional
     * fields (time, ticket price, distance, details, ticket link) hide their view or button when
     * absent instead of showing an empty row.
     */
    private void initPhoneViews(View view) {
        // Setup up the views to show information
        _locationTextView = (TextView) view.findViewById(R.id.event_details_location);
        // Venue and city are joined with a spaced dash, e.g. venue "Hall" and city "Town" give
        // "Hall - Town".
        _locationTextView.setText(_event.getVenue() + " - " +
                _event.getCity());
        _dateTextView = (TextView) view.findViewById(R.id.event_details_date);
        _timeTextView = (TextView) view.findViewById(R.id.event_details_time);
        _priceTextView = (TextView) view.findViewById(R.id.event_details_price);
        _distanceTextView = (TextView) view.findViewById(R.id.event_details_distance);
        _detailsTextView = (LinkClickableTextView) view.findViewById(R.id.event_details_details);
        _detailsTextView.setLinkTextColor(_skinManager.getLinkTextColor());

        
        _locationTextView.setTextColor(_skinManager.getPrimaryFontColor());
        _dateTextView.setTextColor(_skinManager.getPrimaryFontColor());
        _timeTextView.setTextColor(_skinManager.getPrimaryFontColor());
        _priceTextView.setTextColor(_skinManager.getPrimaryFontColor());
        _distanceTextView.setTextColor(_skinManager.getPrimaryFontColor());
        _detailsTextView.setTextColor(_skinManager.getPrimaryFontColor());
        
        Drawable calendarDrawable = getResources().getDrawable(R.drawable.event_calendar);
        // Each of the five field icons is tinted with the title bar colour, so icons follow the
        // skin while the text uses the primary font colour.
        setColorFilter(calendarDrawable, _skinManager.getTitleBarColour());
        _dateTextView.setCompoundDrawablesWithIntrinsicBounds(calendarDrawable, null, null, null);

        Drawable clockDrawable = getResources().getDrawable(R.drawable.event_clock);
        setColorFilter(clockDrawable, _skinManager.getTitleBarColour());
        _timeTextView.setCompoundDrawablesWithIntrinsicBounds(clockDrawable, null, null, null);
        
        Drawable distanceDrawable = getResources().getDrawable(R.drawable.event_distance);
        setColorFilter(distanceDrawable, _skinManager.getTitleBarColour());
        _distanceTextView.setCompoundDrawablesWithIntrinsicBounds(distanceDrawable, null, null, null);

        Drawable locationDrawable = getResources().getDrawable(R.drawable.event_location);
        setColorFilter(locationDrawable, _skinManager.getTitleBarColour());
        _locationTextView.setCompoundDrawablesWithIntrinsicBounds(locationDrawable, null, null, null);
        
        Drawable priceDrawable = getResources().getDrawable(R.drawable.event_price);
        setColorFilter(priceDrawable, _skinManager.getTitleBarColour());
        _priceTextView.setCompoundDrawablesWithIntrinsicBounds(priceDrawable, null, null, null);

        // Display our information
        _dateTextView.setText(_event.getDate());
        if (_event.getTime() == null) {
            _timeTextView.setVisibility(View.GONE);
        }
        else {
            _timeTextView.setText(_event.getTime());
        }
        
        if (_event.getTicketPrice() == null) {
            _priceTextView.setVisibility(View.GONE);
        }
        else {
            _priceTextView.setText(_event.getTicketPrice());
        }
        
        // Distance is hidden on both null and an empty string, while time and price are hidden
        // only on null; a non-empty distance is turned into display text by
        // Utilities.determineDistanceAway.
        if (_event.getDistance() == null || _event.getDistance().equals("")) {
            _distanceTextView.setVisibility(View.GONE);
        }
        else {
            _distanceTextView.setText(Utilities.determineDistanceAway(_distanceTextView.getContext(), _event.getDistance()));
        }

        String details = _event.getDetails();
        if (details == null  ||  details.equalsIgnoreCase(""))
            _detailsTextView.setVisibility(View.GONE);
        else
            _detailsTextView.setClickableText(details);

        // Button for add to calendar
        _addRemoveCalendarButton = (Button) view.findViewById(R.id.event_details_calendar_add_del_button);
        _addRemoveCalendarButton.setBackgroundColor(_skinManager.getTitleBarColour());
        _addRemoveCalendarButton.setTextColor(_skinManager.getTitleBarTextColour());
        _addRemoveCalendarButton.setOnClickListener(this);
                
        // isEventInCalendar tests the same -1 sentinel, so this picks "add" exactly when no row id
        // is cached. Because onCreateView has just reset the id and the calendar lookup only
        // happens in onResume, the label set here is "add" and onResume corrects it after querying
        // the provider.
        if (_calendarEventId == -1 && !isEventInCalendar()) {
            _addRemoveCalendarButton.setText(getResources().getString(R.string.str_add_to_calendar));
        }
        else {
            _addRemoveCalendarButton.setText(getResources().getString(R.string.str_del_from_calendar));
        }
        
        _buyTicketsButton = (Button) view.findViewById(R.id.event_details_buy_tickets_button);
        _buyTicketsButton.setBackgroundColor(_skinManager.getTitleBarColour());
        _buyTicketsButton.setTextColor(_skinManager.getTitleBarTextColour());
        _buyTicketsButton.setOnClickListener(this);
                 
        //Hide the ticket button when there is no ticket link
        if (_event.getTicketLink() == null) {
            // Only a null link hides the button; an empty link still shows it.
            _buyTicketsButton.setVisibility(View.GONE);
            view.findViewById(R.id.event_details_button_spacer).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Runs on each resume, including the first one after onViewCreated and each return from
        // the calendar editor started by addEventToCalendar, so the cached id is refreshed from
        // the provider whenever the fragment comes back to the foreground.
        findEventInCalendar();
        
        // When the user comes back from the calendar editor after saving, this lookup finds the
        // new row; when the row was removed in the calendar app, the label turns back to "add".
        if (_calendarEventId != -1 && _addRemoveCalendarButton != null) {
            // _addRemoveCalendarButton is assigned only in initPhoneViews, so on tablets it is
            // null and neither branch touches it.
            _addRemoveCalendarButton.setText(getResources().getString(R.string.str_del_from_calendar));
        }
        else if (_addRemoveCalendarButton != null) {
            _addRemoveCalendarButton.setText(getResources().getString(R.string.str_add_to_calendar));
        }
    }
    
    private void initTabletViews(View view) {
    }
    
    @Override
    public void onClick(View v) {
        // Adds the event, or removes it when a calendar id is already known.
        if (v.equals(_addRemoveCalendarButton)) {
            // The choice rests only on the cached id, so a row changed in the calendar app while
            // this screen stays in front is judged by the state read at the last onResume.
            if (!isEventInCalendar()) {
                addEventToCalendar();
            }
            else {
                deleteEventFromCalendar();
            }
        }
        else if (v.equals(_buyTicketsButton)) {
            handleBuyTickets();
        }
    }
    
    /**
     * Adds the event to the users calendar on their device
     */
    private void addEventToCalendar() {
        // ACTION_INSERT on Events.CONTENT_URI opens the calendar editor prefilled with the extras
        // below; the row is created only if the user saves there, which is why this method leaves
        // _calendarEventId alone and onResume looks the row up afterwards.
        Intent intent = new Intent(android.content.Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);

        intent.putExtra(CalendarContract.Events.TITLE,
                String.format(getResources().getString(R.string.str_fmt_event_subject), AppSettingsManager.getInstance().getBandName(),
                _event.getVenue(), _event.getDate()));
        
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, String.format(
                getResources().getString(R.string.str_fmt_calendar_event_location, _event.getStreet(), _event.getCity(), _event.getProvince())));
                
        intent.putExtra(CalendarContract.Events.DESCRIPTION, _event.getDetails());
      
        Calendar cal = new GregorianCalendar();
        // The event timestamp is in seconds and is multiplied by 1000 for milliseconds, e.g.
        // "1400000000" becomes 1400000000000; findEventInCalendar does the same conversion so
        // DTSTART can be matched later.
        cal.setTime(new Date(Long.parseLong(_event.getTimestamp())*1000));
        
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
        // Every event gets a fixed length of EVENT_DURATION, which is 2 hours.
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis()+Constants.EVENT_DURATION);
        startActivity(intent);
        
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        
        // The analytics label joins id and venue with "||", e.g. id "17" at venue "Hall" gives
        // "17||Hall".
        easyTracker.send(MapBuilder
            .createEvent("calendar_event",   // Event category (required)
                         "added_to_calendar",  // Event action (required)
                         _event.getId() + "||" + _event.getVenue(),   // Event label
                         null)            // Event value
            .build()
        );
    }
    
    /**
     * Deletes the event from the user calendar only if the event id is known
     */
    private void deleteEventFromCalendar() {
        ContentResolver cr = getActivity().getContentResolver();
        // Appending the cached id targets a single row, e.g. id 42 gives the Events content URI
        // with a final path segment of 42; when that row is already gone delete returns 0 and the
        // label and id are left unchanged.
        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, _calendarEventId);
        int rows = cr.delete(deleteUri, null, null);
        
        if (rows > 0) {
            _addRemoveCalendarButton.setText(getResources().getString(R.string.str_add_to_calendar));
            _calendarEventId = -1;
        }
    }
    
    /**
     * Reflects only the cached id, not a fresh calendar query; it stays current only as far as
     * findEventInCalendar and deleteEventFromCalendar have updated _calendarEventId.
     */
    private boolean isEventInCalendar() {
        if (_calendarEventId == -1) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Searches the users calendar on their device for the event, if its found we get its ID number so in the future this event
     * can be removed from the calendar
     */
    private void findEventInCalendar() {
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date(Long.parseLong(_event.getTimestamp())*1000));
        
        // Built from the same format string and fields as the EVENT_LOCATION extra in
        // addEventToCalendar, and the start is compared as its millisecond string, so only an
        // entry saved with unchanged location and start time is found.
        String location = String.format(
                getResources().getString(R.string.str_fmt_calendar_event_location, _event.getStreet(), _event.getCity(), _event.getProvince()));
        String timestamp = String.valueOf(cal.getTimeInMillis());
            
        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cur = contentResolver.query(
            CalendarContract.Events.CONTENT_URI, 
            new String [] {CalendarContract.Events._ID, CalendarContract.Events.DTSTART}, 
            "((" + CalendarContract.Events.EVENT_LOCATION + " = ?) AND (" + CalendarContract.Events.DTSTART + " = ?))", 
            new String[] {location, timestamp}, 
            null
        );
        
        if (cur.getCount() == 0) {
            _calendarEventId = -1;
        } else {
            // When several rows match, the first one the provider returns is the one kept.
            cur.moveToFirst();
            _calendarEventId = cur.getLong(0);
        }
        cur.close();
    }
    
    private void handleBuyTickets() {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        // The ticket link is handed to BrowserActivity under the "url" extra, the same key
        // onLinkClick uses.
        intent.putExtra("url", _event.getTicketLink());
        startActivity(intent);
        
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        
        easyTracker.send(MapBuilder
            .createEvent("buy_event",   // Event category (required)
                         "buy_event_tickets",  // Event action (required)
                         _event.getId() + "||" + _event.getVenue(),   // Event label
                         null)            // Event value
            .build()
        );
    }

    @Override
    public void onLinkClick(int id, String link) {
        // The link id is not used; only the URL is passed on to BrowserActivity.
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("url", link);
        startActivity(intent);
    }
}
