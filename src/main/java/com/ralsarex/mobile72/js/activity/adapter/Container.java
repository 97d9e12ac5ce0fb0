/*
 * Declares the two ways to feed rows into a list: replace all data or append more.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import java.util.List;

public interface Container<T> {

	public void addNew(List<T> data);

	public void addMore(List<T> data);
}
