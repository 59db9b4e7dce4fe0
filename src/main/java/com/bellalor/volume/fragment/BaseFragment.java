package com.bellalor.volume.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.bellalor.wil.VolumeApplication;

/**
 * Common base of the app's fragments: the application accessor and the tint helper that
 * BaseActivity also offers.
 */
public class BaseFragment extends Fragment {

    /**
     * Valid only while the fragment is attached.
     */
    public VolumeApplication getApplication() {
        return (VolumeApplication) getActivity().getApplication();
    }

    /**
     * A null drawable is ignored. SRC_ATOP recolours the drawable's opaque pixels and keeps its
     * alpha.
     */
    public void setColorFilter(Drawable d, int color) {
        if (d != null) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
