/*
 * Shows one of two event lists, all events or events near the device, switched by two indicator
 * buttons and backed by DataManager. show clears the list and asks for the chosen one; request
 * either asks for all events or reads the last known location and asks for nearby ones, reporting
 * an error itself when no location is found. Both lists arrive at the same listener, so each
 * callback first drops answers for the list not showing, as judged by _showingNearMe.
 * Pull-to-refresh repeats the current request with REFRESH, and only the all-events list pages
 * further through MORE requests from the list view.
 */
package com.bellalor.volume.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellalor.volume.activities.EventDetailsActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.adapters.EventsAdapter;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.interfaces.OnMoreRequestedListener;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.EventsModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.widgets.IndicatorButton;
import com.bellalor.volume.widgets.MultiFeatureListView;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

import java.io.IOException;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Lists the band's events, either all of them (paged) or those near the device's last known
 * location. A tap opens the event's details.
 */
public class EventsFragment extends BaseFragment implements DataListener, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshAttacher.OnRefreshListener, OnMoreRequestedListener {

    public static final String TAG = "EventsFragment";

    private IndicatorButton _allEventsButton;
    private IndicatorButton _nearMeButton;
    private MultiFeatureListView _listView;
    private View _progressBar;
    private LinearLayout _emptyView;
    private TextView _emptyText;
    private TextView _errorText;
    private PullToRefreshAttacher _pullToRefreshAttacher;

    private EventsAdapter _adapter;
    private DataManager _dataManager;
    private SkinManager _skinManager;

    /**
     * Chooses which request runs and which data callbacks are acted on.
     */
    private boolean _showingNearMe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _skinManager = SkinManager.getInstance();
        _dataManager = DataManager.getInstance();

        // The host must be MainActivity, which owns the pull-to-refresh attacher.
        _pullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefreshAttacher();
        ((PullToRefreshLayout) view.findViewById(R.id.events_ptr_layout)).setPullToRefreshAttacher(_pullToRefreshAttacher, this);

        _progressBar = view.findViewById(R.id.events_progressbar);
        _errorText = (TextView) view.findViewById(R.id.events_error_text);
        _errorText.setTextColor(_skinManager.getPrimaryFontColor());
        _emptyView = (LinearLayout) view.findViewById(R.id.events_empty_view);
        _emptyText = (TextView) view.findViewById(R.id.events_empty_text_1);
        _emptyText.setTextColor(_skinManager.getPrimaryFontColor());
        ((TextView) view.findViewById(R.id.events_empty_text_2)).setTextColor(_skinManager.getPrimaryFontColor());

        _listView = (MultiFeatureListView) view.findViewById(R.id.events_listview);
        _listView.setBackgroundColor(_skinManager.getBackgroundColor());
        _listView.setCacheColorHint(_skinManager.getBackgroundColor());
        _listView.setOnMoreRequestedListener(this);
        _listView.setLoadingMoreTextColor(_skinManager.getPrimaryFontColor());
        _listView.setNoMoreText(getResources().getString(R.string.str_no_more_events));
        _adapter = new EventsAdapter(getActivity());
        _adapter.setTextColor(_skinManager.getPrimaryFontColor());
        _adapter.setIndicatorColor(_skinManager.getTitleBarColour());
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(this);

        _allEventsButton = initButton(view, R.id.events_all_events);
        _nearMeButton = initButton(view, R.id.events_near_me);
        view.findViewById(R.id.events_buttonbar).setBackgroundColor(_skinManager.getTitleBarColour());

