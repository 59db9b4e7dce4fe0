package com.bellalor.volume.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellalor.volume.adapters.CommentsAdapter;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.CommentsModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.widgets.MultiFeatureListView;
import com.bellalor.volume.widgets.ProgressAnimation;
import com.bellalor.wil.R;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * The CommentsFragment is a simple fragment for viewing the Comments associated with a News or
 * Event item. The behaviour of the Fragment is controlled by the set parameters.
 * 
 * How to use:
 *  - Attach the Fragment to an activity
 *  - Add the following to the Intent extra bundle of the attaching Activity: 
 *         "id" - Id of the Event/News item to show Comments for
 *         "type" - Being TYPE_NEWS or TYPE_EVENT to be Comments for either an Event or News item
 * 
 */
public class CommentsFragment extends BaseFragment  implements DataListener, PullToRefreshAttacher.OnRefreshListener {
    public static final String TAG = "CommentsFragment";
    
    /**
     * Any "type" other than TYPE_NEWS, including the -1 default used when the extra is absent,
     * takes the event path everywhere in this class.
     */
    public static final int TYPE_NEWS = 0;
    public static final int TYPE_EVENT = 1;
    
    private Context _context;
    
    private CommentsModel _commentsModel;
    
    private PullToRefreshLayout _pullToRefreshLayout;
    private PullToRefreshAttacher _pullToRefreshAttacher;
    
    private MultiFeatureListView _listView;
    private CommentsAdapter _adapter;
    private LinearLayout _emptyView;
    private ProgressAnimation _progressBar;
    
    private int _type;
    private String _itemId;
    
    private DataManager _dataManager;
    private SkinManager _skinManager;

    /**
     * Saves the Intent parameters
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        //Passed Parameters
        Intent intent = activity.getIntent();
        _type = intent.getIntExtra("type", -1);
        // Null when the "id" extra is missing; it is passed unchanged to every comments request.
        _itemId = intent.getStringExtra("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Kept for the adapter created in initPhoneViews.
        _context = inflater.getContext();
        
        //Get the layout
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        
        // Fetched here so it is set before onViewCreated registers the listener and before
        // onDestroy unregisters it.
        _dataManager = DataManager.getInstance();
        
        return view;
    }

    /**
     *  The view is created so lets request our data
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        //Skin Manager
        _skinManager = SkinManager.getInstance();
        
        //Setup our data listening
        if (_type == TYPE_NEWS) {
            // Registered before the request below, so the result of the INITIAL request has a
            // listener to reach.
            _dataManager.registerNewsCommentsDataListener(this);
        }
        else {
            _dataManager.registerEventCommentsDataListener(this);
        }
        
        if (getApplication().isPhone()) {
            initPhoneViews(view);
        }
        else {
            initTabletViews(view);
        }
        
        //Request the data
        if (_type == TYPE_NEWS) {
            // Requested only after the views exist, because onDataRetrieved writes straight to the
            // progress bar, list and adapter.
            _dataManager.requestNewsCommentsData(RequestType.INITIAL, _itemId);
        }
        else {
            _dataManager.requestEventCommentsData(RequestType.INITIAL, _itemId);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        //Clear our data listening
        if (_type == TYPE_NEWS) {
            // Must follow the same _type test as the registration so the same listener list is
            // cleared.
            _dataManager.unregisterNewsCommentsDataListener(this);
        }
        else {
            _dataManager.unregisterEventCommentsDataListener(this);
        }
    }
    
    private void initPhoneViews(View view) {
        //PulltoRefresh Attacher
        _pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.comments_ptr_layout);
        _pullToRefreshLayout.setBackgroundColor(_skinManager.getBackgroundColor());

        //Get the Progress Bar
        _progressBar = (ProgressAnimation) view.findViewById(R.id.comments_progressbar);
       
        //Create our MultiFeatureListView
        _listView = (MultiFeatureListView) view.findViewById(R.id.comments_listview);
        _listView.hideLoadingMore();
        _listView.setBackgroundColor(_skinManager.getBackgroundColor());
        // The cache colour hint matches the background so scrolling does not show a differently
        // coloured fade.
        _listView.setCacheColorHint(_skinManager.getBackgroundColor());
         
        //CommentsAdapter setup
        _adapter = new CommentsAdapter(_context);
        _adapter.setTextColor(_skinManager.getPrimaryFontColor());
        
        //Set the empty view
        _emptyView = (LinearLayout) view.findViewById(R.id.comments_empty_view);
        ((TextView) view.findViewById(R.id.comments_empty_text_1)).setTextColor(_skinManager.getPrimaryFontColor());
        ((TextView) view.findViewById(R.id.comments_empty_text_2)).setTextColor(_skinManager.getPrimaryFontColor());
        
        //MultiFeatuereListView set the adapter
        _listView.setAdapter(_adapter);
    }
    
    private void initTabletViews(View view) {
    }
    
    /**
     * Receives the PulltoRefreshAttacher from the attaching activity
     * @param attacher
     */
    public void setPullToRefreshAttacher(PullToRefreshAttacher attacher) {
        // Call only after onViewCreated has set up the phone views, since _pullToRefreshLayout is
        // used at once. Both data callbacks also rely on this attacher being set.
        _pullToRefreshAttacher = attacher;
        _pullToRefreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, this);
    }

    
    // Implementation - DataListener 
    
    /**
     * Called from the DataListener when data has succesfully loaded
     */
    @Override
    public void onDataRetrieved(DataType type, APIRequest apiRequest, boolean fromCache) {
        //Set correct visiblity of the ProgressBar and ListView
        _progressBar.setVisibility(View.GONE);
        // Runs on every successful delivery, cached or not, so the first result of any kind
        // replaces the spinner.
        _listView.setVisibility(View.VISIBLE);
        
        // The model is chosen by the delivered DataType, not by _type.
        if (type == DataType.NEWS_COMMENTS) {
            _commentsModel = _dataManager.getNewsCommentsData();
        }
        else if (type == DataType.EVENTS_COMMENTS) {
            _commentsModel = _dataManager.getEventCommentsData();
        }
        
        //Add the comments to the list
        _adapter.set(_commentsModel.getCommentsArrayList());
        
        //update our empty view if necissary
        if (_adapter.getCount() == 0) {
            _emptyView.setVisibility(View.VISIBLE);
        }
        else {
            _emptyView.setVisibility(View.GONE);
        }
        
        // Only REFRESH requests come from a pull gesture. INITIAL results leave the refresh
        // indicator alone.
        if (apiRequest.getType() == RequestType.REFRESH) {
            _pullToRefreshAttacher.setRefreshComplete();
        }
    }
    
    /**
     * Called from the DataListener when data fails to load
     */
    @Override
    public void onDataRetrievalError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {
        // Ends the refresh indicator for a failure of any request type. The progress bar and list
        // visibility stay as they were.
        _pullToRefreshAttacher.setRefreshComplete();
    }

    
    // PullToRefresh Callback
    
    /**
     * User has trigerred a refresh of our list
     */
    @Override 
    public void onRefreshStarted(View view) {
        // Uses the same news/event switch as the initial request, with the same item id.
        if (_type == TYPE_NEWS) {
            _dataManager.requestNewsCommentsData(RequestType.REFRESH, _itemId);
        }
        else {
            _dataManager.requestEventCommentsData(RequestType.REFRESH, _itemId);
        }
    }
}
