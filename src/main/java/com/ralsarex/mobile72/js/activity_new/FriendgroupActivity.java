/*
 * Shows the signed-in account's contact groups, split into class groups and friend groups by a
 * radio choice, and lets the user open one. On start and on the refresh button, a RefreshTask
 * downloads the contact list and clears the account's stored groups of types 3, 4 and 5 and their
 * members. It then writes the members through the user content provider and the per-group counts
 * through GroupDaoImpl, and fills GroupAdapter from the database for the selected type. The radio
 * choice stays unclickable until a refresh finishes. Picking a group opens FriendActivity, and a
 * successful result from it is passed straight back to this activity's caller.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.activity.adapter.GroupAdapter;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.js.data.model.FriendMem;
import com.ralsarex.mobile72.js.data.model.Friends;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.db.UserTable;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人分组列表
 */
public class FriendgroupActivity extends BasetaskActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {
	private ListView list;
	private LinearLayout loadingBar;
	private Button titlebtn_ok;
	private Button titlebtn_cancel;
	private Button titlebtn_refresh;
	private GroupAdapter adapter;
	/**
	 * Captured once in initParmas from the signed-in user and used to scope the deletes, inserts
	 * and queries here, while RefreshTask fetches with the user id read at run time.
	 */
	private long accountid = 0;
	private RadioButton btnclass, btnfriend;
	private RadioGroup radiogrouptype;
	/**
	 * Holds one of the GROUPTYPE_ strings, a parenthesised single-quoted list, passed as-is to
	 * querygroup and to FriendActivity; it starts as the class type.
	 */
	private String grouptype;
	private static final String TAG = FriendgroupActivity.class.getSimpleName();
	private GroupDaoImpl groupdao;
	/**
	 * Intent action this screen was started with; it decides the contactaction sent to
	 * FriendActivity and may be null.
	 */
	private String action = "";
	/**
	 * Group type filters kept in the same parenthesised, quoted form that grouptype holds.
	 */
	private final String GROUPTYPE_CLASS = "('3')";
	private final String GROUPTYPE_FRIENG = "('4')";
	private final String GROUPTYPE_SCHOOL = "('5')";
	
