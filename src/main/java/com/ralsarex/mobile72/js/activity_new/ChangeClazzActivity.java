/*
 * Shows the classes of the user passed in the intent, each as its school name and class name, and
 * marks the currently chosen one with an arrow. A tap stores the position in the static
 * BaseActivity2.classIndex and closes the screen. ClazzAdapter reads user.clazz when it is built,
 * so getIntentParams must set user before initView creates the adapter.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.User;

import java.util.List;

public class ChangeClazzActivity extends BaseActivity2 {

	public static final String INTENT_PARAM_USER = "INTENT_PARAM_USER";

	private User user;

	private Button backButton;
	private ListView listView;

	private ClazzAdapter adapter;

	@Override
	protected void getIntentParams() {
		super.getIntentParams();
		// A missing user shows a toast and finishes the activity.
		user = (User) getIntent().getSerializableExtra(INTENT_PARAM_USER);
		if (user == null) {
			Toast.makeText(context, "用户为空！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_change_class);
	}

	@Override
	protected void initView() {
		super.initView();

		backButton = (Button) findViewById(R.id.backButton);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new ClazzAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void setView() {
		super.setView();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice is kept only in the shared static index; nothing is sent back through
				// setResult.
				classIndex = position;
				finish();
			}
		});
	}

	public class ClazzAdapter extends BaseAdapter {

		/**
		 * Takes the user's class list when the adapter is built; count, items and ids all come
		 * from this one list.
		 */
		private List<Clazz> listData = user.clazz;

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
			// The row id is the class id, not the position.
			return listData.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a new row only when there is no recycled view to reuse.
				convertView = LayoutInflater.from(context).inflate(R.layout.v2_change_class_list_item, null);
			}
			Clazz item = listData.get(position);

			TextView clazzNameTextView = (TextView) convertView.findViewById(R.id.clazzNameTextView);
			String text = item.school.name + " " + item.name;
			clazzNameTextView.setText(text);
			ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.arrowImageView);
			// Compares against the stored index, so the arrow marks the class chosen last time.
			if (BaseActivity2.classIndex == position) {
				arrowImageView.setVisibility(View.VISIBLE);
			} else {
				arrowImageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
