/*
 * Lists the members of one group by type and loads their avatars in the background. The member
 * list and title come from the launching Intent, and initParmas sorts the members into teacher,
 * student and parent lists by type 1, 2 and 3. The radio group switches which list the adapter
 * shows, starting with teachers. GetHeadPortraits stores each downloaded bitmap on the member
 * object itself, so every sublist holding that object shows it after a refresh. Tapping a row
 * opens ContacksUserInfoActivity with that member's id.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.FriendMem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级通讯录
 */
public class ContacksClassActivity extends BaseActivity2 {
	
	public static final String INTENT_PARAM_GROUPNAME = "GROUPNAME";// 参数：群组名
	public static final String INTENT_PARAM_USERLIST = "USERLIST";// 参数：成员列表
	
	private Button backButton, // 返回按钮
			cancelButton;// 取消按钮
	private TextView titleTextView;// 标题
	
	private ListView classListView;// 成员列表
	private UserAdapter userAdapter;// 成员列表适配器
	private List<FriendMem> userListData,// 全部成员信息
							teacherListData,// 老师
							parentListData,// 家长
							studentListData;// 学生

	private RadioGroup typeRadioGroup;// 类别列表
	private RadioButton teacherRadioButton,// 老师
						parentRadioButton;// 家长
	
	private String title;
	private GetHeadPortraits getHeadPortraits;// 获取头像
	
	// 设置视图
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_contacks_class);
	}
	
	// 获取Intent参数
	@Override
	protected void getIntentParams() {
		System.out.print("!!!!!!!!!!!!!!!!!!!!!!!!11");
		// The caller must put a serializable List<FriendMem> under USERLIST. initParmas and
		// GetHeadPortraits both iterate it, so it must be present.
		userListData = (List<FriendMem>) getIntent().getSerializableExtra(INTENT_PARAM_USERLIST);
		title = getIntent().getStringExtra(INTENT_PARAM_GROUPNAME);
	}
	
	// 初始化参数
	@Override
	protected void initParmas() {
		teacherListData = new ArrayList<FriendMem>();
		parentListData = new ArrayList<FriendMem>();
		studentListData = new ArrayList<FriendMem>();
		// A member with a type outside 1 to 3 goes into no sublist and is never shown, though its
		// avatar is still downloaded.
		for (FriendMem item : userListData) {
			switch (item.type) {
			case 1:
				teacherListData.add(item);
				break;
			case 2:
				studentListData.add(item);
				break;
			case 3:
				parentListData.add(item);
				break;
			}
		}
	}
	
	// 初始化视图
	@Override
	protected void initView() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		
		classListView = (ListView) findViewById(R.id.classListView);
		// The teacher list is shown first, to match the radio group's teacher tab.
		userAdapter = new UserAdapter(teacherListData);
		classListView.setAdapter(userAdapter);
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, ContacksUserInfoActivity.class);
				// id is what UserAdapter.getItemId returns, the member's id, and is sent as a long
				// extra under "ID".
				intent.putExtra("ID", id);
				startActivity(intent);
			}
		});
		
		teacherRadioButton = (RadioButton) findViewById(R.id.teacherRadioButton);
		parentRadioButton = (RadioButton) findViewById(R.id.parentRadioButton);
		typeRadioGroup = (RadioGroup) findViewById(R.id.typeRadioGroup);
		typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Besides swapping the adapter's list, each branch swaps the tab images so the
				// selected tab shows its highlighted image.
				if (checkedId == teacherRadioButton.getId()) {
					userAdapter.setListData(teacherListData);
					((ImageButton)findViewById(R.id.teacher)).setImageResource(R.drawable.yxt_teacher_02);
					((ImageButton)findViewById(R.id.parent)).setImageResource(R.drawable.yxt_parents_01);
				} else if (checkedId == parentRadioButton.getId()) {
					((ImageButton)findViewById(R.id.teacher)).setImageResource(R.drawable.yxt_teacher_01);
					((ImageButton)findViewById(R.id.parent)).setImageResource(R.drawable.yxt_parents_02);
					userAdapter.setListData(parentListData);
				}
				// Always called after a swap, because setListData only replaces the reference and
				// does not refresh the view.
				userAdapter.notifyDataSetChanged();
			}
		});
		
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 获取数据
	@Override
	protected void getData() {
		getHeadPortraits = new GetHeadPortraits();
		getHeadPortraits.execute();
	}
	
	// 停止时取消正在获取头像的任务
	@Override
	protected void onStop() {
		// Only a RUNNING task is cancelled, and cancel(true) interrupts the thread so a blocking
		// download can stop.
		if (getHeadPortraits != null && getHeadPortraits.getStatus() == AsyncTask.Status.RUNNING) {
			getHeadPortraits.cancel(true);
		}
		super.onStop();
	}
	
	// 返回时重新获取被取消的头像
	@Override
	protected void onRestart() {
		super.onRestart();
		// isCancelled is true only after onStop cancelled the task. The new task downloads every
		// avatar again, including the ones already loaded.
		if (getHeadPortraits != null && getHeadPortraits.isCancelled()) {
			getData();
		}
	}
	
	// 获取头像
	public class GetHeadPortraits extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// Members are fetched one by one. A bad URL or an I/O error is printed and skipped,
			// and that member keeps a null bitmap.
			for (FriendMem item : userListData) {
				try {
					URL picUrl = new URL(item.avatar);
					Bitmap headBitmap = BitmapFactory.decodeStream(picUrl.openStream());
					item.headPortraits = headBitmap;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Redraws whichever list is selected. The bitmaps were written onto the shared member
			// objects.
			userAdapter.notifyDataSetChanged();
		}
	}
	
	// 成员列表适配器
	public class UserAdapter extends BaseAdapter {
		private List<FriendMem> listData = new ArrayList<FriendMem>();// 该列表数据

		public UserAdapter(List<FriendMem> data) {
			setListData(data);
		}

		public void setListData(List<FriendMem> data) {
			// The list is kept by reference, so changes to the sublist show after
			// notifyDataSetChanged.
			listData = data;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the member id, which the item-click listener forwards.
			return listData.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are found again on every bind; recycled rows get their image reset below,
				// so no stale avatar stays.
				convertView = LayoutInflater.from(context).inflate(R.layout.v2_contacts_class_list_item2, null);
			}
			final FriendMem item = listData.get(position);

			ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
			TextView nicknameTextView = (TextView) convertView.findViewById(R.id.nicknameTextView),
					typeTextView = (TextView) convertView.findViewById(R.id.typeTextView);
			// The image view shows the member's bitmap, or is cleared when none has loaded yet.
			if (item.headPortraits != null) {
				iconImageView.setImageBitmap(item.headPortraits);
			} else {
				iconImageView.setImageDrawable(null);
			}
			nicknameTextView.setText(item.name);
			if (item.dn2 != null && item.dn2.length() > 7) {
				String phone = item.dn2;
			}
			return convertView;
		}
	}
}
