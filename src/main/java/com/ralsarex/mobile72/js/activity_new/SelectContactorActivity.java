/*
 * Lets the user pick recipients from the shared temporary user list, either several at once or
 * exactly one, and writes the result back into the application-wide set of chosen sender ids on
 * confirm. Initial state comes from intent extras and that shared set. Each row's check mark is
 * derived by XOR-ing a toggle array with the initial selection, so no selection set is edited
 * while browsing. A search mode swaps in a filtering adapter that maps filtered rows back to
 * original indexes, and both adapters read the same toggle array. Confirming returns RESULT_OK
 * with an is_select_all flag and finishes.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.BaseSearchAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.ImageDownloader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择联系人界面，支持多选/单选模式
 */
// 给全班发送特殊处理一下
public class SelectContactorActivity extends BaseActivity2 {

	public static final String TAG = SelectContactorActivity.class.getSimpleName();

	private ListView listView;

	private EditText etSearch;

	private Button btnCancel, searchButton;
	private UserListAdapter adapter;
	private boolean isSearchMode;
	private BaseSearchAdapter searchAdapter;

	private boolean isSelectAllInSearch, isGroupSelected, multiSelectable;
	private RelativeLayout rl_select_all;
	private List<User> users;
	private String title;
	/**
	 * Ids that count as selected when the screen opens in multi-select mode; combined with
	 * cbsOperaStatus to decide each row's check mark.
	 */
	private Set<Long> localSelectedRemoteIds = new HashSet<Long>();
	/**
	 * The single picked id in single-select mode; 0 means nothing is picked.
	 */
	private long selectRemoteId = 0;

	/**
	 * Per-row toggle flags indexed like users: true means the row's state differs from its initial
	 * membership in localSelectedRemoteIds.
	 */
	private boolean[] cbsOperaStatus;
	private boolean selectAll;

