/*
 * Shows a paged news list on phones, styled from SkinManager and fed by the shared DataManager.
 * After the view is created, the fragment registers as a news listener and asks for the INITIAL
 * page. Pulling to refresh and scrolling to the load-more row send REFRESH and MORE requests
 * through the same DataManager call. Every reply arrives in onDataRetrieved or
 * onDataRetrievalError, which reload the adapter from the model and settle the spinner, the pull
 * indicator, the empty text and the load-more state. Tapping a row serializes that News item into
 * an intent for the details screen.
 */
package com.bellalor.volume.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.activities.NewsDetailsActivity;
import com.bellalor.volume.adapters.NewsAdapter;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.interfaces.OnMoreRequestedListener;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.NewsModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.objects.News;
import com.bellalor.volume.widgets.MultiFeatureListView;
import com.bellalor.volume.widgets.ProgressAnimation;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

import java.io.IOException;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Displays a list of news.
 */
public class NewsFragment extends BaseFragment implements DataListener, AdapterView.OnItemClickListener, PullToRefreshAttacher.OnRefreshListener, OnMoreRequestedListener {

    public static final String TAG = "NewsFragment";

    /**
     * Taken from the inflater in onCreateView, and used for the adapter, the details intent and
     * the pixel-to-dp conversion sent with each request.
     */
    private Context _context;
    /**
     * Root view, kept so the data callbacks can find the empty-text view.
     */
    private View _newsView;
    /**
     * Null until the first successful reply; it is read again from DataManager on each success,
     * and its hasMore flag decides whether the load-more row stays on.
     */
    private NewsModel _newsModel;

    private MultiFeatureListView _listView;
    private ProgressAnimation _progressBar;
    private PullToRefreshAttacher _pullToRefreshAttacher;

    private NewsAdapter _adapter;
    private DataManager _dataManager;
    private SkinManager _skinManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _context = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        _newsView = view;
        // Fetched here, before onViewCreated, which registers on it right away.
        _dataManager = DataManager.getInstance();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _skinManager = SkinManager.getInstance();

        // Registered before initPhoneViews sends the initial request, so the reply can reach this
        // fragment; onDestroy undoes it.
        _dataManager.registerNewsDataListener(this);

        if (getApplication().isPhone()) {
            initPhoneViews(view);
        } else {
            initTabletViews(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-tints the comment bubble resource white on each resume; drawables loaded from the
        // same resource can share state, so the tint may show wherever that bubble is drawn.
        _skinManager.setColorFilter(getActivity().getResources().getDrawable(R.drawable.comment_bubble), Color.WHITE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _dataManager.unregisterNewsDataListener(this);
    }

    private void initPhoneViews(View view) {
        // Assumes the host is MainActivity and uses its shared attacher; passing this fragment as
        // the listener makes a pull call onRefreshStarted.
        _pullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefreshAttacher();
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.news_ptr_layout);
        pullToRefreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, this);
        _progressBar = (ProgressAnimation) view.findViewById(R.id.news_progressbar);
        _listView = (MultiFeatureListView) view.findViewById(R.id.news_listview);
        // Background and cache color hint get the same skin color, so the list keeps one fill
        // while scrolling.
        _listView.setBackgroundColor(_skinManager.getBackgroundColor());
        _listView.setCacheColorHint(_skinManager.getBackgroundColor());

        _adapter = new NewsAdapter(_context);
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(this);

        // Reaching the load-more row calls onMoreRequested, which asks for the next page.
        _listView.setOnMoreRequestedListener(this);
        _listView.setLoadingMoreTextColor(_skinManager.getPrimaryFontColor());
        _listView.setNoMoreText(getResources().getString(R.string.str_no_more_news));

        // The width sent is the screen width in pixels run through Utilities.convertPixelsToDp;
        // REFRESH and MORE requests send the same value.
        _dataManager.requestNewsData(RequestType.INITIAL, Utilities.convertPixelsToDp(_context, VolumeApplication.getScreenWidth()));
    }

    private void initTabletViews(View view) {

    }

