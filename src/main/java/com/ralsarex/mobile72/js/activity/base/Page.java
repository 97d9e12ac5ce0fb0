/*
 * Contract for paged lists: a current page index starting at DEFAULT_PAGE, 1, a more-pages check,
 * and loads of the first and the next page.
 */
package com.ralsarex.mobile72.js.activity.base;

public interface Page {
	public static final int DEFAULT_PAGE = 1;
	public abstract void setCurrentPage(int pageIndex);
	public abstract int getCurrentPage();
	public abstract boolean hadMorePage();
	public abstract void loadHome();
	public abstract void loadNextPage();
}
