/*
 * Gives fragments a fixed setup order. Once the host activity exists, it stores the root view and
 * the host cast to BaseActivity2. It then calls four empty hooks, which subclasses override, in a
 * set order.
 */
package com.ralsarex.mobile72.js.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

public class BaseFragment extends Fragment implements View.OnClickListener {

	protected BaseActivity2 context;
	protected View rootView;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView = getView();
		context = (BaseActivity2) getActivity();
		initParam();
		initView();
		setView();
		getDate();
	}

	protected void getDate() {

	}

	protected void initParam() {

	}

	protected void initView() {

	}

	protected void setView() {

	}

	protected View findViewById(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public void onClick(View v) {

	}
}