    @Override
    public void onDataRetrieved(DataType type, final APIRequest apiRequest, boolean fromCache) {
        // Any success hides both the spinner and the empty text, whatever the request type.
        _progressBar.setVisibility(View.GONE);
        ((TextView)_newsView.findViewById(R.id.news_empty_text)).setVisibility(View.GONE);

        // The adapter is reset to the model's full list instead of being appended to, so after a
        // MORE reply the screen shows whatever the model now holds.
        _newsModel = _dataManager.getNewsData();
        _adapter.set(_newsModel.getNewsArrayList());

        // Replies to INITIAL and REFRESH, and any reply from cache, queue the one-time layout
        // check; a fresh MORE reply skips it and is settled by the MORE branch below.
        if ((apiRequest.getType() != RequestType.MORE) || fromCache) {
            final ViewTreeObserver vto = _listView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // After an initial load, a last visible position equal to the adapter count
                    // means every item already fits on screen. When the model has no more either,
                    // the load-more row is hidden and switched off.
                    if ((_listView.getLastVisiblePosition() == _adapter.getCount()) && (apiRequest.getType() == RequestType.INITIAL) && !_newsModel.hasMore()) {
                        _listView.hideLoadingMore();
                        _listView.disableLoadingMore();
                    } else {
                        // Items overflow the screen, or the request was not INITIAL: loading is
                        // switched on, then switched off again if the model reports no more pages.
                        _listView.enableLoadingMore();
                        if (_newsModel.hasMore() == false) {
                            _listView.disableLoadingMore();
                        }
                    }
                    // This listener runs once. Removing it stops every later layout pass from
                    // resetting the load-more state. The list's current observer is asked, since
                    // vto is dead once the list was attached after it.
                    _listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        // REFRESH stops the pull indicator and turns load-more back on, undoing an earlier
        // end-of-list; the layout check queued above runs after this and turns it off again if the
        // model has no more.
        if (apiRequest.getType() == RequestType.REFRESH) {
            _pullToRefreshAttacher.setRefreshComplete();
            _listView.enableLoadingMore();
        } else if (apiRequest.getType() == RequestType.MORE) {
            // Tells the list that the page request has ended, then closes off loading once the
            // model reports the last page.
            _listView.setMoreRequestComplete();
            if (_newsModel.hasMore() == false) {
                _listView.disableLoadingMore();
            }
        }
    }

    @Override
    public void onDataRetrievalError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {
        // Errors of every request type end the pull-to-refresh indicator, and a failed next page
        // may be asked for again.
        _pullToRefreshAttacher.setRefreshComplete();
        if (apiRequest.getType() == RequestType.MORE) _listView.setMoreRequestComplete();
        _progressBar.setVisibility(View.GONE);
        ((TextView)_newsView.findViewById(R.id.news_empty_text)).setTextColor(SkinManager.getInstance().getPrimaryFontColor());
        // The empty text shows only when there is no list to keep: after a failed INITIAL request,
        // or before any model has loaded. A failed REFRESH after a good load keeps the old list
        // and hides the text.
        if (apiRequest.getType() != RequestType.INITIAL && _newsModel != null) {
            ((TextView)_newsView.findViewById(R.id.news_empty_text)).setVisibility(View.GONE);
        }
        else {
            ((TextView)_newsView.findViewById(R.id.news_empty_text)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the tapped position is the one passed on.
        News selectedItem = _adapter.getItem(position);

        try {
            // The News object travels as serialized bytes under the "item" extra; if serializing
            // throws, the stack trace is printed and no screen opens.
            byte[] itemBytes = Utilities.objectToByteArray(selectedItem);

            Intent intent = new Intent(_context, NewsDetailsActivity.class);
            intent.putExtra("item", itemBytes);
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull re-requests the list as REFRESH; onDataRetrieved then ends the indicator.
        _dataManager.requestNewsData(RequestType.REFRESH, Utilities.convertPixelsToDp(_context, VolumeApplication.getScreenWidth()));
    }

    @Override
    public void onMoreRequested() {
        // Asks for the next page as MORE; the reply goes through the MORE branch of
        // onDataRetrieved.
        _dataManager.requestNewsData(RequestType.MORE, Utilities.convertPixelsToDp(_context, VolumeApplication.getScreenWidth()));
    }

}
