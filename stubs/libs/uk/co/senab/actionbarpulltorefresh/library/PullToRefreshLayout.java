// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout: the FrameLayout whose content can be pulled down to refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Watches drags on its content. A downward drag that starts while the content is scrolled to its
 * top shows the attacher's header; once it has travelled the threshold (a share of this layout's
 * height), the refresh starts and the listener's onRefreshStarted is called.
 */
public class PullToRefreshLayout extends FrameLayout {

    private PullToRefreshAttacher _attacher;
    private PullToRefreshAttacher.OnRefreshListener _listener;
    private final int _touchSlop;
    private float _downY;
    private float _pullStartY;
    private boolean _pulling;
    private boolean _thresholdReached;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullToRefreshAttacher(PullToRefreshAttacher attacher, PullToRefreshAttacher.OnRefreshListener listener) {
        // Only stores the attacher and listener, unlike the library's layout, which registers
        // itself with the attacher as a refreshable view and hands its touch events to it; here
        // this class tracks the pull itself and calls the attacher directly.
        _attacher = attacher;
        _listener = listener;
    }

    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return _attacher;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (_attacher == null || !isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downY = event.getY();
                _pulling = false;
                _thresholdReached = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!_pulling && !_attacher.isRefreshing() && event.getY() - _downY > _touchSlop && isContentAtTop()) {
                    startPull(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _pulling = false;
                break;
        }
        return _pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_attacher == null || !isEnabled())
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep following it.
                _downY = event.getY();
                _pulling = false;
                _thresholdReached = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!_pulling) {
                    if (!_attacher.isRefreshing() && event.getY() - _downY > _touchSlop && isContentAtTop())
                        startPull(event.getY());
                    return true;
                }
                onPullMoved(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_pulling && !_thresholdReached)
                    _attacher.onPullCancelled();
                _pulling = false;
                _thresholdReached = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startPull(float y) {
        _pulling = true;
        _thresholdReached = false;
        _pullStartY = y;
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        _attacher.onPullStarted();
        _attacher.onPull(0f);
    }

    private void onPullMoved(float y) {
        if (_thresholdReached)
            return;
        float distance = y - _pullStartY;
        float threshold = Math.max(getHeight() * _attacher.getRefreshScrollDistance(), _touchSlop * 4f);
        if (distance >= threshold) {
            _thresholdReached = true;
            _attacher.onPullReachedThreshold(this, _listener);
        } else {
            _attacher.onPull(Math.max(0f, distance) / threshold);
        }
    }

    /** True when no visible view inside this layout can still scroll up. */
    private boolean isContentAtTop() {
        return !canScrollUp(this);
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        if (view.canScrollVertically(-1))
            return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i)))
                    return true;
            }
        }
        return false;
    }
}
