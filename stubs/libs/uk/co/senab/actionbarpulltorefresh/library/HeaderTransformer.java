// Stand-in for ActionBar-PullToRefresh's header transformer base type (the type getHeaderTransformer() returns).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

/**
 * Drives the look of the header view while the user pulls, while a refresh runs and when it ends.
 */
public abstract class HeaderTransformer {

    /** Called once, after the attacher has made the header view. */
    public abstract void onViewCreated(Activity activity, View headerView);

    /** The pull has moved; percent runs from 0 (just started) to 1 (threshold reached). */
    public abstract void onPulled(float percent);

    /** The pull has gone past the threshold and will start a refresh. */
    public abstract void onReleaseToRefresh();

    /** A refresh has started. */
    public abstract void onRefreshStarted();

    /** The header goes back to its resting look. */
    public abstract void onReset();
}
