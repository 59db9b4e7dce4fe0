// Stand-in for the Maps API's SupportMapFragment: a plain view describing the GoogleMap it holds.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap _map = new GoogleMap();
    private TextView _view;

    /**
     * Returns the map even before the view exists, while the Maps API's getMap gives null until
     * then.
     */
    public GoogleMap getMap() {
        return _map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = new TextView(inflater.getContext());
        _view.setBackgroundColor(Color.rgb(229, 227, 223));
        _view.setTextColor(Color.DKGRAY);
        _view.setGravity(Gravity.CENTER);
        _map.setOnChange(new Runnable() {
            @Override
            public void run() {
                if (_view != null)
                    _view.setText(_map.describe());
            }
        });
        _view.setText(_map.describe());
        return _view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _map.setOnChange(null);
        _view = null;
    }
}
