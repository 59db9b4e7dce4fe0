package com.bellalor.volume.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.wil.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener
{
    private Button _learnMoreButton;
    private Button _otherBandsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getApplication().isPhone())
        {
            initPhoneViews(view);
        }
        else
        {
            initTabletViews(view);
        }
    }

    private void initPhoneViews(View view)
    {
        _learnMoreButton = (Button) view.findViewById(R.id.about_learn_more);
        _otherBandsButton = (Button) view.findViewById(R.id.about_other_bands);
        _learnMoreButton.setOnClickListener(this);
        _otherBandsButton.setOnClickListener(this);
        TextView copyright = (TextView) view.findViewById(R.id.about_copyright);
        // This must run after the buttons are found, since onClick compares against those fields.
        copyright.setText(AppSettingsManager.getInstance().getCopyrightString());
        TextView poweredBy = (TextView) view.findViewById(R.id.about_powered_by);
        // The powered-by format string from resources gets the application version as its only
        // argument.
        poweredBy.setText(String.format(
                getResources().getString(R.string.str_fmt_powered_by), AppSettingsManager
                        .getInstance().getApplicationVersion()));
    }

    private void initTabletViews(View view)
    {
        initPhoneViews(view);
    }

    @Override
    public void onClick(View view)
    {
        // A view is matched by comparing it with the button fields set in initPhoneViews. A click
        // on any other view does nothing.
        if (view.equals(_learnMoreButton))
        {
            // BrowserActivity is opened in-app and reads the page address from the "url" extra.
            Intent i = new Intent(getActivity(), BrowserActivity.class);
            i.putExtra("url", getResources().getString(R.string.str_volume_url));
            startActivity(i);
        }
        else if (view.equals(_otherBandsButton))
        {
            // A generic ACTION_VIEW intent with a URI taken from resources lets the system choose
            // which app handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(
                    R.string.str_google_play_search_volume)));
            startActivity(intent);
        }
    }
}