        // Paired with the unregister in onDestroy. One listener gets both event types.
        _dataManager.registerEventsDataListener(this);
        // Starts on all events; this also sends the initial request.
        show(false);
    }

    private IndicatorButton initButton(View view, int id) {
        IndicatorButton button = (IndicatorButton) view.findViewById(id);
        button.setIndicatorColor(getResources().getColor(R.color.buttonbar_active_indicator));
        button.setIndicatorHeight((int) getResources().getDimension(R.dimen.buttonbar_indicator_height));
        button.setTextColor(_skinManager.getButtonTextColour());
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // _dataManager is null if the view was never created, so the guard skips unregistering
        // then.
        if (_dataManager != null) _dataManager.unregisterEventsDataListener(this);
    }

    /**
     * Switches the list and the buttons to all events or to events near me and asks for that
     * list. As on the social screen, the button whose list is showing is the one not activated.
     */
    private void show(boolean nearMe) {
        _showingNearMe = nearMe;
        IndicatorButton active = nearMe ? _nearMeButton : _allEventsButton;
        IndicatorButton inactive = nearMe ? _allEventsButton : _nearMeButton;
        active.setBackgroundColor(getResources().getColor(R.color.buttonbar_active_background));
        active.setActivated(false);
        inactive.setBackgroundColor(Color.TRANSPARENT);
        inactive.setActivated(true);
        _emptyText.setText(nearMe ? R.string.str_no_events_near_you : R.string.str_no_events);

        // Clearing before the request means an error for the new list shows the error text, since
        // that happens only while the adapter is empty.
        _adapter.set(null);
        _emptyView.setVisibility(View.GONE);
        _errorText.setVisibility(View.GONE);
        _progressBar.setVisibility(View.VISIBLE);
        request(RequestType.INITIAL);
    }

    private void request(RequestType requestType) {
        if (!_showingNearMe) {
            _dataManager.requestAllEventsData(requestType);
            return;
        }
        Location location = null;
        try {
            // getBestProvider with enabled-only false may name a disabled provider, and
            // getLastKnownLocation can then return null.
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
        } catch (Exception e) {
            // No provider or no permission: treated as an unknown location.
        }
        if (location == null) {
            // Reported as a near-me error with no request behind it: onDataRetrievalError ends any
            // refresh and, with the list empty, shows the error text.
            onDataRetrievalError(DataType.CLOSE_EVENTS, null, null);
        } else {
            _dataManager.requestCloseEventsData(requestType, location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onDataRetrieved(DataType type, APIRequest apiRequest, boolean fromCache) {
        // A late answer for the list not showing is dropped.
        if ((type == DataType.CLOSE_EVENTS) != _showingNearMe) return;
        _progressBar.setVisibility(View.GONE);
        _errorText.setVisibility(View.GONE);

        // The adapter is set to the model's whole list, so after a MORE answer it shows whatever
        // list the model now holds.
        EventsModel model = _showingNearMe ? _dataManager.getCloseEventsData() : _dataManager.getAllEventsData();
        _adapter.set(model.getEventsArrayList());
        _emptyView.setVisibility(_adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        // Only the indicator matching the request type is ended; an INITIAL answer ends neither.
        if (apiRequest.getType() == RequestType.REFRESH) _pullToRefreshAttacher.setRefreshComplete();
        else if (apiRequest.getType() == RequestType.MORE) _listView.setMoreRequestComplete();
        // Only the list of all events is paged.
        if (!_showingNearMe && model.hasMore()) _listView.enableLoadingMore();
        else _listView.disableLoadingMore();
    }

    @Override
    public void onDataRetrievalError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {
        // Same rule as in onDataRetrieved: an error for the list not showing is dropped.
        if ((type == DataType.CLOSE_EVENTS) != _showingNearMe) return;
        _progressBar.setVisibility(View.GONE);
        // Ended on every error, including one with no request behind it.
        _pullToRefreshAttacher.setRefreshComplete();
        // A failed next page only ends the list's loading footer and keeps the rows; otherwise the
        // error text replaces the empty view only when nothing is listed, so a failed refresh over
        // ten shown events leaves them with no error text.
        if (apiRequest != null && apiRequest.getType() == RequestType.MORE) {
            _listView.setMoreRequestComplete();
        } else if (_adapter.getCount() == 0) {
            _emptyView.setVisibility(View.GONE);
            _errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the button of the list already showing does nothing, so no request is repeated.
        if (v == _allEventsButton && _showingNearMe) show(false);
        else if (v == _nearMeButton && !_showingNearMe) show(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
            // The event travels as a serialized byte array under the "item" extra; if serializing
            // throws, the stack trace is printed and no screen opens.
            intent.putExtra("item", Utilities.objectToByteArray(_adapter.getItem(position)));
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Repeats the current list's request; for near me the location is read again.
        request(RequestType.REFRESH);
    }

    @Override
    public void onMoreRequested() {
        // The near-me list is never paged, so a request for more is ignored while it shows.
        if (!_showingNearMe) _dataManager.requestAllEventsData(RequestType.MORE);
    }
}
