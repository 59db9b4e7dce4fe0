package com.bellalor.volume.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellalor.volume.activities.TwitterAuthBrowserActivity;
import com.bellalor.volume.interfaces.BrowserFragmentActivity;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.AppInfoModel;
import com.bellalor.volume.widgets.ProgressAnimation;
import com.bellalor.wil.R;

public class TwitterAuthBrowserFragment extends BaseFragment {
	
	private WebView _webview;
	private ProgressAnimation _progressBar;
	
	private BrowserFragmentActivity _mainActivity;
	private SkinManager _skinManager;
	
	private String _url;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement BrowserFragmentActivity, which supplies the start URL before the
		// view exists.
		_mainActivity = (BrowserFragmentActivity)activity;
		_url = _mainActivity.getCurrentUrl();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_twitter_auth, container, false);
		return view;
	}
	 
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		_skinManager = SkinManager.getInstance();
		
		if (getApplication().isPhone())
			initPhoneViews(view);
		else
			initTabletViews(view);
	}
	
	private void initPhoneViews(View view) {
		_progressBar = (ProgressAnimation)view.findViewById(R.id.custom_progressbar);
		_webview = (WebView)view.findViewById(R.id.custom_webview);
		
		_webview.setBackgroundColor(_skinManager.getBackgroundColor());

		_webview.getSettings().setJavaScriptEnabled(true);
		_webview.getSettings().setBuiltInZoomControls(true);
		_webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView loading the callback URL; others load normally.
				// getQueryParameter returns null without oauth_verifier, and that null is passed
				// on.
				if (url.contains("callback://volume")) {
					Uri uri = Uri.parse(url);
					String token = uri.getQueryParameter("oauth_verifier");
					((TwitterAuthBrowserActivity)getActivity()).finish(token);
					return true;
				} else return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				_progressBar.setVisibility(View.GONE);
				_webview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
			}
		});
		
		AppInfoModel model = DataManager.getInstance().getAppInfoData();
		// The page loads only once DataManager has app info data; otherwise the progress animation
		// stays.
		if (model != null) {
			_webview.loadUrl(_url); 
		}
	}
	
	private void initTabletViews(View view) {
		initPhoneViews(view);
	}

	/**
	 * Works only after onViewCreated has assigned _webview.
	 */
	public void loadUrl(String url) {
		_webview.loadUrl(url);
	}

}
