/*
 * Renders one news article in a WebView tinted with the skin background colour. The article is
 * deserialized from the host intent's byte array, and its HTML body is loaded with no base URL. A
 * WebViewClient turns every link navigation into a BrowserActivity launch with the link as the
 * "url" extra.
 */
package com.bellalor.volume.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.News;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

/**
 * Shows the HTML body of the article passed to the host activity as the serialized "item" extra.
 * Links open in the in-app browser.
 */
public class NewsDetailsFragment extends BaseFragment {

    public static final String TAG = "NewsDetailsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView webview = (WebView) view.findViewById(R.id.news_details_webview);
        webview.setBackgroundColor(SkinManager.getInstance().getBackgroundColor());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                // Returning true stops the WebView from loading the link itself, so the article
                // stays on screen.
                return true;
            }
        });

        try {
            // A deserialized object of another type fails the cast here and is caught below, like
            // a read error.
            News news = (News) Utilities.byteArrayToObject(getActivity().getIntent().getByteArrayExtra("item"));
            webview.loadDataWithBaseURL(null, news.getHtmlBody(), "text/html", "utf-8", null);
        } catch (Exception e) {
            // An unreadable item leaves the page empty.
            e.printStackTrace();
        }
    }
}
