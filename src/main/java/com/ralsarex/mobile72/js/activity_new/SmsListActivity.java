/*
 * Shows one of three message lists, received, sent or favourites, chosen by the intent extra
 * msg_type (1, 2 or 3), and opens a detail screen for a tapped row. initParmas builds the matching
 * DAO, backing list and adapter, and setView attaches that adapter to the pull-to-refresh list.
 * Every load runs as a GetTask: it fetches rows through ChmobileApplication.client in the
 * background, stores them with the local DAO, then fills the adapter on the UI thread. Received
 * and sent lists are filtered by the month held in yearMOnth, while favourites are paged ten at a
 * time through a footer row. Each task registers as an observer of a TaskManager, so onDestroy can
 * cancel any that are still running.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.FavBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.RecvBoxAdapter;
import com.ralsarex.mobile72.js.activity.adapter.SendBoxAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.FavBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.RecvBoxDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.SendBoxDaoImpl;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 收件箱列表界面，已发送列表界面，收藏夹列表界面
 * 
 * 
 */
public class SmsListActivity extends BaseActivity2 implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private RecvBoxDaoImpl recvboxdao;
	private List<RecvBox> listrecv;
	private RecvBoxAdapter recvadapter;
	private SendBoxAdapter sendadapter;
	private SendBoxDaoImpl sendboxdao;
	private List<SendBox> listsend;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Selects the box: 1 received, 2 sent, 3 favourites; it indexes titles as msgType - 1 and is
	 * passed on unchanged to the detail and search screens.
	 */
	private int msgType;
	private Button btnBack;
	private Button btnSelectMonth;
	private TextView tvTitle;

	private FavBoxDaoImpl favboxdao;
	private List<FavBox> listfav;
	private FavBoxAdapter favadapter;
	/**
	 * Page size for favourites; a page shorter than this means the server has nothing further.
	 */
	private final int FAVBOXLIMIT = 10;
	private View footerView;
	
	private BaseAdapter adapter;
	/**
	 * Passed unchanged to every client call as the query type and copied onto each stored row's
	 * query_type.
	 */
	private int smsType;
	private final String[] titles = { "收件箱", "已发送", "收藏夹" };
	private long accountid = 0;
	/**
	 * Index 0 holds the year, index 1 the zero-based month as Calendar reports it, so January is
	 * 0.
	 */
	private int[] yearMOnth = new int[2];
	private boolean isOnListRefreshing;
	private TaskManager taskmanager = new TaskManager();
	/**
	 * Number of favourites returned by the latest fetch; written in doInBackground and read in
	 * onPostExecute.
	 */
	private int curTimeCountFav = 0;
	/**
	 * The most recent GetTask; getListData cancels it before starting another.
	 */
	private AsyncTask<?, ?, ?> task;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_sms_list);
	}

	@Override
	protected void initParmas() {
		smsType = getIntent().getIntExtra("sms_type", 0);
		msgType = getIntent().getIntExtra("msg_type", 0);
		accountid = ChmobileApplication.mUser.id;
		yearMOnth[0] = Calendar.getInstance().get(Calendar.YEAR);
		yearMOnth[1] = Calendar.getInstance().get(Calendar.MONTH);
		switch (msgType) {
		case 1:
			recvboxdao = new RecvBoxDaoImpl(this);
			listrecv = new ArrayList<RecvBox>();
			recvadapter = new RecvBoxAdapter(context, listrecv);
			adapter = recvadapter;
			break;
		case 2:
			sendboxdao = new SendBoxDaoImpl(this);
			listsend = new ArrayList<SendBox>();
			sendadapter = new SendBoxAdapter(context, listsend);
			adapter = sendadapter;
			break;
		case 3:
			favboxdao = new FavBoxDaoImpl(this);
			listfav = new ArrayList<FavBox>();
			// Empties the local favourites table, so it holds only rows fetched while this screen
			// is open.
			favboxdao.execSql("delete from favbox", null);
			favadapter = new FavBoxAdapter(context, listfav);
			adapter = favadapter;
			break;
		}
	}

	@Override
	protected void initView() {
		footerView = LayoutInflater.from(context).inflate(
				R.layout.simplelistview_footer, null);
		tvTitle = (TextView) findViewById(R.id.title);
		btnBack = (Button) findViewById(R.id.back);
		btnSelectMonth = (Button) findViewById(R.id.date_select);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
		listView = pullToRefreshListView.getRefreshableView();
	}

	@Override
	protected void setView() {
		setDateTitle();
		btnBack.setOnClickListener(this);
		btnSelectMonth.setOnClickListener(this);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		//如果是收藏夹列表，则不显示筛选功能
		if (msgType == 3) {
			btnSelectMonth.setVisibility(View.INVISIBLE);
			// The footer is one extra row after the adapter's rows; onItemClick treats a tap on it
			// as a request for the next page.
			listView.addFooterView(footerView);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// The flag makes onPreExecute skip the progress dialog and tells onfinish to close the
			// pull indicator.
			isOnListRefreshing = true;
			getListData(false);
		}
	};

	/**
	 * Title is the box name plus a two-digit month; month index 2 gives "-03", index 10 gives
	 * "-11". The favourites title has no month.
	 */
	private void setDateTitle() {
		if (msgType == 3)
			tvTitle.setText(titles[msgType - 1]);
		else if (yearMOnth[1] < 9) {
			tvTitle.setText(titles[msgType - 1] + "-0" + (yearMOnth[1] + 1));
		} else
			tvTitle.setText(titles[msgType - 1] + "-" + (yearMOnth[1] + 1));
	}

	/**
	 * 第一次加载数据
	 */
	@Override
	protected void getData() {
		// The first load is registered with taskmanager so that cancleAll in onDestroy reaches it.
		task = new GetTask(false).execute();
		taskmanager.addTask((Observer) task);
	}

	/**
	 * 下拉刷新和加载更多
	 * 
	 * @param isMore
	 */
	private void getListData(boolean isMore) {
		// Cancels an unfinished load first, so only one task at a time fills the shared lists.
		if (!CleanUtil.isAsynctaskFinished(task)) {
			task.cancel(true);
		}
		task = new GetTask(isMore).execute();
		taskmanager.addTask((Observer) task);
	}

	/**
	 * 加载列表数据（首次加载、下拉刷新、加载更多）
	 */
	private class GetTask extends AsyncTask<Void, Void, Boolean> implements
			Observer {
		private boolean isMore = true;
		/**
		 * The favourites page from this run, kept so onPostExecute can append it on the UI thread.
		 */
		private List<FavBox> listf;

		public GetTask(boolean isMore) {
			this.isMore = isMore;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Stays 0 for received and sent, so those requests always pass 0 as the last
				// argument.
				long maxmsgid = 0;
				switch (msgType) {
				case 1:
					// The month argument is the year followed by a two-digit month, for example
					// the year then "03" for index 2, or the year then "11" for index 10.
					listrecv = ChmobileApplication.client.getRecvBox(
							context,
							yearMOnth[1] < 9 ? yearMOnth[0] + "0"
									+ (yearMOnth[1] + 1) : "" + yearMOnth[0]
									+ (yearMOnth[1] + 1), smsType, maxmsgid);
					// Rows are inserted in order until the first msg_id already in recvbox, and
					// the loop stops there; the whole fetched list is still returned for display,
					// and an empty list still counts as success.
					if (listrecv != null) {
						for (int i = 0; i < listrecv.size(); i++) {
							if (recvboxdao.isExist(
									"select * from recvbox where msg_id=?",
									new String[] { listrecv.get(i).msg_id
											+ "" }))
								break;
							listrecv.get(i).accountId = accountid;
							listrecv.get(i).query_type = smsType;
							recvboxdao.insert(listrecv.get(i));
						}
						return true;
					}
					break;
				case 2:
					listsend = ChmobileApplication.client.getSendBox(
							context,
							yearMOnth[1] < 9 ? yearMOnth[0] + "0"
									+ (yearMOnth[1] + 1) : "" + yearMOnth[0]
									+ (yearMOnth[1] + 1), smsType, maxmsgid);
					// Same rule as the received box: inserting stops at the first msg_id already
					// in sendbox.
					if (listsend != null) {
						for (int i = 0; i < listsend.size(); i++) {
							if (sendboxdao.isExist(
									"select * from sendbox where msg_id=?",
									new String[] { listsend.get(i).msg_id
											+ "" }))
								break;
							listsend.get(i).accountId = accountid;
							listsend.get(i).query_type = smsType;
							sendboxdao.insert(listsend.get(i));
						}
						return true;
					}
					break;
				case 3:
					// Reset first, so a failed or null fetch leaves the count at 0.
					curTimeCountFav = 0;
					if (isMore) {
						// Paging for favourites uses the lowest id already shown as the cursor
						// passed to getFavBox. With an empty list the cursor stays 0.
						if (favadapter.favList.size() > 0) {
							maxmsgid = favadapter.favList.get(0).id;
							// Cursor example: shown ids 30, 25 and 21 give a cursor of 21.
							for (FavBox b : favadapter.favList)
								maxmsgid = Math.min(maxmsgid, b.id);
						}
					} else {
						// A first load or refresh clears the stored favourites before fetching the
						// first page.
						favboxdao.execSql("delete from favbox", null);
					}
					listf = ChmobileApplication.client.getFavBox(
							context, FAVBOXLIMIT, smsType, maxmsgid);
					if (listf != null) {
						curTimeCountFav = listf.size();
						if (curTimeCountFav > 0) {
							for (FavBox b : listf) {
								b.query_type = smsType;
								b.accountId = accountid;
							}
							favboxdao.insertList(listf);
						}
						return true;
					}
					break;
				}
			} catch (ClientException e) {
				// After doError the method falls through to return false, so onPostExecute shows
				// the failure message.
				doError(e);
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			// Paging and first loads show the progress dialog; a pull refresh relies on the list's
			// own spinner instead.
			if (isMore) {
				mProgressDialog.setMessage("正在加载更多...");
				mProgressDialog.show();
			} else {
				// 如果是是通过刷新时，不出progressbar，直接显示pull to refresh的圈圈
				if (isOnListRefreshing) {

				} else {
					mProgressDialog.setMessage("正在加载...");
					mProgressDialog.show();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs first, dismissing the dialog and unregistering the task, whether or not the
			// load succeeded.
			onfinish();
			if (result) {
				switch (msgType) {
				case 1:
					recvadapter.clear();
					recvadapter.addCommentList(listrecv);
					break;
				case 2:
					sendadapter.clear();
					sendadapter.addCommentList(listsend);
					break;
				case 3:
					// For example, a page of 7 sets the footer to "没有更多了"; a full page of 10
					// leaves the footer text as it was.
					if (curTimeCountFav < FAVBOXLIMIT)
						((TextView) footerView.findViewById(R.id.has_more))
								.setText("没有更多了");
					// listfav is the list that favadapter was built on. It is changed in place
					// rather than replaced, so the adapter sees the new rows; here, on the UI thread
					// with the notify, as a layout pass in between made the ListView throw.
					if (curTimeCountFav > 0) {
						if (!isMore)
							listfav.clear();
						listfav.addAll(listf);
					}
					favadapter.notifyDataSetChanged();
					break;
				}
			} else {
				// Reached both when the client threw and when it returned null.
				AlertUtil.showText(context, "加载失败，检查网络后再试");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so the dialog, observer registration
			// and refresh state are released here instead.
			onfinish();
			super.onCancelled();
		}

		private void onfinish() {
			mProgressDialog.dismiss();
			// Unregisters the finished task so taskmanager no longer notifies it.
			taskmanager.deleteObserver(this);
			if (isOnListRefreshing) {
				pullToRefreshListView.onRefreshComplete();
				isOnListRefreshing = false;
			}
		}

		@Override
		public void update(Observable observable, Object data) {
			// Called through TaskManager.notifyObservers; only a task still running is cancelled,
			// and data is expected to be an Integer.
			if (((Integer) data) == TaskManager.CANCLE_ALL
					&& getStatus() == AsyncTask.Status.RUNNING)
				cancel(true);
		}
	}

	/**
	 * Merges rows sharing a msg_id into the first such row, joining receivers with commas and
	 * removing the later copies in place. For example, ids 5 (A), 7 (B), 5 (C) become 5 ("A,C")
	 * and 7 (B).
	 */
	public void mergeSendList(List<SendBox> listsend) {
		if (listsend != null) {
			for (int i = 0; i < listsend.size(); i++) {
				StringBuffer receivers = new StringBuffer();
				receivers.append(listsend.get(i).receiver);
				long msgId = listsend.get(i).msg_id;
				for (int j = i + 1; j < listsend.size(); j++) {
					if (listsend.get(j).msg_id == msgId) {
						receivers.append("," + listsend.get(j).receiver);
						listsend.remove(j);
						listsend.get(i).receiver = receivers.toString();
						// Removing index j shifts the next row into j, so j steps back to check
						// it.
						j--;
					}
				}
			}
		}
	}

	/*
	 * 点击事件 (non-Javadoc)
	 * 
	 * @see
	 * com.ralsarex.mobile72.js.activity.base.BaseActivity2#onClick(android.view
	 * .View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			Intent searchin = new Intent(context, SmsSearchActivity.class);
			// The box is sent as the zero-based index msgType - 1.
			searchin.putExtra("smsbox_tag", msgType - 1).putExtra(
					"query_type", smsType);
			startActivity(searchin);
			break;
		case R.id.date_select:
			// Opens on the shown year and month with day 1; the chosen day is ignored, and the
			// title and list follow the new month.
			new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int y,
								int monthOfYear, int dayOfMonth) {
							yearMOnth[0] = y;
							yearMOnth[1] = monthOfYear;
							setDateTitle();
							getListData(false);
						}
					}, yearMOnth[0], yearMOnth[1], 1).show();
			break;
		}
	}

	/**
	 * 在视图树中查找DatePicker
	 * 
	 * @return
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search in child order; returns the first DatePicker found, or null for a
		// null group or when none exists.
		if (group != null) {
			int j = group.getChildCount();
			for (int i = 0; i < j; ++i) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * 点击列表项查看详情，点击末尾项加载更多
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, SmsDetailActivity.class);
		intent.putExtra("sms_type", smsType).putExtra("msg_type", msgType);
		// Position is shifted down by one, so with 3 items positions 1 to 3 open items 0 to 2 and
		// position 4 gives i == 3, the load-more case.
		int i = position - 1;
		switch (msgType) {
		case 1:
			if (i == recvadapter.getCount()) {
				// Older rows are read from the local database before the last shown row's
				// timestamp, or before now when the list is empty, and appended; an empty result
				// shows the nomore message.
				String timestamp = "";
				if (i == 0)
					timestamp = DateFormatUtil.format4(new Date());
				else {
					RecvBox recv = (RecvBox) recvadapter.getItem(recvadapter
							.getCount() - 1);
					timestamp = recv.timestamp;
				}
				List<RecvBox> listrecv = recvboxdao.recvlistquerylastmonth(
						smsType, accountid, timestamp);
				if (listrecv == null || listrecv.size() == 0)
					AlertUtil.showText(context, R.string.nomore);
				else
					recvadapter.addCommentList(listrecv);
			} else {
				intent.putExtra("sms_detail",
						(RecvBox) recvadapter.getItem(i));
				startActivity(intent);
			}
			break;
		case 2:
			if (i == sendadapter.getCount()) {
				String timestamp = "";
				if (i == 0) {
					timestamp = DateFormatUtil.format4(new Date());
				} else {
					SendBox send = (SendBox) sendadapter.getItem(sendadapter
							.getCount() - 1);
					timestamp = send.timestamp;
				}
				List<SendBox> listsend = sendboxdao.sendlistquerylastmonth(
						smsType, accountid, timestamp);
				if (listsend == null || listsend.size() == 0)
					AlertUtil.showText(context, R.string.nomore);
				else {
					sendadapter.addCommentList(listsend);
				}
			} else {
				intent.putExtra("sms_detail",
						(SendBox) sendadapter.getItem(i));
				startActivity(intent);
			}
			break;
		case 3:
			if (i == favadapter.getCount()) {
				// Favourites page from the server instead, using the lowest shown id as the
				// cursor.
				this.getListData(true);
			} else {
				intent.putExtra("sms_detail",
						(FavBox) favadapter.getItem(i));
				startActivity(intent);
			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Notifies every registered GetTask; each one still running cancels itself.
		taskmanager.cancleAll();
	}

	/**
	 * Shows the year and one-based month in the title as the selection changes, writing it through
	 * the mDialog field.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			mDialog.setTitle(year + "年" + (month + 1) + "月");
		}
	}

	CustomerDatePickerDialog mDialog;

	/**
	 * Built on java.util.Observable; cancleAll calls setChanged first because notifyObservers does
	 * nothing without it.
	 */
	private class TaskManager extends Observable {
		public static final int CANCLE_ALL = 0;

		public void cancleAll() {
			setChanged();
			notifyObservers(CANCLE_ALL);
		}

		public void addTask(Observer task) {
			addObserver(task);
		}
	}

}
