/*
 * Lets the user pick a local file or directory under external storage, or a remote catalog, and
 * hands the choice back to the caller through setResult. The "start_type" intent extra picks the
 * mode: 0 browses directories and selects files, 1 lists only directories and selects one, and 2
 * browses remote catalogs loaded page by page by GetWpDetailTask. Local browsing keeps a stack of
 * visited directories in pathList, and remote browsing keeps a stack of catalog ids in muluList.
 * The back key pops either stack before letting the activity close. onCreate must run initView,
 * getData and setView in that order, because getData writes to tvTitle and setView binds the lists
 * that getData filled.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.data.model.WpCataLog;
import com.ralsarex.mobile72.js.data.model.WpDirRet;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.telnenix.api.school.android.ClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件系统dir
 * 
 * 
 */
public class SdDirActivity extends BaseActivity {
	/**
	 * 标记启动类型：选择文件、选择相册
	 */
	private int startType = -1;
	/**
	 * 底部选择按钮
	 */
	private Button btnSelect;
	/**
	 * 返回按钮
	 */
	private Button btnBack;
	/**
	 * 标题
	 */
	private TextView tvTitle;
	/**
	 * 文件列表
	 */
	private ListView lvFile;
	/**
	 * 当前页码
	 */
	public int page = 1;
	/**
	 * 目录路径栈
	 */
	private List<File> pathList = new ArrayList<File>();
	/**
	 * 当前目录下的所有sd文件
	 */
	private List<File> files = new ArrayList<File>();
	/**
	 * 选中的文件路径
	 */
	private File seletedFile;
	/**
	 * 选中的位置
	 */
	private int selectPos = -1;
	/**
	 * Holds a FileAdapter over files in modes 0 and 1, or a RemoteFileAdapter over content in mode
	 * 2; every change to those lists is followed by notifyDataSetChanged on it.
	 */
	private BaseAdapter adapter;
	private Context context;
	/**
	 * 请求途中加载对话框
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * 获取的目录内容
	 */
	private List<WpCataLog> content = new ArrayList<WpCataLog>();
	/**
	 * 目录栈
	 */
	private List<String> muluList = new ArrayList<String>();
	/**
	 * 底部"没有更多了..."
	 */
	private View footView;
	/**
	 * 获取二级目录目录的id
	 */
	public String catalogId;
	/**
	 * 最高父目录的id
	 */
	private String baseCatalogId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_wp_dir);
		context = this;
		// Any value outside 0 to 2, including the -1 default for a missing extra, closes the
		// activity before any view is set up.
		startType = getIntent().getIntExtra("start_type", -1);
		// startType不支持时退出
		if (startType > 2 || startType < 0) {
			finish();
			return;
		} else if (startType == 2)
			footView = getLayoutInflater().inflate(R.layout.simplelistview_footer, null);
		initView();
		getData();
		setView();
	}

	/**
	 * 监听事件
	 */
	private void setView() {
		if (startType != 2)
			adapter = new FileAdapter(context, files);
		else {
			lvFile.addFooterView(footView);
			adapter = new RemoteFileAdapter(context, content);
		}
		lvFile.setAdapter(adapter);
		// 选择按钮事件
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectPos of -1 means nothing is highlighted, so the caller receives
				// RESULT_CANCELED.
				if (selectPos != -1) {
					Intent data = new Intent();
					if (startType != 2) {
						// 20971520 bytes is 20 × 1024 × 1024, so 20 MiB; a larger file shows a
						// message and returns without finishing, letting the user pick again.
						if (seletedFile.length() > 20971520L) {
							AlertUtil.showText(context, "文件大小超过20M，请重新选择");
							return;
						}
						data.putExtra("file_path", seletedFile.getPath());
					} else
						// The callers use a cloud pick as the target catalog id.
						data.putExtra("file_path", content.get(selectPos).catalogID);

					setResult(RESULT_OK, data);
				} else
					setResult(RESULT_CANCELED);
				finish();
			}
		});
		// 返回按钮事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// 展开更多
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the root muluList holds only the empty placeholder, so a size of 2 or more
				// means a catalog's children are showing. The top id is requested again with page,
				// which onPostExecute already moved past the last loaded page, so the new rows are
				// appended.
				if (muluList.size() >= 2) {
					catalogId = muluList.get(muluList.size() - 1);
					new GetWpDetailTask(1, false).execute();
				} else
					AlertUtil.showText(context, "没有更多了...");
			}
		});
	}

	/**
	 * 根据传入值获取对应的数据
	 */
	private void getData() {

		if (startType != 2) {
			updateExternalStorageState();
			if (!mExternalStorageAvailable) {
				AlertUtil.showText(context, "未检测到sdcard！");
				// finish only schedules closing, and onCreate still goes on to run setView.
				finish();
			} else if (!mExternalStorageWriteable) {
				// With read-only storage nothing is listed, so files stays empty.
				AlertUtil.showText(context, "sdcard只读！");
			} else {
				// The external storage root becomes the bottom entry of pathList, so the back key
				// closes the activity from there.
				getCurFileOrDir(Environment.getExternalStorageDirectory(), false);
			}
		} else {
			baseCatalogId = getIntent().getStringExtra("base_catalog_id");
			if (baseCatalogId != null) {
				// The root list is one synthetic entry whose id and path are both baseCatalogId.
				// The empty string pushed on muluList makes its size the depth: 1 at the root and
				// 2 inside the base catalog. Without the extra, both lists stay empty.
				content.add(new WpCataLog().setCatalogID(baseCatalogId).setCatalogName("江苏校讯通")
						.setPath(baseCatalogId));
				muluList.add("");
			}
		}
	}

	/**
	 * 获取当前路径下的所有文件
	 * 
	 * @param isBack
	 *            是否是返回时调用
	 */
	private void getCurFileOrDir(File file, boolean isBack) {
		// listFiles gives null for an unreadable path or a non-directory; then the list, the
		// selection and pathList are left as they were.
		if (file.listFiles() != null) {
			selectPos = -1;
			files.clear();
			for (File f : file.listFiles()) {
				// Mode 1 skips plain files, so only directories can be listed and selected.
				if (startType == 1 && f.isFile())
					continue;
				files.add(f);
			}
			Collections.sort(files, compar);
			// A back navigation reloads a directory that is already on top of pathList, so it is
			// not pushed again.
			if (!isBack)
				pathList.add(file);
			tvTitle.setText(file.getName());
		} else
			AlertUtil.showText(context, "无权限进入");
	}

	/**
	 * 从布局文件中获取控件
	 */
	private void initView() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated here for every mode, so footView is non-null when setView attaches its click
		// listener, even though only mode 2 adds it to the list.
		footView = getLayoutInflater().inflate(R.layout.simplelistview_footer, null);
		tvTitle = (TextView) findViewById(R.id.titlebar_label);
		btnBack = (Button) findViewById(R.id.back_button);
		lvFile = (ListView) findViewById(R.id.list);
		btnSelect = (Button) findViewById(R.id.select);
	}

	/**
	 * sd卡状态变化
	 */
	void updateExternalStorageState() {
		// MEDIA_MOUNTED sets both flags, MEDIA_MOUNTED_READ_ONLY sets only the available flag, and
		// any other state clears both.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// With more than one directory on the stack, the current one is popped and its parent
			// is reloaded. At the root the key falls through to the default handling.
			if (startType != 2 && pathList.size() > 1) {
				pathList.remove(pathList.size() - 1);
				getCurFileOrDir(pathList.get(pathList.size() - 1), true);
				adapter.notifyDataSetChanged();
				return true;
			} else if (startType == 2) {
				// Resetting page makes whichever load follows replace content with page 1.
				page = 1;
				// Depth 2 means the base catalog's children are showing, so the single root entry
				// is rebuilt locally without a request.
				if (muluList.size() == 2) {
					content.clear();
					selectPos = -1;
					content.add(new WpCataLog().setCatalogID(baseCatalogId).setCatalogName("江苏校讯通")
							.setPath(baseCatalogId));
					muluList.clear();
					muluList.add("");
					adapter.notifyDataSetChanged();
					return true;
				} else if (muluList.size() > 2) {
					// The parent is the second-to-last id. The current id is popped in
					// onPostExecute only if the parent loads with rows; otherwise the stack keeps
					// it. At depth 1 the key finishes the activity.
					catalogId = muluList.get(muluList.size() - 2);
					new GetWpDetailTask(1, true).execute();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在sdcard路径下的adapter
	 */
	private class FileAdapter extends BaseAdapter {
		private Context context;
		private List<File> files;

		public FileAdapter(Context context, List<File> files) {
			this.context = context;
			this.files = files;
		}

		@Override
		public int getCount() {
			return files != null ? files.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.wp_dir_list_item, null);
			final File file = files.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In mode 0 a file row toggles the selection and a directory row opens it. In
					// mode 1 every row is a directory and only toggles the selection.
					if (startType == 0) {
						if (file.isFile()) {
							if (selectPos == position) {
								selectPos = -1;
								notifyDataSetChanged();
							} else {
								seletedFile = file;
								selectPos = position;
								notifyDataSetChanged();
							}
						} else {
							getCurFileOrDir(file, false);
							notifyDataSetChanged();
						}
					} else if (startType == 1) {
						if (selectPos == position) {
							selectPos = -1;
							notifyDataSetChanged();
						} else {
							seletedFile = file;
							selectPos = position;
							notifyDataSetChanged();
						}
					}
				}
			});
			// The highlight comes from comparing with selectPos, so each rebind after
			// notifyDataSetChanged moves it to the newly chosen row.
			if (position == selectPos)
				convertView.setBackgroundColor(0xff1f1fff);
			else
				convertView.setBackgroundColor(Color.WHITE);
			((TextView) convertView.findViewById(R.id.name)).setText(file.getName());
			convertView.findViewById(R.id.name).setSelected(true);
			if (file.isFile()) {
				((ImageView) convertView.findViewById(R.id.file_ico)).setImageResource(FileUtil
						.getResIdFromFileName(file.getName()));
				((TextView) convertView.findViewById(R.id.size)).setText(FileUtil
						.formatSize(file.length()));
				convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
			} else {
				((ImageView) convertView.findViewById(R.id.file_ico))
						.setImageResource(R.drawable.folder_ico);
				((TextView) convertView.findViewById(R.id.size)).setText("");
				convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
				// The arrow opens the directory in either mode; in mode 1 it is the only way to
				// descend, since a row tap selects.
				convertView.findViewById(R.id.arrow).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getCurFileOrDir(file, false);
								notifyDataSetChanged();
							}
						});
			}
			return convertView;
		}
	}

	/**
	 * 在服务器路径下的adapter
	 */
	private class RemoteFileAdapter extends BaseAdapter {
		private Context context;
		private List<WpCataLog> content;

		public RemoteFileAdapter(Context context, List<WpCataLog> content) {
			this.context = context;
			this.content = content;
		}

		@Override
		public int getCount() {
			return content.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.wp_dir_list_item, null);
			final WpCataLog tmp = content.get(position);
			((ImageView) convertView.findViewById(R.id.file_ico))
					.setImageResource(R.drawable.folder_ico);
			((TextView) convertView.findViewById(R.id.name)).setText(tmp.catalogName);
			convertView.findViewById(R.id.name).setSelected(true);
			if (position == selectPos)
				convertView.setBackgroundColor(0xff1f1fff);
			else
				convertView.setBackgroundColor(Color.WHITE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any row tap shows the footer, hiding none.
					footView.setVisibility(View.VISIBLE);
					if (selectPos == position) {
						// Tapping the highlighted row again clears both the selection and
						// catalogId.
						catalogId = null;
						selectPos = -1;
						notifyDataSetChanged();
					} else {
						catalogId = tmp.catalogID;
						selectPos = position;
						notifyDataSetChanged();
					}
				}
			});
			convertView.findViewById(R.id.arrow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening a catalog starts at page 1, so onPostExecute replaces content and
					// pushes catalogId onto muluList.
					page = 1;
					catalogId = tmp.catalogID;
					new GetWpDetailTask(1, false).execute();
				}
			});
			return convertView;
		}
	}

	/**
	 * 获取目录的task
	 */
	private class GetWpDetailTask extends AsyncTask<Void, Void, WpDirRet> {
		/**
		 * Type 0 requests getMyWp, and type 1 requests one page of catalogId's children.
		 */
		private int type = -1;
		private boolean isBack;

		/**
		 * 0为前两级目录、1为二级目录下的子目录
		 */
		public GetWpDetailTask(int type, boolean isBack) {
			this.type = type;
			this.isBack = isBack;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected WpDirRet doInBackground(Void... params) {
			WpDirRet result = null;
			try {
				switch (type) {
				case 0:
					result = getApi().getMyWp(context);
					break;
				case 1:
					result = getApi().getFolderDetail(context, catalogId, null, page);
					break;
				}
			} catch (ClientException e) {
			}
			// A ClientException leaves result null, which onPostExecute reports as a load failure.
			return result;
		}

		@Override
		protected void onPostExecute(WpDirRet result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			// Success needs code 200 and a non-empty catalog list. Any other result leaves
			// content, page and muluList unchanged.
			if (result != null && (result.resultCode == 200)) {
				if (result.result != null && result.result.catalogList != null
						&& result.result.catalogList.catalogList != null
						&& result.result.catalogList.catalogList.size() > 0) {
					// page is the page just loaded. Page 1 replaces the list and later pages
					// append, and page then points at the next page to request.
					if (page == 1)
						content.clear();
					selectPos = -1;
					page++;
					content.addAll(result.result.catalogList.catalogList);
					switch (type) {
					case 0:
						muluList.clear();
						muluList.add(result.catalogId);
						break;
					case 1:
						if (isBack) {
							muluList.remove(muluList.size() - 1);
						} else if (page == 2) {
							muluList.add(catalogId);
						}
						break;
					default:
						break;
					}
					adapter.notifyDataSetChanged();
				} else {
					// page still 1 means the catalog has no children; otherwise an extra page came
					// back empty.
					if (page == 1)
						AlertUtil.showText(context, "该文件内没有子文件夹...");
					else
						AlertUtil.showText(context, "没有更多了...");
				}
			} else {
				AlertUtil.showText(context, "加载失败，请检查网络");
				// Only a failed type 0 load closes the activity; a failed type 1 load keeps the
				// current list.
				if (type == 0)
					finish();
			}
		}
	}

	/**
	 * 自定义的文件比较器
	 */
	private Comparator<File> compar = new Comparator<File>() {
		@Override
		public int compare(File file1, File file2) {
			// Files sort before directories, and two entries of the same kind fall back to
			// File.compareTo on their paths. For example, file a.txt against directory Music gives
			// -1, directory Music against file a.txt gives 1, and two files compare by path.
			if (file1.isFile() || !file2.isFile())
				return (file1.isFile() && !file2.isFile()) ? -1 : file1.compareTo(file2);
			else
				return 1;
		}
	};

	/**
	 * 检测sdcard状态 sdcard是否可用 sdcard是否可读不可写
	 */
	private boolean mExternalStorageAvailable = false;

	/**
	 * Both flags are written by updateExternalStorageState and read once by getData to decide
	 * whether to list storage.
	 */
	private boolean mExternalStorageWriteable = false;

}
