/*
 * Hosts a WebView with an optional back, forward and refresh bar. A URL or HTML body given before
 * the view exists is kept in _pending, seeded in onAttach from the host's current URL, and loaded
 * at the end of onViewCreated; once the WebView exists the same calls load at once. Page start and
 * finish callbacks drive showLoading, which swaps the refresh icon for a spinning one, toggles the
 * progress indicators and enables the navigation buttons from WebView history. hideControlBar only
 * matters before onViewCreated, while the link and title-progress flags are read on each link or
 * page load.
 */
package com.bellalor.volume.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.interfaces.BrowserFragmentActivity;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

/**
 * A web page with a back, forward and refresh bar. The first URL comes from the host's
 * getCurrentUrl(); loadUrl and loadContent may be called before the view exists.
 */
public class BrowserFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "BrowserFragment";

    private WebView _webview;
    private View _progressBar;
    private ImageView _backButton;
    private ImageView _forwardButton;
    private ImageView _refreshButton;

    private SkinManager _skinManager;

    /**
     * What to show once the view exists: a URL, or HTML content when _pendingIsContent is set.
     */
    private String _pending;
    private boolean _pendingIsContent;

    private boolean _hideControlBar;
    private boolean _openLinksInNewActivity;
    private boolean _dontShowTitleProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement BrowserFragmentActivity. Its URL may be null, e.g. for a
        // message page whose content arrives later through loadContent.
        if (_pending == null) _pending = ((BrowserFragmentActivity) activity).getCurrentUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _skinManager = SkinManager.getInstance();

        _progressBar = view.findViewById(R.id.custom_progressbar);
        _webview = (WebView) view.findViewById(R.id.custom_webview);
        _webview.setBackgroundColor(_skinManager.getBackgroundColor());
        _webview.getSettings().setJavaScriptEnabled(true);
        _webview.getSettings().setBuiltInZoomControls(true);
        _webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow the link itself; returning true after
                // starting BrowserActivity with the URL in its "url" extra stops it loading here.
                if (!_openLinksInNewActivity) return false;
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showLoading(false);
            }
        });

        View bottomBar = view.findViewById(R.id.custom_bottombar);
        // When the bar is hidden the three button fields stay null; showLoading checks
        // _refreshButton for that case.
        if (_hideControlBar) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setBackgroundColor(_skinManager.getTitleBarColour());
            _backButton = initButton(view, R.id.custom_back_button);
            _forwardButton = initButton(view, R.id.custom_forward_button);
            _refreshButton = initButton(view, R.id.custom_refresh_button);
        }

        // Runs after the WebView exists, so the load call goes straight to it; a null _pending
        // loads nothing.
        if (_pendingIsContent) loadContent(_pending);
        else loadUrl(_pending);
    }

    private ImageView initButton(View view, int id) {
        ImageView button = (ImageView) view.findViewById(id);
        // The icons take the title-bar text colour to match the bar, whose background is the
        // title-bar colour.
        setColorFilter(button.getDrawable(), _skinManager.getTitleBarTextColour());
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Switches the page progress bar, the title-bar spinner (unless turned off) and the refresh
     * button's spinner, and updates the back and forward buttons.
     */
    private void showLoading(boolean loading) {
        Activity activity = getActivity();
        // Page callbacks can arrive after the fragment is detached; with no activity nothing is
        // updated.
        if (activity == null) return;
        // The page progress bar is never made visible here: it is hidden when a page finishes and
        // not shown again for later loads.
        if (!loading) _progressBar.setVisibility(View.GONE);
        if (!_dontShowTitleProgress) activity.setProgressBarIndeterminateVisibility(loading);
        if (_refreshButton != null) {
            _refreshButton.setImageResource(loading ? R.drawable.browser_spinner : R.drawable.browser_refresh);
            // The tint belongs to the drawable, so it is set again after each image change.
            setColorFilter(_refreshButton.getDrawable(), _skinManager.getTitleBarTextColour());
            if (loading) _refreshButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.browser_progress));
            else _refreshButton.clearAnimation();
            // History is read on both page start and finish, so the buttons follow each
            // navigation.
            _backButton.setEnabled(_webview.canGoBack());
            _forwardButton.setEnabled(_webview.canGoForward());
        }
    }

    @Override
    public void onClick(View v) {
        // Each click rechecks history, so back or forward with nowhere to go does nothing.
        if (v == _backButton && _webview.canGoBack()) _webview.goBack();
        else if (v == _forwardButton && _webview.canGoForward()) _webview.goForward();
        else if (v == _refreshButton) _webview.reload();
    }

    /**
     * A null URL is ignored.
     */
    public void loadUrl(String url) {
        // Before the view exists the last call wins: a URL replaces a pending HTML body, and the
        // reverse in loadContent.
        if (_webview == null) {
            _pending = url;
            _pendingIsContent = false;
        } else if (url != null) {
            _webview.loadUrl(url);
        }
    }

    /**
     * Shows an HTML document, e.g. a message body. Null is ignored.
     */
    public void loadContent(String html) {
        if (_webview == null) {
            _pending = html;
            _pendingIsContent = true;
        } else if (html != null) {
            // With a null base URL and no history URL, the body is shown as UTF-8 text/html.
            _webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * Call before the fragment is shown.
     */
    public void hideControlBar() {
        _hideControlBar = true;
    }

    public void setOpenLinksInNewActivity(boolean openLinksInNewActivity) {
        _openLinksInNewActivity = openLinksInNewActivity;
    }

    public void setDontShowTitleProgress(boolean dontShowTitleProgress) {
        _dontShowTitleProgress = dontShowTitleProgress;
    }
}
