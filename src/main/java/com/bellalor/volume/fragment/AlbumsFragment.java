/*
 * Shows the albums from DataManager's songs data in a list with pull-to-refresh. onViewCreated
 * builds the list, registers as the songs-data listener and asks for the initial data for the
 * device locale's country. Each answer replaces the adapter's albums, while an error leaves the
 * current list as it is. Both callbacks hide the spinner, end any refresh and show the empty text
 * only when no albums are listed. A tap serializes the album into the intent that opens
 * AlbumDetailsActivity.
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

import com.bellalor.volume.activities.AlbumDetailsActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.adapters.AlbumsAdapter;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

import java.io.IOException;
import java.util.Locale;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Lists the band's albums for the device's country. A tap opens the album's tracks.
 */
public class AlbumsFragment extends BaseFragment implements DataListener, AdapterView.OnItemClickListener, PullToRefreshAttacher.OnRefreshListener {

    public static final String TAG = "AlbumsFragment";

    private View _progressBar;
    private TextView _emptyText;
    private AlbumsAdapter _adapter;
    private PullToRefreshAttacher _pullToRefreshAttacher;
    private DataManager _dataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SkinManager skinManager = SkinManager.getInstance();

        // The host must be MainActivity, which owns the pull-to-refresh attacher.
        _pullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefreshAttacher();
        ((PullToRefreshLayout) view.findViewById(R.id.albums_ptr_layout)).setPullToRefreshAttacher(_pullToRefreshAttacher, this);
        _progressBar = view.findViewById(R.id.albums_progressbar);
        _emptyText = (TextView) view.findViewById(R.id.album_empty_text);
        _emptyText.setTextColor(skinManager.getPrimaryFontColor());

        ListView listView = (ListView) view.findViewById(R.id.albums_listview);
        listView.setBackgroundColor(skinManager.getBackgroundColor());
        listView.setCacheColorHint(skinManager.getBackgroundColor());
        _adapter = new AlbumsAdapter(getActivity());
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(this);

        // Paired with the unregister in onDestroy.
        _dataManager = DataManager.getInstance();
        _dataManager.registerSongsDataListener(this);
        // The country is read from the locale on each request, so a refresh uses whatever the
        // locale is at that moment.
        _dataManager.requestSongsData(RequestType.INITIAL, getCountryCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // _dataManager is null if the view was never created, so the guard skips unregistering in
        // that case.
        if (_dataManager != null) _dataManager.unregisterSongsDataListener(this);
    }

    /**
     * The albums on offer depend on the store country, taken from the device locale.
     */
    private String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public void onDataRetrieved(DataType type, APIRequest apiRequest, boolean fromCache) {
        _progressBar.setVisibility(View.GONE);
        // Called on every answer whatever its request type, since apiRequest is not checked here.
        _pullToRefreshAttacher.setRefreshComplete();
        // The whole album list is taken from DataManager rather than from the callback, so each
        // answer replaces the rows instead of adding to them.
        _adapter.set(_dataManager.getSongsData().getAlbumsArrayList());
        _emptyText.setVisibility(_adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDataRetrievalError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {
        _progressBar.setVisibility(View.GONE);
        _pullToRefreshAttacher.setRefreshComplete();
        // The adapter keeps what it last showed, so a failed refresh leaves the old albums on
        // screen and the empty text appears only when none were ever loaded.
        _emptyText.setVisibility(_adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The album travels as a serialized byte array under the "album" extra; if serializing
        // throws, the stack trace is printed and no screen opens.
        try {
            Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
            intent.putExtra("album", Utilities.objectToByteArray(_adapter.getItem(position)));
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // The answer arrives in onDataRetrieved, which ends the refresh indicator.
        _dataManager.requestSongsData(RequestType.REFRESH, getCountryCode());
    }
}
