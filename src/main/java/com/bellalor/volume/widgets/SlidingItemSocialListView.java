package com.bellalor.volume.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.bellalor.volume.adapters.SocialAdapter;
import com.bellalor.wil.R;

/**
 * MultiFeatureListView whose rows slide: a horizontal drag on a row moves the row's sliding view
 * (setSlidingViewId) to the left, uncovering the two buttons underneath, each
 * R.dimen.social_button_width wide. Released past half way the row stays open, otherwise it
 * closes. One row is open at a time; touching another row or scrolling closes it. The open
 * position is reported to the SocialAdapter.
 */
public class SlidingItemSocialListView extends MultiFeatureListView {

	private int _slidingViewId;
	private int _touchSlop;
	/**
	 * How far an open row is slid.
	 */
	private int _openOffset;
	private SocialAdapter _socialAdapter;

	private float _downX;
	private float _downY;
	private int _touchedPosition;
	private View _touchedView;
	private float _startTranslation;
	private boolean _sliding;
	private View _openView;

	public SlidingItemSocialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		_openOffset = 2 * getResources().getDimensionPixelSize(R.dimen.social_button_width);
	}

	/**
	 * @param id id of the view, inside each row, that slides
	 */
	public void setSlidingViewId(int id) {
		_slidingViewId = id;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		_socialAdapter = (adapter instanceof SocialAdapter) ? (SocialAdapter) adapter : null;
		_openView = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				_sliding = false;
				_downX = ev.getX();
				_downY = ev.getY();
				_touchedPosition = pointToPosition((int) _downX, (int) _downY);
				// Null for a touch outside the rows and on the footer.
				View row = getChildAt(_touchedPosition - getFirstVisiblePosition());
				_touchedView = (row == null) ? null : row.findViewById(_slidingViewId);
				if(_openView != null && _openView != _touchedView)
					setOpenView(null);
				break;

			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - _downX;
				if(!_sliding && _touchedView != null && Math.abs(dx) > _touchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - _downY)) {
					// From here on the gesture is a slide: the row's children and the list's own
					// scrolling get a cancel, and the parents may not take the gesture.
					_sliding = true;
					_downX = ev.getX();
					_startTranslation = _touchedView.getTranslationX();
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if(_sliding) {
					float translation = _startTranslation + ev.getX() - _downX;
					_touchedView.setTranslationX(Math.max(-_openOffset, Math.min(0, translation)));
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(_sliding) {
					_sliding = false;
					if(_touchedView.getTranslationX() < -_openOffset / 2f)
						setOpenView(_touchedView);
					else if(_touchedView == _openView)
						setOpenView(null);
					else
						_touchedView.animate().translationX(0);
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if(scrollState != SCROLL_STATE_IDLE && _openView != null)
			setOpenView(null);
	}

	/**
	 * Closes the open row, if any, and opens the given sliding view (of the touched row), or none
	 * for null.
	 */
	private void setOpenView(View slidingView) {
		if(_openView != null && _openView != slidingView)
			_openView.animate().translationX(0);

		_openView = slidingView;
		if(slidingView != null)
			slidingView.animate().translationX(-_openOffset);

		if(_socialAdapter != null)
			_socialAdapter.setOpenPosition(slidingView == null ? -1 : _touchedPosition - getHeaderViewsCount());
	}

}
