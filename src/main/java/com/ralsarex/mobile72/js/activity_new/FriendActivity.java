/*
 * Lists the contacts of one group for the signed-in account, then returns a tapped contact,
 * toggles contacts in a shared selection, or only displays them, depending on the "contactaction"
 * intent extra. initParmas reads the intent, queries the user content provider with the group id
 * appended to the URI and the account id as a filter, and binds the resulting cursor to
 * FriendAdapter. When grouptype is "('3')", a radio group also filters by user type, and each
 * change requeries and swaps the adapter's cursor. The @ selection lives in
 * ChmobileApplication.chooseAtIds, which onItemClick writes and bindView reads to draw each row's
 * check mark.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.db.UserTable;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.ImageDownloader;

public class FriendActivity extends BasetaskActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {

	private ListView list;

	private TextView title;

	/**
	 * Type filter used only when the radio group is shown; onCheckedChanged maps the teacher
	 * button to 1, student to 2 and parent to 3.
	 */
	int user_type;

	private Button titlebtn_cancel, titlebtn_ok, titlebtn_refresh;

	private FriendAdapter adapter;

	private LayoutInflater mInflater;

	private long groupid;

	private RadioGroup radiogrouptype;
	private LinearLayout loadingBar;
	private RadioButton btnteacher, btnparent, btnstudent;

	/**
	 * Values of the "contactaction" extra; for VIEW or any other unlisted value, tapping a row
	 * does nothing.
	 */
	public static final int CONTACTACTION_VIEW = 0;

	public static final int CONTACTACTION_CHAT = 1;

	public static final int CONTACTACTION_FORAT = 2;

	private long accountid = 0;

	private UserDaoImpl userdao;

	private Cursor usercursor;

	private String names = "";

	private int contactaction = 0;

	@Override
	protected void initParmas() {
		setContentView(R.layout.contactlist);
		// Requires ChmobileApplication.mUser to be set before this activity starts; every query
		// below filters by this id.
		accountid = ChmobileApplication.mUser.id;
		userdao = new UserDaoImpl(this);
		mInflater = LayoutInflater.from(getApplicationContext());
		list = (ListView) findViewById(R.id.list);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
		titlebtn_ok = (Button) findViewById(R.id.titlebtn_ok);
		titlebtn_refresh = (Button) findViewById(R.id.titlebtn_refresh);
		titlebtn_ok.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_refresh.setOnClickListener(this);
		// A missing extra gives 0, which is still appended to the URI as the path segment "0".
		groupid = getIntent().getLongExtra("groupid", 0);
		contactaction = getIntent().getIntExtra("contactaction", 0);
		title.setText(getIntent().getStringExtra("groupname"));
		String grouptype = getIntent().getStringExtra("grouptype");
		// Only this exact string shows the type radio group and adds a type filter, starting at
		// type 1 to match the teacher button.
		if ("('3')".equals(grouptype)) {
			findViewById(R.id.radiogrouptype).setVisibility(View.VISIBLE);
			btnteacher = (RadioButton) findViewById(R.id.btnteacher);
			btnparent = (RadioButton) findViewById(R.id.btnparent);
			btnstudent = (RadioButton) findViewById(R.id.btnstudent);
			radiogrouptype = (RadioGroup) findViewById(R.id.radiogrouptype);
			radiogrouptype.setOnCheckedChangeListener(this);
			user_type = 1;
			usercursor = getContentResolver()
					.query(Uri.withAppendedPath(
							UserContentProvider.GROUPID_FIELD_CONTENT_URI,
							String.valueOf(groupid)),
							UserTable.TABLE_COLUMNS,
							"accountId = ? and type = ?",
							new String[] { String.valueOf(accountid),
									String.valueOf(user_type) }, null);
		} else {
			usercursor = getContentResolver()
					.query(Uri.withAppendedPath(
							UserContentProvider.GROUPID_FIELD_CONTENT_URI,
							String.valueOf(groupid)),
							UserTable.TABLE_COLUMNS,
							"accountId = ? ",
							new String[] { String.valueOf(accountid) }, null);
		}
		// Only the @ mode collects several picks before confirming, so the OK button is hidden in
		// every other mode.
		if (contactaction != CONTACTACTION_FORAT) {
			titlebtn_ok.setVisibility(View.GONE);
		}
		titlebtn_refresh.setVisibility(View.GONE);
		adapter = new FriendAdapter(this, usercursor);
		list.setAdapter(adapter);
		// The query can return null; the adapter then shows an empty list, and the same toast
		// warns that there are no contacts.
		if (usercursor == null || usercursor.getCount() <= 0) {
			AlertUtil.showText(this, "暂无联系人!");
		}
		// Hands the cursor to the activity, which deactivates, requeries and closes it along with
		// the activity lifecycle.
		startManagingCursor(usercursor);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header views are added to the list, so the clicked position is the cursor row to
		// parse.
		usercursor.moveToPosition(position);
		User user = UserTable.parseCursor(usercursor);
		switch (contactaction) {
		case CONTACTACTION_CHAT:
			// The chat caller receives only the user id in the result intent.
			setResult(RESULT_OK, new Intent().putExtra("id", user.id));
			finish();
			break;
		case CONTACTACTION_FORAT:
			// Tapping the same contact twice removes it again; the map keeps each id once, with
			// its name as the value.
			if (ChmobileApplication.chooseAtIds.containsKey(user.id)) {
				ChmobileApplication.chooseAtIds.remove(user.id);
			} else
				ChmobileApplication.chooseAtIds.put(user.id, user.name);
			// Rebinds the visible rows so bindView redraws the check marks from the updated map.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		// The result intent carries no extras; the caller reads the selection from
		// ChmobileApplication.chooseAtIds.
		case R.id.titlebtn_ok:
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id leaves user_type as it was, but the query below still runs again.
		switch (checkedId) {
		case R.id.btnteacher:
			user_type = 1;
			break;
		case R.id.btnparent:
			user_type = 3;
			break;
		case R.id.btnstudent:
			user_type = 2;
			break;
		default:
			break;
		}
		// Same provider query as the type branch of initParmas, with the newly chosen type.
		usercursor = getContentResolver()
				.query(Uri.withAppendedPath(
						UserContentProvider.GROUPID_FIELD_CONTENT_URI,
						String.valueOf(groupid)),
						UserTable.TABLE_COLUMNS,
						"accountId = ? and type = ?",
						new String[] { String.valueOf(accountid),
								String.valueOf(user_type) }, null);

		// changeCursor closes the old cursor, so the activity stops managing it and manages the
		// new one instead.
		stopManagingCursor(adapter.getCursor());
		adapter.changeCursor(usercursor);
		startManagingCursor(usercursor);
		adapter.notifyDataSetChanged();
		if (usercursor == null || usercursor.getCount() <= 0) {
			AlertUtil.showText(this, "暂无联系人!");
		}
	}

	/**
	 * Binds provider rows to childlayout rows through a ChinldHolder stored as each view's tag, so
	 * lookups happen once per view and not on each bind.
	 */
	private class FriendAdapter extends CursorAdapter {

		public FriendAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ChinldHolder childHolder = (ChinldHolder) view.getTag();
			User user = UserTable.parseCursor(cursor);
			// Loads the avatar for this user's profile URL into the row's avatar view.
			ImageDownloader.getinstace(context).download(
					AppUtils.getUserProfileUrl(user.id), childHolder.avatar);
			childHolder.name.setText(User.getName(user));
			// Defaults are reset on every bind, so a recycled row shows the avatar and hides the
			// selector unless the @ mode below overrides them.
			childHolder.selectchild.setVisibility(View.GONE);
			childHolder.avatar.setVisibility(View.VISIBLE);
			switch (contactaction) {
			case CONTACTACTION_FORAT:
				childHolder.selectchild.setVisibility(View.VISIBLE);
				childHolder.avatar.setVisibility(View.GONE);
				if (ChmobileApplication.chooseAtIds.containsKey(user.id)) {
					childHolder.selectchild
							.setBackgroundResource(R.drawable.contact_yes);
					names = User.getName(user);
				} else
					childHolder.selectchild
							.setBackgroundResource(R.drawable.contact_no);
				break;
			default:
				break;
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Runs only when no recycled view is available; bindView then fills the new view
			// through the holder set as its tag here.
			View convertView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.childlayout, null);
			ChinldHolder childHolder = new ChinldHolder();
			childHolder.selectchild = (ImageView) convertView
					.findViewById(R.id.selectchild);
			childHolder.name = (TextView) convertView.findViewById(R.id.name);
			childHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			childHolder.num = (TextView) convertView.findViewById(R.id.num);
			childHolder.btnCall = (ImageView) convertView
					.findViewById(R.id.call);
			childHolder.btnMessage = (ImageView) convertView
					.findViewById(R.id.message);
			convertView.setTag(childHolder);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ChinldHolder childHolder = (ChinldHolder) view.getTag();
			// Tags the avatar with its row position after the base class has created or reused the
			// row and bound it.
			childHolder.avatar.setTag(position);
			return view;
		}

		class ChinldHolder {

			TextView name;

			ImageView avatar;

			ImageView selectchild;

			TextView num;

			ImageView btnCall, btnMessage;

		}
	}
}
