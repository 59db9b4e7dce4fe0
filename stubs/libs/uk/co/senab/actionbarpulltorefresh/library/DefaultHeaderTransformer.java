// Stand-in for ActionBar-PullToRefresh's DefaultHeaderTransformer: label and progress bar of the header.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellalor.wil.R;

/**
 * Shows a label (R.id.ptr_text) and a progress bar (R.id.ptr_progress) in the header: the bar
 * follows the pull, then turns indeterminate while refreshing.
 */
public class DefaultHeaderTransformer extends HeaderTransformer {

    private static final int PROGRESS_MAX = 1000;

    private View _content;
    private TextView _text;
    private ProgressBar _progress;
    private String _pullLabel;
    private String _releaseLabel;
    private String _refreshingLabel;
    private int _progressColor;
    private boolean _hasProgressColor;

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        _content = headerView.findViewById(R.id.ptr_content);
        if (_content == null)
            _content = headerView;
        _text = (TextView) headerView.findViewById(R.id.ptr_text);
        _progress = (ProgressBar) headerView.findViewById(R.id.ptr_progress);

        Resources res = activity.getResources();
        _pullLabel = label(res, R.string.pull_to_refresh_pull_label, "Pull to refresh\u2026");
        _releaseLabel = label(res, R.string.pull_to_refresh_release_label, "Release to refresh\u2026");
        _refreshingLabel = label(res, R.string.pull_to_refresh_refreshing_label, "Loading\u2026");

        // The header covers the action bar, so it takes the action bar's background when it has none.
        if (_content.getBackground() == null)
            _content.setBackground(actionBarBackground(activity));

        if (_progress != null)
            _progress.setMax(PROGRESS_MAX);
        if (_hasProgressColor)
            applyProgressColor();
        onReset();
    }

    @Override
    public void onPulled(float percent) {
        if (_text != null)
            _text.setText(_pullLabel);
        if (_progress != null) {
            _progress.setIndeterminate(false);
            _progress.setVisibility(View.VISIBLE);
            _progress.setProgress(Math.round(PROGRESS_MAX * Math.max(0f, Math.min(1f, percent))));
        }
    }

    @Override
    public void onReleaseToRefresh() {
        if (_text != null)
            _text.setText(_releaseLabel);
        if (_progress != null)
            _progress.setProgress(PROGRESS_MAX);
    }

    @Override
    public void onRefreshStarted() {
        if (_text != null)
            _text.setText(_refreshingLabel);
        if (_progress != null) {
            _progress.setVisibility(View.VISIBLE);
            _progress.setIndeterminate(true);
        }
    }

    @Override
    public void onReset() {
        if (_text != null)
            _text.setText(_pullLabel);
        if (_progress != null) {
            _progress.setIndeterminate(false);
            _progress.setProgress(0);
            _progress.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgressBarColor(int color) {
        _progressColor = color;
        _hasProgressColor = true;
        applyProgressColor();
    }

    public int getProgressBarColor() {
        return _progressColor;
    }

    public TextView getTextView() {
        return _text;
    }

    public ProgressBar getProgressBar() {
        return _progress;
    }

    private void applyProgressColor() {
        if (_progress == null)
            return;
        tint(_progress.getProgressDrawable());
        tint(_progress.getIndeterminateDrawable());
    }

    private void tint(Drawable drawable) {
        if (drawable != null)
            drawable.mutate().setColorFilter(_progressColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * A string that is not found gives the fallback text here, where Resources.getString alone
     * would throw Resources.NotFoundException.
     */
    private static String label(Resources res, int id, String fallback) {
        try {
            return res.getString(id);
        } catch (Resources.NotFoundException e) {
            return fallback;
        }
    }

    private static Drawable actionBarBackground(Activity activity) {
        TypedArray style = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarStyle });
        int styleId = style.getResourceId(0, 0);
        style.recycle();
        if (styleId != 0) {
            TypedArray bar = activity.getTheme().obtainStyledAttributes(styleId, new int[] { android.R.attr.background });
            Drawable background = bar.getDrawable(0);
            bar.recycle();
            if (background != null)
                return background;
        }
        TypedArray window = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
        Drawable background = window.getDrawable(0);
        window.recycle();
        return background;
    }
}
