// Stand-in for ActionBar-PullToRefresh's PullToRefreshAttacher: the header over the action bar and the refresh state.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellalor.wil.R;

/**
 * One per activity. Puts options.headerLayout over the action bar while the user pulls a
 * PullToRefreshLayout or while a refresh runs, and tells the HeaderViewListener each change.
 */
public class PullToRefreshAttacher {
    private static final String TAG = "PullToRefreshAttacher";

    public static final int STATE_VISIBLE = 0;
    /**
     * This stub never reports STATE_MINIMIZED, which the library sends when it shrinks the header
     * of a long refresh.
     */
    public static final int STATE_MINIMIZED = 1;
    public static final int STATE_HIDDEN = 2;

    public static class Options {
        /** Layout of the header; it may hold R.id.ptr_content, R.id.ptr_text and R.id.ptr_progress. */
        public int headerLayout = R.layout.pull_to_refresh_header;
        /** Share of the pulled view's height that must be pulled to start a refresh. */
        public float refreshScrollDistance = 0.5f;
    }

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    public interface HeaderViewListener {
        void onStateChanged(View headerView, int state);
    }

    private final Activity _activity;
    private final Options _options;
    private final View _headerView;
    private final HeaderTransformer _headerTransformer;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private HeaderViewListener _headerViewListener;
    private boolean _refreshing;
    private boolean _headerShown;

    public static PullToRefreshAttacher get(Activity activity, Options options) {
        return new PullToRefreshAttacher(activity, options != null ? options : new Options());
    }

    protected PullToRefreshAttacher(Activity activity, Options options) {
        _activity = activity;
        _options = options;
        _headerView = createHeaderView(activity, options.headerLayout);
        _headerView.setVisibility(View.GONE);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight(activity), Gravity.TOP);
        decor.addView(_headerView, params);

        // The transformer is always the default one here, while the library takes a custom one
        // from its Options.
        _headerTransformer = new DefaultHeaderTransformer();
        _headerTransformer.onViewCreated(activity, _headerView);
    }

    public void setHeaderViewListener(HeaderViewListener listener) {
        _headerViewListener = listener;
    }

    public HeaderTransformer getHeaderTransformer() {
        return _headerTransformer;
    }

    public View getHeaderView() {
        return _headerView;
    }

    public boolean isRefreshing() {
        return _refreshing;
    }

    /** Shows or ends the refreshing header without calling any OnRefreshListener. */
    public void setRefreshing(final boolean refreshing) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(refreshing);
                }
            });
            return;
        }
        if (refreshing == _refreshing)
            return;
        _refreshing = refreshing;
        if (refreshing) {
            showHeader();
            _headerTransformer.onRefreshStarted();
        } else {
            hideHeader();
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    float getRefreshScrollDistance() {
        return _options.refreshScrollDistance;
    }

    // Called by PullToRefreshLayout while the user drags its content down.

    void onPullStarted() {
        if (!_refreshing)
            showHeader();
    }

    void onPull(float percent) {
        if (!_refreshing)
            _headerTransformer.onPulled(percent);
    }

    void onPullReachedThreshold(View view, OnRefreshListener listener) {
        if (_refreshing)
            return;
        _headerTransformer.onReleaseToRefresh();
        _refreshing = true;
        showHeader();
        _headerTransformer.onRefreshStarted();
        if (listener != null)
            listener.onRefreshStarted(view);
    }

    void onPullCancelled() {
        if (!_refreshing)
            hideHeader();
    }

    private void showHeader() {
        if (_headerShown)
            return;
        _headerShown = true;
        // Below the status bar, where the action bar sits.
        Rect frame = new Rect();
        _headerView.getRootView().getWindowVisibleDisplayFrame(frame);
        ViewGroup.LayoutParams params = _headerView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = Math.max(0, frame.top);
            _headerView.setLayoutParams(params);
        }
        // The header shows at once here, while the library fades it in with its header-in
        // animation.
        _headerView.setVisibility(View.VISIBLE);
        _headerView.bringToFront();
        if (_headerViewListener != null)
            _headerViewListener.onStateChanged(_headerView, STATE_VISIBLE);
    }

    private void hideHeader() {
        if (!_headerShown)
            return;
        _headerShown = false;
        _headerView.setVisibility(View.GONE);
        _headerTransformer.onReset();
        if (_headerViewListener != null)
            _headerViewListener.onStateChanged(_headerView, STATE_HIDDEN);
    }

    private static View createHeaderView(Activity activity, int layout) {
        if (layout != 0) {
            // A layout that is not found gives a plain built header here, where the library's
            // inflate would throw Resources.NotFoundException.
            try {
                return LayoutInflater.from(activity).inflate(layout, (ViewGroup) activity.getWindow().getDecorView(), false);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "Header layout not found, using a plain header: " + e.getMessage());
            }
        }
        // A plain header with the same ids as the layout.
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.ptr_content);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setId(R.id.ptr_text);
        text.setGravity(Gravity.CENTER);
        column.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progress.setId(R.id.ptr_progress);
        column.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return content;
    }

    private static int actionBarHeight(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        if (height <= 0)
            height = Math.round(48 * activity.getResources().getDisplayMetrics().density);
        return height;
    }
}
