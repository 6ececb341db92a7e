/*
 * Passes scrolls and touches on to at most one Callbacks listener, which setCallbacks replaces.
 * With no listener set, both overrides only call the ScrollView's own handling.
 */
package com.sellevia.mtabustracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and touch down/up to the screen that holds it.
 */
public class ObservableScrollView extends ScrollView {

	private Callbacks mCallbacks;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallbacks(Callbacks listener) {
		mCallbacks = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only t, the new vertical offset, is passed on; the horizontal and old offsets are
		// dropped.
		if (mCallbacks != null) {
			mCallbacks.onScrollChanged(t);
		}
	}

	/**
	 * The listener hears of the touch before the ScrollView handles it, and super's result is
	 * returned, so reporting never changes scrolling. CANCEL counts as an up, so a gesture taken
	 * over by a parent still ends for the listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCallbacks != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mCallbacks.onDownMotionEvent();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mCallbacks.onUpOrCancelMotionEvent();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface Callbacks {
		void onScrollChanged(int scrollY);

		void onDownMotionEvent();

		void onUpOrCancelMotionEvent();
	}
}
