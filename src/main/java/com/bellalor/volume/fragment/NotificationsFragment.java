/*
 * Lists the notifications for a group id taken from MainActivity, loads them through DataManager
 * and opens the matching details screen when one is tapped. onViewCreated registers for
 * notification data and either requests that group's list or, when the id is null or empty, shows
 * the empty text at once. displayContent can be called later with another group; it swaps in a
 * fresh adapter before the new request. When a reply holds exactly one notification,
 * onDataRetrieved opens it right away by calling onItemClick for position 0, which also logs an
 * analytics event.
 */
package com.bellalor.volume.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.bellalor.volume.activities.AlbumDetailsActivity;
import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.activities.EventDetailsActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.NewsDetailsActivity;
import com.bellalor.volume.adapters.NotificationsAdapter;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.NotificationsModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.objects.Notification;
import com.bellalor.volume.objects.VideoNotification;
import com.bellalor.volume.widgets.ProgressAnimation;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

public class NotificationsFragment extends BaseFragment implements DataListener, AdapterView.OnItemClickListener {

    private ListView _listView;
    private NotificationsAdapter _adapter;
    /**
     * Set on each successful reply from DataManager's notifications data.
     */
    private NotificationsModel _notificationsModel;

    private ProgressAnimation _progressBar;

    private DataManager _dataManager;
    private SkinManager _skinManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetched here rather than in onCreateView; onDestroy checks for null because this line
        // may never have run.
        _dataManager = DataManager.getInstance();
        _skinManager = SkinManager.getInstance();

        // Paired with the unregister in onDestroy.
        _dataManager.registerNotificationsDataListener(this);

        if (getApplication().isPhone()) {
            initPhoneViews(view);
        } else {
            initTabletViews(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onViewCreated ran, when no manager was
        // fetched and no listener was registered.
        if (_dataManager != null) _dataManager.unregisterNotificaitonsDataListener(this);
    }

    private void initPhoneViews(View view) {
        _progressBar = (ProgressAnimation) view.findViewById(R.id.notifications_progressbar);
        _listView = (ListView) view.findViewById(R.id.notifications_listview);
        _listView.setBackgroundColor(_skinManager.getBackgroundColor());
        _listView.setCacheColorHint(_skinManager.getBackgroundColor());

        _adapter = new NotificationsAdapter(view.getContext());
        _adapter.setTextColor(_skinManager.getPrimaryFontColor());
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(this);

        // Assumes the host is MainActivity, which supplies the group to show.
        String groupId = ((MainActivity) getActivity()).getNotificationGroupId();

        ((TextView) view.findViewById(R.id.notifications_empty_text)).setTextColor(_skinManager.getPrimaryFontColor());

        // A null or empty id both count as no group: no request is sent, the empty text shows and
        // the spinner is hidden.
        if (groupId != null && !groupId.equals("")) {
            displayContent(groupId);
        }
        else {
            view.findViewById(R.id.notifications_empty_text).setVisibility(View.VISIBLE);
            _progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the INITIAL notifications for groupId; it needs initPhoneViews to have set up the
     * adapter, the list and the spinner. If the current adapter already holds rows, a new empty
     * adapter replaces it and the spinner shows again, so the old group's items are gone while the
     * new ones load.
     */
    public void displayContent(String groupId) {

        if (_adapter.getCount() > 0) {
            _adapter = new NotificationsAdapter(_listView.getContext());
            _adapter.setTextColor(_skinManager.getPrimaryFontColor());
            _listView.setAdapter(_adapter);
            _progressBar.setVisibility(View.VISIBLE);
        }

        // The screen width is sent in dp, converted with the list's context.
        _dataManager.requestNotificationsData(RequestType.INITIAL, groupId, Utilities.convertPixelsToDp(_listView.getContext(), VolumeApplication.getScreenWidth()));
    }

    private void initTabletViews(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The notification's type decides the target activity, the extra key and the analytics
        // category.
        Notification notification = _adapter.getItem(position);

        // For a type that matches no case below, the intent stays null and the category empty, so
        // only the analytics event is sent.
        Intent intent = null;
        EasyTracker easyTracker = EasyTracker.getInstance(VolumeApplication.APPLICATION);
        String notificationCategory = "";
        switch (notification.getType()) {
            case EVENT:
                intent = new Intent(VolumeApplication.APPLICATION, EventDetailsActivity.class);
                // The notification's object bytes are passed as-is; only events also carry the
                // optional message.
                intent.putExtra("item", notification.getObjectBytes());
                if (notification.getMessage() != null) {
                    intent.putExtra("message", notification.getMessage());
                }
                notificationCategory = "event_push_opened";
                break;
            case NEWS:
                intent = new Intent(VolumeApplication.APPLICATION, NewsDetailsActivity.class);
                intent.putExtra("item", notification.getObjectBytes());
                notificationCategory = "news_push_opened";
                break;
            case SONG:
                intent = new Intent(VolumeApplication.APPLICATION, AlbumDetailsActivity.class);
                // Songs open the album screen, which reads its bytes from the "album" key instead
                // of "item".
                intent.putExtra("album", notification.getObjectBytes());
                notificationCategory = "song_push_opened";
                break;
            case VIDEO:
                intent = new Intent(VolumeApplication.APPLICATION, BrowserActivity.class);
                // Builds a watch URL from the video's code and opens it in the in-app browser; the
                // cast expects a VIDEO notification to be a VideoNotification.
                intent.putExtra("url", String.format("http://www.youtube.com/watch?v=%s", ((VideoNotification) notification).getVideo().getYoutubeCode()));
                notificationCategory = "video_push_opened";
                break;
        }

        // The label joins id and title with "||" (id 42 and title "Tour" give "42||Tour"). It is
        // sent before the isAdded check, so a tap is logged even when no screen opens.
        easyTracker.send(MapBuilder.createEvent("notification_event", notificationCategory, notification.getId() + "||" + notification.getTitle(), null).build());
        // startActivity needs the fragment attached; this matters when the call comes from
        // onDataRetrieved after a reply.
        if (intent != null && this.isAdded()) {
            startActivity(intent);
        }
    }

    @Override
    public void onDataRetrieved(DataType type, APIRequest apiRequest, boolean fromCache) {
        _progressBar.setVisibility(View.GONE);

        _notificationsModel = _dataManager.getNotificationsData();
        _adapter.set(_notificationsModel.getNotificationsArrayList());

        // Exactly one notification opens straight away; onItemClick gets null parent and view, and
        // it reads only the position, here 0.
        if (_notificationsModel.getNotificationsArrayList() != null && _notificationsModel.getNotificationsArrayList().size() == 1) {
            onItemClick(null, null, 0, 0);
        }
    }

    /**
     * The progress bar gives way to the empty text.
     */
    @Override
    public void onDataRetrievalError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {
        _progressBar.setVisibility(View.GONE);
        getView().findViewById(R.id.notifications_empty_text).setVisibility(View.VISIBLE);
    }

}
