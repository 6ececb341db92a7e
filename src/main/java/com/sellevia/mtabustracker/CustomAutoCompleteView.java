package com.sellevia.mtabustracker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The search box of both versions; the suggestions come from CustomAutoCompleteTextChangedListener.
 */
public class CustomAutoCompleteView extends AutoCompleteTextView {

	public CustomAutoCompleteView(Context context) {
		super(context);
	}

	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The listener's adapter already holds the database matches; filtering them again by the
	 * text would drop every one, so the box's own filter keeps them all.
	 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		super.performFiltering("", keyCode);
	}
}
