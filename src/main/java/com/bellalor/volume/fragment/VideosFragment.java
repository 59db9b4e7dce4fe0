/*
 * Shows a paged list of videos fed by DataManager and opens a tapped video in BrowserActivity.
 * onViewCreated wires the list, the pull-to-refresh attacher and the adapter, then registers for
 * video data and asks for the INITIAL page. Later loads follow the same path: pull-to-refresh
 * sends REFRESH, and reaching the end of the list sends MORE. Each success or failure arrives in
 * the DataListener callbacks, which hide the progress bar, refill the adapter and stop the loading
 * indicator that matches the request type.
 */
package com.bellalor.volume.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.cache.BitmapCache;
import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.interfaces.OnMoreRequestedListener;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.VideosModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.objects.Video;
import com.bellalor.volume.widgets.FixedARNetworkImageView;
import com.bellalor.volume.widgets.MultiFeatureListView;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Lists the band's videos (paged). A tap plays the video's YouTube page in the in-app browser.
 */
public class VideosFragment extends BaseFragment implements DataListener, AdapterView.OnItemClickListener, PullToRefreshAttacher.OnRefreshListener, OnMoreRequestedListener {

    public static final String TAG = "VideosFragment";

    private MultiFeatureListView _listView;
    private View _progressBar;
    private TextView _emptyText;
    private PullToRefreshAttacher _pullToRefreshAttacher;

    /**
     * Holds the list taken from DataManager's VideosModel by reference; rows are rebound from it
     * by position.
     */
    private VideosAdapter _adapter;
    private DataManager _dataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SkinManager skinManager = SkinManager.getInstance();

        // The host must be MainActivity, which owns the pull-to-refresh attacher.
        _pullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefreshAttacher();
        ((PullToRefreshLayout) view.findViewById(R.id.videos_ptr_layout)).setPullToRefreshAttacher(_pullToRefreshAttacher, this);
        _progressBar = view.findViewById(R.id.videos_progressbar);
        _emptyText = (TextView) view.findViewById(R.id.videos_empty_text);
        _emptyText.setTextColor(skinManager.getPrimaryFontColor());

        _listView = (MultiFeatureListView) view.findViewById(R.id.videos_listview);
        _listView.setBackgroundColor(skinManager.getBackgroundColor());
        _listView.setCacheColorHint(skinManager.getBackgroundColor());
        _listView.setOnMoreRequestedListener(this);
        _listView.setLoadingMoreTextColor(skinManager.getPrimaryFontColor());
        _listView.setNoMoreText(getResources().getString(R.string.str_no_more_videos));
        _adapter = new VideosAdapter(getActivity());
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(this);

        // Paired with the unregister in onDestroy.
        _dataManager = DataManager.getInstance();
        _dataManager.registerVideosDataListener(this);
        // Results return through onDataRetrieved or onDataRetrievalError, and the progress bar
        // stays visible until one of them runs.
        _dataManager.requestVideosData(RequestType.INITIAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onViewCreated ran, when no listener
        // had been registered.
        if (_dataManager != null) _dataManager.unregisterVideosDataListener(this);
    }

    @Override
    public void onDataRetrieved(DataType type, APIRequest apiRequest, boolean fromCache) {
        _progressBar.setVisibility(View.GONE);
        // The adapter is fed from the manager's model rather than from the request, so one path
        // serves INITIAL, REFRESH and MORE results.
        VideosModel model = _dataManager.getVideosData();
        _adapter.set(model.getVideosArrayList());
        // The empty label is recomputed after each load: shown for zero videos, hidden otherwise.
        _emptyText.setVisibility(_adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        // Only the indicator for this request's type is stopped. An INITIAL load has none apart
        // from the progress bar hidden above.
        if (apiRequest.getType() == RequestType.REFRESH) _pullToRefreshAttacher.setRefreshComplete();
        else if (apiRequest.getType() == RequestType.MORE) _listView.setMoreRequestComplete();
        // hasMore decides whether the list keeps offering another MORE page.
        if (model.hasMore()) _listView.enableLoadingMore();
        else _listView.disableLoadingMore();
    }

    @Override
    public void onDataRetrievalError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {
        _progressBar.setVisibility(View.GONE);
        // The refresh indicator is stopped whatever the request type, while the MORE footer is
        // stopped only for MORE requests. The list keeps whatever the adapter already held.
        _pullToRefreshAttacher.setRefreshComplete();
        if (apiRequest.getType() == RequestType.MORE) _listView.setMoreRequestComplete();
        _emptyText.setVisibility(_adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        // Builds the page URL by putting the video's YouTube code into the YOUTUBE_VIDEO_URL
        // format string.
        intent.putExtra("url", String.format(Constants.YOUTUBE_VIDEO_URL, _adapter.getItem(position).getYoutubeCode()));
        startActivity(intent);
    }

    @Override
    public void onRefreshStarted(View view) {
        _dataManager.requestVideosData(RequestType.REFRESH);
    }

    @Override
    public void onMoreRequested() {
        _dataManager.requestVideosData(RequestType.MORE);
    }

    /**
     * Rows of row_video_item: thumbnail, title and age of each video.
     */
    private static class VideosAdapter extends BaseAdapter {

        private Context _context;
        private ImageLoader _imageLoader;
        private ArrayList<Video> _items;

        /**
         * One ImageLoader per adapter, backed by the application's request queue and the
         * BitmapCache instance, serves all row thumbnails.
         */
        public VideosAdapter(Context context) {
            _context = context;
            _imageLoader = new ImageLoader(VolumeApplication.getRequestQueue(), BitmapCache.getInstance(context));
        }

        /**
         * Keeps the caller's list reference and redraws. Passing null empties the list through
         * getCount.
         */
        public void set(ArrayList<Video> items) {
            _items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (_items == null) ? 0 : _items.size();
        }

        @Override
        public Video getItem(int position) {
            // Valid only for positions below getCount, which stays zero until set is first given a
            // list.
            return _items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay attached to a video across set
            // calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The aspect ratio and details background are set once per inflated row. Recycled rows
            // keep them, so only the per-video content is rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(_context).inflate(R.layout.row_video_item, parent, false);
                ((FixedARNetworkImageView) convertView.findViewById(R.id.videos_imageview)).setAspectRatio(Constants.VIDEOS_IMAGE_ASPECT_RATIO);
                convertView.findViewById(R.id.videos_details_layout).setBackgroundColor(_context.getResources().getColor(R.color.videos_details_background));
            }
            // Image URL, title and relative age are rebound on every call, because a recycled row
            // still shows its previous video.
            Video video = getItem(position);
            ((FixedARNetworkImageView) convertView.findViewById(R.id.videos_imageview)).setImageUrl(video.getImageUrl(), _imageLoader);
            ((TextView) convertView.findViewById(R.id.videos_title)).setText(video.getTitle());
            ((TextView) convertView.findViewById(R.id.videos_date)).setText(Utilities.getTimePassedSinceTimestamp(_context, video.getTimestamp()));
            return convertView;
        }
    }
}