	@Override
	protected void initParmas() {
		setContentView(R.layout.friendgroup);
		groupdao = new GroupDaoImpl(this);
		accountid = ChmobileApplication.mUser.id;
		action = getIntent().getAction();
		list = (ListView) this.findViewById(R.id.list);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);
		titlebtn_cancel = (Button) this.findViewById(R.id.titlebtn_cancel);
		titlebtn_ok = (Button) findViewById(R.id.titlebtn_ok);
		titlebtn_refresh = (Button) this.findViewById(R.id.titlebtn_refresh);
		btnclass = (RadioButton) this.findViewById(R.id.btnclass);
		btnfriend = (RadioButton) this.findViewById(R.id.btnfriend);
		radiogrouptype = (RadioGroup) this.findViewById(R.id.radiogrouptype);
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_refresh.setOnClickListener(this);
		titlebtn_ok.setVisibility(View.GONE);
		radiogrouptype.setOnCheckedChangeListener(this);
		// Type switching is locked until the first refresh ends, because only
		// RefreshTask.onPostExecute re-enables it.
		setcheckable(false);
		titlebtn_refresh.setVisibility(View.VISIBLE);
		grouptype = GROUPTYPE_CLASS;
		adapter = new GroupAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		dorefresh();
	}

	/**
	 * 执行刷新任务
	 */
	private void dorefresh() {
		// The inherited task field holds the refresh in flight; a new RefreshTask starts only when
		// CleanUtil reports the previous one finished, so repeated taps do not stack refreshes.
		if (CleanUtil.isAsynctaskFinished(task)) {
			task = new RefreshTask().execute();
		}
	}


	/**
	 * 1.存入到user表中 2.存到group表中
	 */
	private void insertDataBase(List<FriendMem> listfriend, int grouptype, long uid) {
		// A null or empty list writes nothing, neither user rows nor group rows.
		if(listfriend==null||listfriend.size()<=0)return;
		// Groups are keyed by the string form of groupid so each distinct group is built once and
		// then counted; friends with groupid 7, 7 and 9 leave two groups counted 2 and 1.
		Map<String, Group> map = new HashMap<String, Group>();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (FriendMem f : listfriend) {
			// Entries with id -1 are skipped entirely: no user row and no member count.
			if(f.id==-1){continue;}
			Group g = map.get(String.valueOf(f.groupid));
			if (g != null) {
				g.groupMembersCount++;
			} else {
				g = new Group();
				g.groupMembersCount = 1;
				g.accountId = uid;
				g.groupId = f.groupid;
				g.groupName = f.groupname;
				// The int parameter grouptype shadows the String field, so this stores the numeric
				// Group constant the caller passed.
				g.groupType = grouptype;
				map.put(String.valueOf(f.groupid), g);
			}
			// Each kept friend becomes one insert into the user provider, tagged with the account
			// id; all are sent together in one batch below.
			ContentValues values = UserTable.getUserContentValuesbyFriend(f, uid);
			ContentProviderOperation operation = ContentProviderOperation
					.newInsert(UserContentProvider.CONTENT_URI).withValues(values).build();
			ops.add(operation);
		}
		try {
			// Batch failures are only logged, and the method carries on to write the group rows.
			getContentResolver().applyBatch("com.ralsarex.mobile72.gxchild.data.provider.usercontentprovider", ops);
		} catch (RemoteException e) {
			LogUtil.d(TAG, e.getMessage());
		} catch (OperationApplicationException e) {
			LogUtil.d(TAG, e.getMessage());
		}
		// The order of the group list follows the HashMap, not the order of listfriend.
		List<Group> gl = new ArrayList<Group>();
		Set<Map.Entry<String, Group>> entry = map.entrySet();
		for(Map.Entry<String, Group> e:entry){
			gl.add(e.getValue());
		}
		groupdao.insertList(gl);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int contactaction = 0;
		// The forat action makes the picked contact an at-target (contactaction 2), the chat action
		// the one to chat with (1); any other action, including null, sends 0.
		if("com.ralsarex.mobile72.gxchild.contacts.forat".equals(action)){
			contactaction = 2;
		} else if ("com.ralsarex.mobile72.gxchild.contacts.chat".equals(action)) {
			contactaction = FriendActivity.CONTACTACTION_CHAT;
		}
		Intent intent = new Intent(FriendgroupActivity.this, FriendActivity.class);
		Group g = (Group) adapter.getItem(position);
		intent.putExtra("groupid", g.groupId);
		intent.putExtra("groupname", g.groupName);
		intent.putExtra("contactaction", contactaction);
		// Sends the filter string such as "('3')", not the int group type.
		intent.putExtra("grouptype", grouptype);
		// Request code 2 is the one onActivityResult looks for.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		case R.id.titlebtn_refresh:
			dorefresh();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from FriendActivity is forwarded; its data goes back to whoever
		// opened this screen, and this screen closes.
		if(resultCode == RESULT_OK && requestCode==2){
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 刷新
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Friends> {
		@Override
		protected Friends doInBackground(Void... params) {
			Friends flist = null;
			try {
				// Runs off the main thread.
				flist = ChmobileApplication.client.GetFriendGroup(FriendgroupActivity.this,
						ChmobileApplication.mUser.id);
			} catch (ClientException e) {
				// After a ClientException, doError handles it and null is returned, which
				// onPostExecute reports with the no-contacts message.
				FriendgroupActivity.this.doError(e);
			}
			return flist;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(Friends flist) {
			super.onPostExecute(flist);
			if (flist != null) {
				//删除原有的
				getContentResolver().delete(Uri.withAppendedPath(UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI,
						String.valueOf(accountid)),"groupId in ( select groupId from groups WHERE groupType in ('3','4','5') )", null);
				// This delete runs after the user delete because that delete's subquery reads
				// groupIds from these rows; reversed, the subquery would no longer find this
				// account's old groups.
				groupdao.execSql("delete from groups where accountId = '"+String.valueOf(accountid)+
						"' and groupType in ('3','4','5')", null);
				// Class members and friends are stored under separate int types; nothing new is
				// written for type 5, though its old rows were removed above.
				insertDataBase(flist.class_members, Group.GROUPTYPE_CLASSMEM, accountid);
				insertDataBase(flist.friend, Group.GROUPTYPE_FRIEND, accountid);
				// The shown list is re-read from the database for the current radio choice rather
				// than taken from the download.
				List<Group> g = groupdao.querygroup(accountid, grouptype);
				if (g != null && g.size() > 0) {
					adapter.add(g);
				}
			} else {
				AlertUtil.showText(FriendgroupActivity.this, "暂无联系人!");
			}
			// Re-enabled after both success and failure, so the user can switch types afterwards.
			setcheckable(true);
			loadingBar.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 加载分组
	 */
	private class LoadGroup extends AsyncTask<Void, Void, List<Group>> {
		@Override
		protected List<Group> doInBackground(Void... params) {
			// Reads the stored groups for the current type off the main thread; the radio buttons
			// are enabled only when something was found.
			return groupdao.querygroup(accountid, grouptype);
		}
		@Override
		protected void onPostExecute(List<Group> result) {
			if (result != null && result.size() > 0) {
				adapter.add(result);
				setcheckable(true);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unrecognised checkedId leaves grouptype unchanged, but the list is still reloaded.
		switch (checkedId){
		case R.id.btnclass:
			grouptype=GROUPTYPE_CLASS;
			break;
		case R.id.btnfriend:
			grouptype=GROUPTYPE_FRIENG;
			break;
		}
		// Clearing first makes the new type's groups replace the old ones; the query below runs on
		// the main thread.
		adapter.clean();
		List<Group> g = groupdao.querygroup(accountid, grouptype);
		if (g != null && g.size() > 0) {
			adapter.add(g);
		}
	}
	/**
	 * Toggles the group and both buttons together, which gates type switches while a refresh runs.
	 */
	private void setcheckable(boolean bc){
		radiogrouptype.setClickable(bc);
		btnclass.setClickable(bc);
		btnfriend.setClickable(bc);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// BasetaskActivity cancels the refresh on stop; a new one starts even if the cancelled one
		// has not wound down yet.
		if (task != null && task.isCancelled()) {
			task = new RefreshTask().execute();
		}
	}
	@Override
	protected void onDestroy() {
		// Asks CleanUtil to cancel any refresh in flight before teardown.
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}
}