	/**
	 * A user of type 1 may only pick users whose issend is 1; any other user type may pick
	 * everyone.
	 */
	private boolean checkIfSelectable(int pos) {
		if (ChmobileApplication.mUser.type == 1) {
			User u = users.get(pos);
			return u.issend == 1;
		}else{
			return true;
		}
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_select_contactor);
	}

	@Override
	protected void initParmas() {
		isGroupSelected = getIntent().getBooleanExtra("is_group_selected", false);
		multiSelectable = getIntent().getBooleanExtra("multi_selectable", true);
		title = getIntent().getStringExtra("title");
		users = ChmobileApplication.tmpUserList;
		cbsOperaStatus = new boolean[users.size()];
		if (!multiSelectable) {
			// Single-select mode starts with whichever id the shared set's iterator yields first,
			// if any.
			Iterator<Long> iterator = ChmobileApplication.choosedSenderIds.iterator();
			if (iterator.hasNext()) {
				selectRemoteId = iterator.next();
			}
		} else {
			// Group selection starts with every selectable user checked, ignoring the shared set.
			if (isGroupSelected) {
				for (int i = 0; i < users.size(); i++) {
					if (checkIfSelectable(i)) {
						localSelectedRemoteIds.add(users.get(i).remote_id);
					}
				}
			} else {
				// Here the field refers to the same set object as the shared chosen ids, so
				// changes made through either name are visible in both.
				localSelectedRemoteIds = ChmobileApplication.choosedSenderIds;
			}
		}
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.list);
		etSearch = (EditText) findViewById(R.id.content);
		btnCancel = (Button) findViewById(R.id.cancel);
		searchButton = (Button) findViewById(R.id.searchButton);
		rl_select_all = (RelativeLayout) findViewById(R.id.rl_select_all);
	}

	@Override
	protected void setView() {
		if (!multiSelectable) {
			rl_select_all.setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_select_all).setOnClickListener(this);
		}
		// Select-all is hidden for lists of zero or one user, even in multi-select mode, because
		// this check runs after the one above.
		if (users.size() <= 1) {
			rl_select_all.setVisibility(View.GONE);
		} else {
			rl_select_all.setVisibility(View.VISIBLE);
		}
		AppUtils.setOnClickForViews(this, new int[] { R.id.back, R.id.cancel, R.id.ok, R.id.cancel, R.id.content,
				R.id.btn_select_all }, this);
		adapter = new UserListAdapter();
		listView.setAdapter(adapter);
		// The search adapter wraps the main adapter, so both render rows through
		// UserListAdapter.getView.
		searchAdapter = new BaseSearchAdapter(adapter);
		searchAdapter.setOnSearchListener(onSearchListener);
		listView.setOnItemClickListener(listItemListener);
		((TextView) findViewById(R.id.title)).setText(title);
		etSearch.addTextChangedListener(textWatcher);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSearchMode = true;
				isSelectAllInSearch = false;
				etSearch.requestFocus();
				listView.setAdapter(searchAdapter);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.content:
			isSearchMode = true;
			isSelectAllInSearch = false;
			etSearch.requestFocus();
			btnCancel.setVisibility(View.VISIBLE);
			listView.setAdapter(searchAdapter);
			break;
		case R.id.ok:
			selectAll = true;
			if (multiSelectable) {
				for (int i = 0; i < users.size(); i++) {
					User tmp = users.get(i);
					if (checkIfSelectable(i)) {
						// A row is checked when its toggle differs from its initial membership;
						// e.g. initially selected (true) and untouched (false) gives checked.
						if (localSelectedRemoteIds.contains(tmp.remote_id) != cbsOperaStatus[i]) {
							// 已选
							if (!ChmobileApplication.choosedSenderIds.contains(tmp.remote_id)) {
								ChmobileApplication.choosedSenderIds.add(tmp.remote_id);
							}
						} else {
							// 未选
							selectAll = false;
							if (ChmobileApplication.choosedSenderIds.contains(tmp.remote_id)) {
								ChmobileApplication.choosedSenderIds.remove(tmp.remote_id);
							}
						}
					}
				}
				// When every selectable user ended up checked, their ids are removed from the
				// shared set again, and only the is_select_all flag carries the choice to the
				// caller.
				if (selectAll) {
					for (int i = 0; i < users.size(); i++) {
						User tmp = users.get(i);
						if (checkIfSelectable(i)) {
							ChmobileApplication.choosedSenderIds.remove(tmp.remote_id);
						}
					}
				}
			} else {
				// Single-select never reports select-all; the shared set is reduced to the one
				// picked id, or emptied when none is picked.
				selectAll = false;
				if (selectRemoteId == 0) {
					ChmobileApplication.choosedSenderIds.clear();
				} else {
					ChmobileApplication.choosedSenderIds.clear();
					ChmobileApplication.choosedSenderIds.add(selectRemoteId);
				}

			}
			Intent v = new Intent();
			v.putExtra("is_select_all", selectAll);
			setResult(RESULT_OK, v);
			finish();
			break;
		case R.id.cancel:
			leaveSearchMode();
			break;
		case R.id.btn_select_all:
			if (!isSearchMode) {
				// Sets each selectable row's toggle so its check mark equals selectAll: e.g. with
				// selectAll true and a user already in the initial set, the toggle becomes
				// true^true = false, and false^true shows checked.
				selectAll = !selectAll;
				int len = users.size();
				for (int i = 0; i < len; i++) {
					if (checkIfSelectable(i)) {
						cbsOperaStatus[i] = selectAll ^ localSelectedRemoteIds.contains(users.get(i).remote_id);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				// In search mode the same rule applies only to the rows currently matched, found
				// through the search map's original indexes, with its own flag.
				isSelectAllInSearch = !isSelectAllInSearch;
				for (int i : searchAdapter.getMap().values()) {
					cbsOperaStatus[i] = isSelectAllInSearch ^ localSelectedRemoteIds.contains(users.get(i).remote_id);
				}
				searchAdapter.notifyDataSetChanged();
			}

			break;
		}
	}

	private class UserListAdapter extends BaseAdapter {

		private ImageDownloader imageDownloader = ImageDownloader.getinstace(context);

		class UserHolder {
			TextView tvName;
			ImageView ivAvatar;
			CheckBox cb;
		}

		@Override
		public int getCount() {
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.v2_contact_user_list_item, null);
				userHolder = new UserHolder();
				userHolder.tvName = (TextView) convertView.findViewById(R.id.name);
				userHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.avatar);
				userHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				convertView.setTag(userHolder);
			} else {
				userHolder = (UserHolder) convertView.getTag();
			}
			cursorUser = users.get(position);
			userHolder.tvName.setText(cursorUser.nickname);
			// Users who cannot be picked are drawn in gray but still listed.
			if (!checkIfSelectable(position)) {
				userHolder.tvName.setTextColor(Color.GRAY);
			} else {
				userHolder.tvName.setTextColor(Color.BLACK);
			}
			imageDownloader.download(AppUtils.getUserProfileUrl(cursorUser.id), userHolder.ivAvatar);
			getCheckStatus(cursorUser.remote_id, position);
			userHolder.cb.setChecked(getCheckStatus(cursorUser.remote_id, position));

			return convertView;
		}

		private User cursorUser;
		private UserHolder userHolder;
	}

	private boolean getCheckStatus(long remote_id, int position) {
		System.out.print("!!!!!!!!!!!!!");
		if (multiSelectable) {
			// Multi-select: checked is toggle XOR initial membership. Single-select: checked only
			// for the picked id, and id 0 is never shown checked.
			return cbsOperaStatus[position] ^ localSelectedRemoteIds.contains(remote_id);
		} else {
			return remote_id == 0 ? false : remote_id == selectRemoteId;
		}

	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every text change reruns the search from scratch. An empty query matches every
			// nickname, since contains("") is true, and it also hides the search and cancel
			// buttons.
			searchAdapter.clear();
			searchAdapter.search(s.toString());
			if (etSearch.getText().toString().length() > 0) {
				searchButton.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.VISIBLE);
			} else {
				searchButton.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private BaseSearchAdapter.OnSearchListener onSearchListener = new BaseSearchAdapter.OnSearchListener() {
		@Override
		public Map<Integer, Integer> doSearch(String content) {
			// Maps each filtered row number to its index in users; for nicknames Ann, Bob, Anna
			// and query "An" the result is {0→0, 1→2}. Matching is a case-sensitive substring
			// test.
			Map<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
			int count = 0;
			for (int i = 0; i < users.size(); i++) {
				User user = users.get(i);
				if (user.nickname.contains(content)) {
					hashMap.put(count++, i);
				}
			}
			return hashMap;
		}
	};

	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int clickedPosition;
			if (isSearchMode) {
				// In search mode the clicked row number is translated to the index in users before
				// any check.
				clickedPosition = searchAdapter.getOriPosition(position);
			} else {
				clickedPosition = position;
			}
			if (!checkIfSelectable(clickedPosition)) {
				AlertUtil.showText(context, "该联系人无法发送");
				return;
			}
			if (!multiSelectable) {
				// A second, different user is refused while one is picked; clicking the picked
				// user again clears the pick back to 0.
				if (selectRemoteId != 0 && users.get(clickedPosition).remote_id != selectRemoteId) {
					AlertUtil.showText(context, "只能对一个对象发送！");
					return;
				}
				if (selectRemoteId == 0) {
					selectRemoteId = users.get(clickedPosition).remote_id;
				} else {
					selectRemoteId = 0;
				}
			}

			// The toggle is flipped in both modes and both adapters are refreshed, since either
			// may be the one attached to the list.
			cbsOperaStatus[clickedPosition] = !cbsOperaStatus[clickedPosition];
			adapter.notifyDataSetChanged();
			searchAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while searching only leaves search mode rather than closing the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isSearchMode) {
			leaveSearchMode();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Restores the full list: hides cancel and the keyboard, re-attaches the main adapter, then
	 * clears the query, which also fires the text watcher.
	 */
	private void leaveSearchMode() {
		isSearchMode = false;
		btnCancel.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		searchAdapter.clear();
		etSearch.setText("");
	}
}
