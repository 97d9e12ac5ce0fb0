package com.ralsarex.mobile72.js.widget;

import android.view.View;

/**
 * Gives access to the empty-view setters of a list view, both the public one
 * and the internal one.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Public setter for the empty view.
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Internal setter for the empty view, kept separate from the public one.
	 */
	public void setEmptyViewInternal(View emptyView);

}
