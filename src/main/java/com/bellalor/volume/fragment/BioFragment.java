/*
 * Asks DataManager for the band data once the view exists and fills the screen when it arrives.
 * The view is kept in _view so the listener callbacks can find its children later. On success the
 * progress bar is hidden and, when the bio is null or empty, only the empty text is shown;
 * otherwise the name, bio text and a network image are set. On error the empty text is shown
 * instead.
 */
package com.bellalor.volume.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bellalor.volume.cache.BitmapCache;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.BandModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.wil.R;
import com.bellalor.wil.VolumeApplication;

/**
 * Shows the band's name, bio image and bio text.
 */
public class BioFragment extends BaseFragment implements DataListener {

    public static final String TAG = "BioFragment";

    private View _view;
    private DataManager _dataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the data callbacks, which look up child views after onViewCreated has returned.
        _view = view;

        SkinManager skinManager = SkinManager.getInstance();
        view.setBackgroundColor(skinManager.getBackgroundColor());
        ((TextView) view.findViewById(R.id.bio_band_name)).setTextColor(skinManager.getPrimaryFontColor());
        ((TextView) view.findViewById(R.id.bio_bio)).setTextColor(skinManager.getPrimaryFontColor());
        ((TextView) view.findViewById(R.id.bio_empty_text)).setTextColor(skinManager.getPrimaryFontColor());

        // Paired with the unregister in onDestroy.
        _dataManager = DataManager.getInstance();
        _dataManager.registerBandDataListener(this);
        _dataManager.requestBandData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // _dataManager is null if the view was never created, so the guard skips unregistering
        // then.
        if (_dataManager != null) _dataManager.unregisterBandDataListener(this);
    }

    @Override
    public void onDataRetrieved(DataType type, APIRequest apiRequest, boolean fromCache) {
        _view.findViewById(R.id.bio_progressbar).setVisibility(View.GONE);
        BandModel band = _dataManager.getBandData();
        // A missing bio counts as no data at all: the name and image are left unset as well.
        if (band.getBio() == null || band.getBio().equals("")) {
            _view.findViewById(R.id.bio_empty_text).setVisibility(View.VISIBLE);
            return;
        }
        _view.findViewById(R.id.bio_empty_text).setVisibility(View.GONE);
        ((TextView) _view.findViewById(R.id.bio_band_name)).setText(band.getName());
        ((TextView) _view.findViewById(R.id.bio_bio)).setText(band.getBio());
        // A new ImageLoader is built for each answer; every one uses Volley's shared request queue
        // and the single BitmapCache instance.
        ImageLoader imageLoader = new ImageLoader(VolumeApplication.getRequestQueue(), BitmapCache.getInstance(getActivity()));
        ((NetworkImageView) _view.findViewById(R.id.bio_image)).setImageUrl(band.getBioImage(), imageLoader);
    }

    @Override
    public void onDataRetrievalError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {
        _view.findViewById(R.id.bio_progressbar).setVisibility(View.GONE);
        // Any error shows the empty text, whatever its status.
        _view.findViewById(R.id.bio_empty_text).setVisibility(View.VISIBLE);
    }
}
