/*
 * Hosts a web view for an authorization page and catches the redirect to a callback URL, handing
 * that redirect's oauth_verifier parameter to the hosting activity. The URL comes from the host
 * activity at attach time, and the page loads only if DataManager already holds app info. The
 * spinner stays up until a page finishes loading, and then the web view is shown.
 */
package com.bellalor.volume.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellalor.volume.activities.RdioAuthBrowserActivity;
import com.bellalor.volume.interfaces.BrowserFragmentActivity;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.AppInfoModel;
import com.bellalor.volume.widgets.ProgressAnimation;
import com.bellalor.wil.R;

/**
 * Gets the Rdio authentication.
 */
public class RdioAuthBrowserFragment extends BaseFragment {

    public static final String TAG = "RdioAuthBrowserFragment";

    private WebView _webview;
    private ProgressAnimation _progressBar;
    private SkinManager _skinManager;
    private String _url;

    private BrowserFragmentActivity _mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement BrowserFragmentActivity; the URL is read once here, before any
        // view exists.
        _mainActivity = (BrowserFragmentActivity) activity;
        _url = _mainActivity.getCurrentUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_twitter_auth, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _skinManager = SkinManager.getInstance();

        if (getApplication().isPhone()) {
            initPhoneViews(view);
        } else {
            initTabletViews(view);
        }
    }

    private void initPhoneViews(View view) {
        _progressBar = (ProgressAnimation) view.findViewById(R.id.custom_progressbar);
        _webview = (WebView) view.findViewById(R.id.custom_webview);
        _webview.setBackgroundColor(_skinManager.getBackgroundColor());
        _webview.getSettings().setJavaScriptEnabled(true);
        _webview.getSettings().setBuiltInZoomControls(true);
        _webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page, redirects included, hides the spinner and reveals the web
                // view.
                _progressBar.setVisibility(View.GONE);
                _webview.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing the callback marker anywhere, e.g. with oauth_verifier=abc,
                // passes pin "abc" to the activity and returns true so the web view doesn't load
                // it. If the parameter is absent, the pin is null, and every other URL returns
                // false and loads normally.
                boolean handled = false;
                Log.d(TAG, "Redirecting to URL: " + url);
                if (url.contains("callback://rdio")) {
                    Uri uri = Uri.parse(url);
                    String pin = uri.getQueryParameter("oauth_verifier");

                    // The cast expects the host to be RdioAuthBrowserActivity, whose finish takes
                    // the pin.
                    RdioAuthBrowserActivity activity = (RdioAuthBrowserActivity) getActivity();
                    activity.finish(pin);

                    handled = true;
                }
                return handled;
            }

        });

        AppInfoModel appInfoModel = DataManager.getInstance().getAppInfoData();

        // Without app info nothing loads, and the spinner stays visible.
        if (appInfoModel != null) {
            _webview.loadUrl(_url);
        }
    }

    private void initTabletViews(View view) {
        initPhoneViews(view);
    }

    /**
     * Loads another URL into the same web view; initPhoneViews must have run first.
     */
    public void loadUrl(String url) {
        _webview.loadUrl(url);
    }

}
