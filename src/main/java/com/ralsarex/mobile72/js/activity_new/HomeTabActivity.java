/*
 * Hosts the main screen: four tab fragments stacked in one container and switched by tab clicks,
 * plus an animated pop-up menu behind the add button that opens the posting, photo, message and
 * growing-up screens. The base-class hooks set it up: initParmas runs the update checks, picks
 * classIndex and builds the animations; initView creates the fragments and Tab holders using fm
 * from initParmas; setView wires the listeners using vAdd from initView. onClick uses curIndex and
 * preIndex to toggle the outgoing and incoming tab. menuflag is shared by onClick, onKeyDown,
 * showMenu and hideMenu to track whether the menu is open. Two background tasks sync the push
 * alias and tags from the server.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.SetAliasRet;
import com.ralsarex.mobile72.js.data.model.SetTagRet;
import com.ralsarex.mobile72.js.fragment.ContactsFragment;
import com.ralsarex.mobile72.js.fragment.GrowingupFragment;
import com.ralsarex.mobile72.js.fragment.HomeFragment;
import com.ralsarex.mobile72.js.fragment.SettingFragment;
import com.ralsarex.mobile72.js.services.IMChatService;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FlipViewThread;
import com.umeng.update.UmengUpdateAgent;
import com.telnenix.api.school.android.ClientException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeTabActivity extends CheckUpdateActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private final int TAB_NUM = 4;
	/**
	 * Click targets of the four tabs; index i here matches fragments[i] and tabs[i], which is how
	 * onClick maps a clicked view to a tab.
	 */
	private int[] onClickResIds={R.id.fl_menu_1,R.id.fl_menu_2,R.id.fl_menu_3,R.id.fl_menu_4};
	private Fragment[] fragments=new Fragment[TAB_NUM];
	private Tab[] tabs= new Tab[TAB_NUM];
	/**
	 * preIndex is the tab being left and curIndex the tab shown; both start at 0, the fragment
	 * initView shows first.
	 */
	private int preIndex=0;
	private int curIndex=0;
	
	private FragmentManager fm;
	private FragmentTransaction ft;
	private GrowingupFragment growingupFragment;

	/**
	 * Posts the reset task for the double-back exit; isExit stays true only for the 3000 ms after
	 * a first back press.
	 */
	Handler tExit = new Handler();
	private boolean isExit;
	/**
	 * Resets the double-back state three seconds after the first back press; it runs on the main
	 * thread, as onKeyDown does.
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			isExit = false;
		}
	};
	
	private View flDarkBg;
	private View menus;
	private Animation fadeOutAnim;
	
	private Animation translatInAnim;
	private Animation translateOutAnim;
	private Animation fadeInAnim;
	private Animation rotateInAnim;
	private Animation rotateOutAnim;
	private View menuWrap;
	private View vAdd;
	private boolean hasChecked;
	/**
	 * Classes of the logged-in user, read in initParmas; null or empty sets classIndex to -1,
	 * otherwise it starts at 0.
	 */
	public List<Clazz> userClazz;
	
	@Override
	protected void initParmas() {
		fm=getSupportFragmentManager();
		if(!hasChecked){
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);//友盟自动更新检查
			checkversion(true);//检查自有服务器是否存在更新
		}
		hasChecked=false;
		userClazz = ChmobileApplication.mUser.clazz;
		if (userClazz==null||userClazz.size()==0) 
			classIndex=-1;//没有班级信息
		else 
			classIndex=0;
		initAnimations();
		// The alias and tag sync run off the main thread and change push registration only when
		// the server reports that an update is needed.
		new SetAliasXxzxTask().execute();
		new SetTagXxzxTask().execute();
	}
	
	private void initAnimations() {
		fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		translateOutAnim = AnimationUtils.loadAnimation(context,R.anim.translate_out);
		translatInAnim = AnimationUtils.loadAnimation(context,R.anim.translate_in);
		fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		// Rotates the add button 45 degrees around its centre over 300 ms; fillAfter keeps it at
		// 45 once the animation ends, and rotateOutAnim turns it back from 45 to 0.
		rotateInAnim=new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateInAnim.setDuration(300);
		rotateInAnim.setFillEnabled(true);
		rotateInAnim.setFillAfter(true);
		rotateOutAnim=new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateOutAnim.setFillEnabled(true);
		rotateOutAnim.setFillAfter(true);
		rotateOutAnim.setDuration(300);
	}
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_home);
	}

	@Override
	protected void initView() {
		fragments[0] = new HomeFragment();
		fragments[1] = new ContactsFragment();
		fragments[2]=new GrowingupFragment();
		fragments[3]=new SettingFragment();
		
		tabs[0]=new Tab(R.id.tb_1,R.id.ctv_1);
		tabs[1]=new Tab(R.id.tb_2,R.id.ctv_2);
		tabs[2]=new Tab(R.id.tb_3,R.id.ctv_3);
		tabs[3]=new Tab(R.id.tb_4,R.id.ctv_4);
		
		// All four fragments are added once to the same container and afterwards only shown or
		// hidden, so each keeps its views and state across tab switches; only the first starts
		// visible.
		ft=fm.beginTransaction();
		ft.add(R.id.ll_frame,fragments[0]);
		ft.add(R.id.ll_frame,fragments[1]);
		ft.add(R.id.ll_frame,fragments[2]);
		ft.add(R.id.ll_frame,fragments[3]);
		
		ft.show(fragments[0]);
		ft.hide(fragments[1]);
		ft.hide(fragments[2]);
		ft.hide(fragments[3]);
		
		ft.commit();
		flDarkBg=findViewById(R.id.fl_dark_bg);
		menus=findViewById(R.id.ll_wrap);
		menuWrap=findViewById(R.id.ll_wrap_0);
		vAdd=findViewById(R.id.add);
		startService(new Intent(this, IMChatService.class));
	}

	/**
	 * For user type 1 the menu's message entry reads 发通知, otherwise 联系老师, matching the send_type
	 * that onClick passes to the message editor.
	 */
	@Override
	protected void setView() {
		for(int i=0;i<onClickResIds.length;i++){
			findViewById(onClickResIds[i]).setOnClickListener(this);
		}
		((TextView) findViewById(R.id.write_sms)).setText(ChmobileApplication.mUser.type==1?"发通知":"联系老师");
		if(ChmobileApplication.mUser.type!=1){
			findViewById(R.id.memu4).setVisibility(View.GONE);
		}
		vAdd.setOnClickListener(this);
		findViewById(R.id.memu1).setOnClickListener(this);
		findViewById(R.id.memu2).setOnClickListener(this);
		findViewById(R.id.memu3).setOnClickListener(this);
		if(ChmobileApplication.mUser.type!=1){
			findViewById(R.id.memu4).setVisibility(View.VISIBLE);
			findViewById(R.id.memu4).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add button toggles the pop-up menu, with menuflag deciding the direction.
		case R.id.add:
			if(!menuflag){
				showMenu();
			}else{
				hideMenu();
			}
			break;
		case R.id.memu1:
			startActivity(new Intent(context, WriteShuoshuoActivity.class));
			break;
		case R.id.memu2:
			startActivity(new Intent(context, SendphotoActivityNew.class));
			break;
		case R.id.memu3:
			// User type 1 opens the message editor with send_type 4, any other type with send_type
			// 1.
			if(ChmobileApplication.mUser.type==1){
				startActivity(new Intent(context, WriteSmsActivity.class).putExtra("send_type", 4));
			}else{
				startActivity(new Intent(context, WriteSmsActivity.class).putExtra("send_type", 1));
			}
			break;
		case R.id.memu4:
			startActivity(new Intent(context, YxtGrowingupNewActivity.class));
			break;
		default:
			// Any other id is treated as a tab: the matching index becomes curIndex and the
			// previous one preIndex. Example: on tab 0, a click on fl_menu_3 gives preIndex 0 and
			// curIndex 2; a click on the current tab makes both equal, so nothing changes.
			for(int i=0;i<TAB_NUM;i++){
				if(v.getId()==onClickResIds[i]){
					preIndex=curIndex;
					curIndex=i;
				}
				
			}
			// Only the two tabs involved are toggled, and a new transaction hides the old fragment
			// and shows the new one.
			if(preIndex!=curIndex){
				tabs[preIndex].switchTab();
				tabs[curIndex].switchTab();
				ft=fm.beginTransaction();
				ft.hide(fragments[preIndex]);
				ft.show(fragments[curIndex]);
				// The growing-up fragment reloads its data every time its tab is entered, not just
				// the first time.
				if(curIndex==2){
					growingupFragment=(GrowingupFragment) fragments[curIndex];
				    growingupFragment.loadDate(HomeTabActivity.this, HomeTabActivity.this);
				}
				ft.commit();
			}
			break;
		}
	}
	/**
	 * True while the pop-up menu is open; only showMenu and hideMenu flip it.
	 */
	private boolean menuflag;
	
	/**
	 * A back press first closes an open menu and consumes the key. Otherwise the first press arms
	 * isExit and shows a toast, and a second press within 3 seconds finishes the activity and
	 * kills the process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if(menuflag){
				hideMenu();
				return bool;
			}else if (!isExit) {
				isExit = true;
				Toast.makeText(this, "点击两次退出", Toast.LENGTH_SHORT).show();
				tExit.postDelayed(task, 3000);
			} else {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		}
		return false;
	}
	/**
	 * Holds a tab's icon and label, looked up with the activity's findViewById when the Tab is
	 * built, so it must be created after the content view is set.
	 */
	private class Tab{
		public ToggleButton tbIco;
		public CheckedTextView ctvName;
		public Tab(int tbId,int ctvId){
			tbIco=(ToggleButton) findViewById(tbId);
			ctvName=(CheckedTextView) findViewById(ctvId);
		}
		/**
		 * Inverts both checked states rather than setting them, so keeping one tab checked relies
		 * on onClick calling it exactly once for the tab left and once for the tab entered.
		 */
		public void switchTab(){
			tbIco.setChecked(!tbIco.isChecked());
			ctvName.setChecked(!ctvName.isChecked());
		}
	}
	@Override
	protected void onDestroy() {
		// 停止检测更新线程
		CleanUtil.cancelTask(checktask);
		super.onDestroy();
	}
	
	
	/**
	 * The listener is attached to the slide-out so ll_wrap_0 becomes GONE only when that animation
	 * ends; hiding it at once would cut the animation off. The dark backdrop stops taking clicks
	 * immediately.
	 */
	private void hideMenu(){
		translateOutAnim.setAnimationListener(animationListener);
		flDarkBg.startAnimation(fadeOutAnim);
		menus.startAnimation(translateOutAnim);
		vAdd.startAnimation(rotateOutAnim);
		flDarkBg.setClickable(false);
		menuflag=!menuflag;
	}
	/**
	 * The backdrop and menu wrapper are made visible before their animations start, because
	 * hideMenu leaves the wrapper GONE.
	 */
	private void showMenu(){
		flDarkBg.setVisibility(View.VISIBLE);
		menuWrap.setVisibility(View.VISIBLE);
		flDarkBg.startAnimation(fadeInAnim);
		menus.startAnimation(translatInAnim);
		flDarkBg.setClickable(true);
		vAdd.startAnimation(rotateInAnim);
		menuflag=!menuflag;
	}
	
	private class FlipMenuThread extends FlipViewThread{
		private int offset = 0;
		private int decreateAlpha = 4;
		private float decreateDegree = 360f / 320;
		private int menuHeight;
		private int menuWidth;
		private int menuWrapHeight;
		private boolean isShowing;
		private int decreaseHeight;
		

		public FlipMenuThread(boolean isShowing) {
			this.isShowing = isShowing;
			menuHeight = menus.getHeight();
			menuWidth=menus.getWidth();
			menuWrapHeight=menuWrap.getHeight();
			// 每帧移动 2dp
			decreaseHeight=AppUtils.getPx(context, 2);
			if(isShowing){
				offset=menuWrapHeight;
			}else{
				offset=0;
			}
		}

		@Override
		public void flipView() {
			menus.post(new Runnable() {
				
				@Override
				public void run() {
					// layout is called on the UI thread through post because offset is updated from
					// the flip thread.
					menus.layout(0, offset, menuWidth, offset + menuHeight);
					menus.invalidate();
				}
			});
		}

		@Override
		public boolean hasFinish() {
			boolean isFinish = true;
			if(isShowing){
				// offset is clamped at its target so that steps which do not divide the distance
				// still end exactly there; for example 100 px with 6 px steps stops at 0 instead of -2.
				if(offset!=0){
					offset-=decreaseHeight;
					if(offset<=0)
						offset=0;
					isFinish=false;
				}
			}else{
				if(offset!=menuWrapHeight){
					offset+=decreaseHeight;
					if(offset>=menuWrapHeight)
						offset=menuWrapHeight;
					isFinish=false;
				}
			}
			return isFinish;
		}

	}
	
	/**
	 * 设置别名
	 * */
	class SetAliasXxzxTask extends AsyncTask<Void, Void, SetAliasRet> {
		@Override
		protected SetAliasRet doInBackground(Void... params) {
			// A ClientException is swallowed and yields null, which onPostExecute treats as
			// nothing to do.
			SetAliasRet ret = null;
			try {
				ret = getApi().setAliasXxzx(HomeTabActivity.this);
			} catch (ClientException e) {
			}
			return ret;
		}

		@Override
		protected void onPostExecute(SetAliasRet result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.need_update_alais) {
					JPushInterface.setAlias(HomeTabActivity.this, result.alais, null);
				}
			}
		}
	}
	/*
	 * 同步标签
	 * */
	class SetTagXxzxTask extends AsyncTask<Void, Void, SetTagRet> {

		@Override
		protected SetTagRet doInBackground(Void... params) {
			SetTagRet ret = null;
			try {
				ret = getApi().setTagXxzx(HomeTabActivity.this);
			} catch (ClientException e) {
			}
			return ret;
		}

		@Override
		protected void onPostExecute(SetTagRet result) {
			super.onPostExecute(result);

			if (result != null && result.need_update_tags) {

				// The comma-separated tag string becomes a set, so repeats collapse: a,b,a gives
				// the two tags a and b.
				String[] tags = result.tags.split(",");
				Set<String> tagSet = new HashSet<String>();
				for (String string : tags) {
					tagSet.add(string);
				}
				JPushInterface.setTags(HomeTabActivity.this, tagSet, null);
			}
		}
	}
	/**
	 * Used only as the end listener of translateOutAnim, attached in hideMenu.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.ll_wrap_0).setVisibility(View.GONE);
		}
	};
}
