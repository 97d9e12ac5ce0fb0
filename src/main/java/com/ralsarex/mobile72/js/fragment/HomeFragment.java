/*
 * Builds the home screen's paged grid of menu tiles and handles taps on them. On each resume
 * AddAppTask rebuilds menuList in a fixed order: the default entries, then stored apps that are
 * still installed, then the add tile. prepareMenus cuts that list into pages of nine, each a
 * GridView backed by a MenuGridAdapter, and the page dots follow the ViewPager. A tap is routed by
 * the tile's type to a plain intent, the add screen, a token-based launch of a stored app, or a
 * launch or download of a separate package.
 */
package com.ralsarex.mobile72.js.fragment;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.HomePagerViewAdapter;
import com.ralsarex.mobile72.js.activity_new.HomeTabActivity;
import com.ralsarex.mobile72.js.activity_new.YyzxActivityNew;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.customview.CustomViewPager;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.AppDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.AppDetail;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DESPlus72;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends BaseFragment {
	
	/**
	 * Shared by every page adapter and the click listener, which both index it as page * 9 +
	 * position, so its order decides which tile sits where.
	 */
	private List<Menu> menuList = new ArrayList<Menu>();
	private AppDaoImpl appDaoImpl;
	/**
	 * Built once in initParam and appended as the last tile on every rebuild.
	 */
	private Menu addMenu;
	/**
	 * Kept so startApp can cancel a launch still in progress before starting another.
	 */
	private AsyncTask<?, ?, ?> getTokenTask;
	private CustomViewPager vpList;
	private String className ;

	/**
	 * Number of pages built by prepareMenus; curTab is the index of the dot currently drawn as
	 * selected.
	 */
	private int tabNum = 0;
	private int curTab = 0;
	/**
	 * One indicator dot per page, so prepareMenus can show dots for at most four pages, which is
	 * 36 tiles.
	 */
	private int[] pageIcoIds = new int[] { R.id.page_1, R.id.page_2, R.id.page_3,
			R.id.page_4 };

	/**
	 * One GridView per page, handed to HomePagerViewAdapter in page order.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * execAPK starts this package at LAUNCHER_BBQN, and DOWNAPK_BBQN is offered when isInstalled
	 * finds no such package.
	 */
	private static final String PACKNAME_BBQN = "com.talkweb.dadwheregoing2";
	private static final String LAUNCHER_BBQN = "com.talkweb.daddygowhere.ui.ActivitySplash";
	private static final String DOWNAPK_BBQN = "http://bcs.duapp.com/wheregoing/apk/xxt/gx_xxt_signed.apk";
	public HomeFragment() {
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_new, container, false);
	}

	protected void initParam() {
		// Must be set before onResume starts AddAppTask, whose background step reads from this
		// DAO.
		appDaoImpl = new AppDaoImpl(context);
		addMenu = new Menu(R.drawable.add, "", "");
		addMenu.type = MenuType.SPEC_1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both lists are cleared before the rebuild so tiles and pages are not duplicated on every
		// resume.
		menuList.clear();
		viewList.clear();
		new AddAppTask().execute();
	}

	/**
	 * Reads the stored app list off the main thread, then on the main thread builds tiles and
	 * pages, so menuList is only changed on the main thread.
	 */
	private class AddAppTask extends AsyncTask<Void, Void, List<AppDetail>> {

		@Override
		protected List<AppDetail> doInBackground(Void... params) {
			return appDaoImpl.find();
		}

		@Override
		protected void onPostExecute(List<AppDetail> result) {
			super.onPostExecute(result);

			addDefaultMenu();
			for (AppDetail appDetail : result) {
				// Stored apps whose package is no longer available get no tile.
				if(AppUtils.isAppAvailable(context, appDetail.packageName)){
					Menu menu = new Menu(appDetail);
					menuList.add(menu);
				}
			}
			// The add tile is appended after every other tile, so it is always the last one.
			menuList.add(addMenu);
			prepareMenus();
		}
	}
	
	/**
	 * 初始化 默认固定应用
	 */
	private void addDefaultMenu(){
		// 家长来信
		Menu menu = new Menu(R.drawable.yxt_jzlx,
				ChmobileApplication.mUser.type == 1 ? "家长来信" : "老师来信",
				"com.ralsarex.mobile72.gxchild.action.SmsList");
		// The query_type extra tells the shared SmsList action which list to show; type 1 users
		// get a different label here and a second entry below with query_type 2.
		Bundle mBundle = new Bundle();
		mBundle.putInt("query_type", 1);
		menu.setBundle(mBundle);
		menuList.add(menu);
		// 办公短信（老师）
		if (ChmobileApplication.mUser.type == 1) {
			menu = new Menu(R.drawable.yxt_bgdx, "办公短信",
					"com.ralsarex.mobile72.gxchild.action.SmsList");
			Bundle mBundle1 = new Bundle();
			mBundle1.putInt("query_type", 2);
			menu.setBundle(mBundle1);
			menuList.add(menu);
		}
		// 班级圈
		if (ChmobileApplication.mUser.clazz != null
				&& ChmobileApplication.mUser.clazz.size() != 0) {
			menu = new Menu(R.drawable.yxt_bjdt, "班级圈",
					"com.ralsarex.mobile72.gxchild.action.BJDT");
			Bundle bjqBundle = new Bundle();
			// Uses the class chosen in HomeTabActivity; the guard only checks that the list is
			// non-empty, so classIndex must be within it.
			bjqBundle.putLong("class_id",
					ChmobileApplication.mUser.clazz.get(HomeTabActivity.classIndex).id);
			menu.setBundle(bjqBundle);
			menuList.add(menu);
		}
		// 电子门禁
		menu = new Menu(R.drawable.yxt_dzmj, "电子门禁",
				"com.ralsarex.mobile72.gxchild.action.DJMJ");
		menuList.add(menu);

		// 每日食谱
		menu = new Menu(R.drawable.yxt_mrsp, "每日食谱",
				"com.ralsarex.mobile72.gxchild.action.MRSP");
		menuList.add(menu);
		// 学校通知
		menu = new Menu(R.drawable.yxt_xxtz, "学校通知",
				"com.ralsarex.mobile72.gxchild.action.XXTZ");
		menuList.add(menu);
		// 爸爸去哪儿
		menu = new Menu(R.drawable.yxt_bbqn, "爸爸去哪儿",
				"com.ralsarex.mobile72.gxchild.action.BBQN", MenuType.SPEC_3);
		// Typed SPEC_3, so a tap goes to execBBQNApk and its action string is never fired.
		menuList.add(menu);
	}
	
	/**
	 * NORMAL tiles fire their action with an optional bundle, SPEC_1 opens the add screen, SPEC_2
	 * launches a stored app with a fetched token, and SPEC_3 launches or downloads the external
	 * package.
	 */
	class MenuType{
		public static final int NORMAL = 0;
		public static final int SPEC_1 = 1;
		public static final int SPEC_2 = 2;
		public static final int SPEC_3 = 3;
	}

	private class Menu {
		public int type = 0;
		public int icoResId;
		public String menuName;
		public String action;
		public AppDetail appDetail;
		public String icoUrl;
		public Bundle bundle;

		public Menu(int icoResId, String menuName, String action) {
			this.icoResId = icoResId;
			this.menuName = menuName;
			this.action = action;
		}

		/**
		 * Sets the type to SPEC_3 whatever is passed; its one caller passes SPEC_3.
		 */
		public Menu(int icoResId, String menuName, String action,int type ) {
			this.icoResId = icoResId;
			this.menuName = menuName;
			this.action = action;
			this.type = MenuType.SPEC_3;
		}

		/**
		 * An icoResId of -1 marks the icon as coming from icoUrl, and action holds the package
		 * name rather than an intent action.
		 */
		public Menu(AppDetail appDetail) {
			this.icoResId = -1;
			this.appDetail = appDetail;
			this.icoUrl = appDetail.icoUrl;
			this.menuName = appDetail.appName;
			this.action = appDetail.packageName;
			this.type = MenuType.SPEC_2;
		}

		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}
	}

	/**
	 * Shows one page: the slice of menuList starting at indexAdd * 9, at most nine tiles.
	 */
	private class MenuGridAdapter extends BaseAdapter {

		private int indexAdd = 0;

		public MenuGridAdapter(int index) {
			indexAdd = index;
		}

		@Override
		public int getCount() {
			// With 20 tiles, page 0 gets 9 since 20 is not below 9, and page 2 gets 20 - 18 = 2
			// since 20 is below 27.
			return menuList.size() < (indexAdd + 1) * 9 ? menuList.size()
					- indexAdd * 9 : 9;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Returns the tile's index in the whole menuList, which the click listener uses; page
			// 2, position 1 gives 19.
			return indexAdd * 9 + position;
		}

		private class ViewHolder {
			public ImageView ivIco;
			public TextView tvMenuName;
		}

		public ViewHolder viewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.yxt_home_menu_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivIco = (ImageView) convertView
						.findViewById(R.id.ico);
				viewHolder.tvMenuName = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Menu menu = menuList.get(indexAdd * 9 + position);
			// -1 icons are fetched by ImageDownloader from the URL; other icons are local
			// drawables.
			if (menu.icoResId == -1) {
				ImageDownloader.getinstace(context).download(menu.icoUrl,
						viewHolder.ivIco);
			} else {
				viewHolder.ivIco.setImageResource(menu.icoResId);
			}
			viewHolder.tvMenuName.setText(menu.menuName);
			return convertView;
		}
	}

	protected void initView() {
		vpList = (CustomViewPager) findViewById(R.id.view_pager);
	}

	/**
	 * 初始化菜单
	 */
	private void prepareMenus() {

		// Ceiling of size / 9: 20 tiles give 2, then 3 after the remainder check.
		tabNum = menuList.size() / 9;
		if (menuList.size() % 9 != 0)
			tabNum++;

		for (int i = 0; i < tabNum; i++) {
			// pageIcoIds[i] must exist, which limits this loop to four pages.
			findViewById(pageIcoIds[i]).setVisibility(View.VISIBLE);
			GridView gridView = (GridView) LayoutInflater.from(context)
					.inflate(R.layout.home_menu_gridview, null);
			MenuGridAdapter adapter = new MenuGridAdapter(i);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(menuItemClickListener);
			viewList.add(gridView);
		}
		// A single page needs no indicator, so its dot is hidden again.
		if (tabNum == 1)
			findViewById(pageIcoIds[0]).setVisibility(View.GONE);

		HomePagerViewAdapter homePagerViewAdapter = new HomePagerViewAdapter(
				viewList);
		vpList.setAdapter(homePagerViewAdapter);
		vpList.setOnPageChangeListener(onPageChangeListener);
		// curTab is reset to 0 to match the page just shown, so the next setTabIco dims the right
		// dot.
		vpList.setCurrentItem(0);
		curTab = 0;
	}

	/**
	 * 设置小点
	 * @param position
	 */
	private void setTabIco(int position) {
		((ImageView) findViewById(pageIcoIds[position]))
				.setImageResource(R.drawable.page_a);
		((ImageView) findViewById(pageIcoIds[curTab]))
				.setImageResource(R.drawable.page_g);
		// Saved after both images are set, so the next page change dims this dot.
		curTab = position;
	}

	/**
	 * 菜单单击事件
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Uses id rather than position because position restarts at 0 on each page.
			Menu menu = menuList.get((int) id);
			if(menu.type == MenuType.SPEC_1 ){
				startActivity(new Intent(context, YyzxActivityNew.class));
			} else if (menu.type == MenuType.SPEC_2 ){
				startApp(menu.appDetail);
			}else if(menu.type == MenuType.SPEC_3){
				execBBQNApk();
			} else {
				// An action that no activity handles throws here, and the catch leaves the tap
				// with no effect.
				try {
					if (menu.bundle != null) {
						startActivity(new Intent(menu.action)
								.putExtras(menu.bundle));
					} else {
						startActivity(new Intent(menu.action));
					}
				} catch (Exception e) {

				}
			}
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Moves the highlighted dot to the page the pager has just settled on.
			setTabIco(position);
		}
	};

	/**
	 * 获取Token，并进入选择的应用
	 * @param tmp
	 */
	private void startApp(AppDetail tmp) {
		// Cancels any earlier launch so only the newest tap's task can open an app.
		CleanUtil.cancelTask(getTokenTask);
		getTokenTask = new GetTokenAndStartTask(tmp).execute();
	}

	/**
	 * Fetches an access token for the stored app in the background, then starts the app's main
	 * activity with the token as an extra; with no token it only shows a failure message.
	 */
	private class GetTokenAndStartTask extends AsyncTask<Void, Void, Token> {

		private AppDetail appDetail;

		public GetTokenAndStartTask(AppDetail appDetail) {
			this.appDetail = appDetail;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertUtil.showText(context, "正在进入应用...");
		}

		@Override
		protected Token doInBackground(Void... params) {
			AccountDaoImpl mAccountDaoImpl = new AccountDaoImpl(context);
			List<Account> accounts = mAccountDaoImpl.find();
			Account curUserAccount = null;
			if (accounts != null) {
				// If several stored accounts match the current user id, the last one in the list
				// is used.
				for (Account account : accounts) {
					if (account != null
							&& account.userid == ChmobileApplication.mUser.id) {
						curUserAccount = account;
					}
				}
			}
			Token token = null;
			try {
				// The token stays null when the user has no stored account or the API throws
				// ClientException, and either case leads to the failure message.
				token = curUserAccount != null ? context.getApi()
						.getOAuth2AccessTokenForOtherApp(context,
								curUserAccount.username,
								curUserAccount.getPasswords(),
								curUserAccount.usertype, appDetail.appKey,
								appDetail.appSecret) : null;
			} catch (ClientException e) {
			}
			return token;
		}

		@Override
		protected void onPostExecute(Token result) {
			super.onPostExecute(result);
			if (result != null) {
			
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra("token", result.getToken());
				try {
					PackageInfo pi = context.getPackageManager().getPackageInfo(
							appDetail.packageName, 0);
					// Looks up the package's MAIN activities and starts the first one found, with
					// the token carried in the intent built above.
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
					resolveIntent.setPackage(pi.packageName);
					List<ResolveInfo> apps = context.getPackageManager()
							.queryIntentActivities(resolveIntent, 0);
					ResolveInfo ri = apps.iterator().next();
					if (ri != null) {
						String packageName = ri.activityInfo.packageName;
						String className = ri.activityInfo.name;
						ComponentName cn = new ComponentName(packageName,
								className);
						intent.setComponent(cn);
						// Starts the other app in a new task of its own.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} catch (PackageManager.NameNotFoundException e) {
					AlertUtil.showText(context, "应用登录失败");
				}
			} else {
				AlertUtil.showText(context, "应用登录失败");
			}
		}
	}
	
	//点击“爸爸去哪儿”
	private void execBBQNApk(){
		// Launches the package if it is installed; otherwise asks whether to download it.
		if(isInstalled(PACKNAME_BBQN)){//应用已安装
			execAPK(PACKNAME_BBQN);
		} else {
			//提示用户是否下载
			downloadAPK(DOWNAPK_BBQN);
		}
	}
	
	/**
	 * 方法描述：判断某一应用是否安装
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean isInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// A missing package throws NameNotFoundException, which leaves packageInfo null and
			// gives false.
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null ? true : false;
	}
	
	/**
	 * Scans every MAIN activity on the device for one in packname; on a match it stores that
	 * activity's class in className and returns true.
	 */
	private boolean isExsitApk(String packname){
		boolean isExsit=false;
		PackageManager pm = context.getPackageManager();
		Intent mainIntent =new Intent(Intent.ACTION_MAIN);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
		for(ResolveInfo resolveInfo:resolveInfos){
			String nameapp=resolveInfo.activityInfo.name;
			String namepack =resolveInfo.activityInfo.packageName;
			Log.d("HomeFragment", namepack);
			if(packname.equals(namepack)){
				isExsit=true;
				className=nameapp;
				break;	
			}
		}
		return isExsit;
	}
	
	
	/**
	 * 下载apk
	 */
	private void downloadAPK(final String url){
		// The download only starts if the user confirms; either button closes the dialog.
		new CustomDialog(context).setCustomTitle("系统提示").setMessage(
				"是否开始下载爸爸去哪儿?").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Opens the URL with whatever handles ACTION_VIEW; returns 0 if that activity started and -1
	 * if it threw.
	 */
	private int download(String downloadurl) {
		int ret = -1;
		try {
			Uri uri = Uri.parse(downloadurl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			ret = 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	//生成Token
	private String getToken(){
		String token = "";
		try {
			DESPlus72 des = new DESPlus72("CHANGEME");
			// The plain text is the user id, a pipe and the current time in milliseconds, then
			// DES-encrypted; any failure is logged, and the result is either the unencrypted text
			// or the empty string, depending on where it failed.
			token = String.valueOf(ChmobileApplication.mUser.id)+"|"+new Date().getTime();
			token = des.encrypt(token);
		}catch(Exception e){
			e.printStackTrace();
		}
		return token;
	}

	//Intent意图传递数据
	private void execAPK(String packname){
		// Targets the named launcher activity directly and passes the user id and a fresh token
		// from getToken as extras.
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.putExtra("xxt_userid", ChmobileApplication.mUser.id);
		mainIntent.putExtra("xxt_token", getToken());
		Log.d("HomeFragment", String.valueOf(ChmobileApplication.mUser.id));
		
		ComponentName comp = new ComponentName(packname,
				LAUNCHER_BBQN);
		mainIntent.setComponent(comp);
		startActivity(mainIntent);
	}
	}
