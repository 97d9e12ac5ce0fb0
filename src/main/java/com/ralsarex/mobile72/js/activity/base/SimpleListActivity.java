package com.ralsarex.mobile72.js.activity.base;

import com.ralsarex.mobile72.js.activity.adapter.CommonListAdapter;

/**
 * 简单的一些列表
 *
 * @param <T> 泛型
 */
public abstract class SimpleListActivity<T> extends BaseListActivity<T, CommonListAdapter.CommonViewHolder> {
	
}
