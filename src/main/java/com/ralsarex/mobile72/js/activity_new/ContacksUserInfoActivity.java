/*
 * Shows one user's profile, loaded in the background by id, and lets the viewer chat with them,
 * add or delete them as a friend, dial or text them, or open their space, growing-up and detail
 * pages. getIntentParams sets userId. GetUserInfoTask stores the loaded V2User in the shared user
 * field and, in onPostExecute, fills the views and wires the handlers that need it. The chat and
 * add-friend controls wired in initView use only userId, so they work before the load finishes.
 * The three menu dialogs report choices back through onClickActionSheet, which starts intents or
 * AddFriendTask, or asks for confirmation before DeleteFirendTask.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Clazz;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.data.model.V2Clazz;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.ralsarex.mobile72.js.fragment.ContactsFragment;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.ContacksAddFriendDialog;
import com.ralsarex.mobile72.js.widget.ContacksUserInfoMenuDialog;
import com.ralsarex.mobile72.js.widget.ContacksUserInfoPhoneMenuDialog;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

import java.util.Map;

public class ContacksUserInfoActivity extends BaseActivity2 implements ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener{
	/**
	 * Extra key read by getIntentParams when the launch did not come from the chat view.
	 */
	public static final String INTENT_PARAM_ID="ID";
	private TextView nameTextView;
	private TextView schoolTextView;
	private TextView tjhyTextView;
	private TextView zxltTextView;
	private ImageView tjhyImageView;
	private TextView sexTextView;
	private TextView birthdayTextView;
	private TextView typeTextView;
	private ImageView zxltImageView;
	private ImageView telIconImageView;
	private RelativeLayout telLayout;
	private RelativeLayout areaLayout;
	private RelativeLayout spaceLayout;
	private Button menuButton;
	private Button backButton;
	private TextView telTextView;
	private TextView nicknameTextView;
	private ImageView iconImageView;
	private long userId;
	private V2User user;
	private GetUserInfoTask getUserInfoTask;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_contacks_userinfo);
	}
	@Override
	protected void getIntentParams() {
		// There are two launch paths: showUserInfo sets fromchatview and buddy_id, while other
		// callers put INTENT_PARAM_ID.
		boolean fromChatView = getIntent().getBooleanExtra("fromchatview", false);
		if(fromChatView){
			userId = getIntent().getLongExtra("buddy_id", 0);
		}else{
			// The fallback is the field's current value, which is 0 on a fresh instance.
			userId=getIntent().getLongExtra(INTENT_PARAM_ID, userId);
		}

	}
	@Override
	protected void initView() {
		tjhyTextView=(TextView) findViewById(R.id.tjhyTextView);
		tjhyImageView=(ImageView) findViewById(R.id.tjhyImageView);
		nicknameTextView=(TextView) findViewById(R.id.nicknameTextView);
		typeTextView=(TextView) findViewById(R.id.typeTextView);
		schoolTextView=(TextView) findViewById(R.id.schoolTextView);
		nameTextView=(TextView) findViewById(R.id.nameTextView);
		telTextView=(TextView) findViewById(R.id.telTextView);
		sexTextView=(TextView) findViewById(R.id.sexTextView);
		birthdayTextView=(TextView) findViewById(R.id.birthdayTextView);
		zxltTextView=(TextView) findViewById(R.id.zxltTextView);
		zxltImageView=(ImageView) findViewById(R.id.zxltImageView);
		telLayout=(RelativeLayout) findViewById(R.id.telLayout);
		telIconImageView=(ImageView) findViewById(R.id.telIconImageView);
		iconImageView=(ImageView) findViewById(R.id.iconImageView);
		areaLayout=(RelativeLayout) findViewById(R.id.areaLayout);
		spaceLayout=(RelativeLayout) findViewById(R.id.space);
		menuButton=(Button) findViewById(R.id.menuButton);
		backButton=(Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The add-friend dialog gets userId, and its send choice comes back to onClickActionSheet
		// as SEND with a map of FRIEND_ID and MESSAGE.
		tjhyImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContacksAddFriendDialog dialog=new ContacksAddFriendDialog(userId);
				dialog.showSheet(ContacksUserInfoActivity.this, ContacksUserInfoActivity.this, ContacksUserInfoActivity.this);
			}
		});
		zxltTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatOnetoOneActivity.start(ContacksUserInfoActivity.this, userId, 0);
			}
		});
		zxltImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatOnetoOneActivity.start(ContacksUserInfoActivity.this, userId, 0);
			}
		});
	}

	@Override
	protected void getData() {
		getUserInfoTask=new GetUserInfoTask();
		getUserInfoTask.execute();
	}
    @Override
	protected void onStop() {
		// Cancelling here means that leaving the screen mid-load abandons it. onRestart runs
		// getData again when the screen returns.
		if(getUserInfoTask!=null&&getUserInfoTask.getStatus()==AsyncTask.Status.RUNNING){
			getUserInfoTask.cancel(true);
		}
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a load that onStop cancelled is restarted, so a load that already finished is not
		// fetched again.
		if(getUserInfoTask!=null&&getUserInfoTask.isCancelled()){
			getData();
		}
	}
	/**
	 * Matches the viewed user's classes against the signed-in user's class at classIndex by class
	 * id. It returns null if the profile is not loaded, the user has no class list, or no class id
	 * matches.
	 */
	private V2Clazz findCurrentClazz(){
		if(user==null||user.clazzes==null) return null;
		Clazz mClazz=ChmobileApplication.mUser.clazz.get(classIndex);
		for (V2Clazz item : user.clazzes) {
			if (item.class_id == mClazz.id) return item;
		}
		return null;
	}

    public class GetUserInfoTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On ClientException, user keeps its previous value, which is null on a first
				// load, so onPostExecute leaves every view and handler unset.
				user=getApi().getUserAllInfo(context, userId);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (user != null) {
				Log.i("TAG","dd:"+AppUtils.getUserProfileUrl(user.id));
				ImageDownloader.detelefile(AppUtils.getUserProfileUrl(user.id));
				ImageDownloader.getinstace(context)
				             .download(AppUtils.getUserProfileUrl(user.id), iconImageView);
				nicknameTextView.setText(user.nickname);
				nameTextView.setText(user.nickname);
				// The school line is written only when one of the user's classes has the same id
				// as the signed-in user's selected class; otherwise it keeps the layout's text.
				if(user.clazzes!=null&&user.clazzes.size()!=0){
					Clazz mClazz=ChmobileApplication.mUser.clazz.get(classIndex);
					V2Clazz clazz = null;
					for (V2Clazz item : user.clazzes) {
						if (item.class_id == mClazz.id) {
							clazz = item;
							break;
						}
					}
					if(clazz!=null){
						schoolTextView.setText(clazz.school.school_name+" "+clazz.class_name);
					}
				}
				sexTextView.setText(user.sex);
				String telString=user.GetTelephone(ChmobileApplication.mUser.clazz);
				telTextView.setText(telString);
				// The phone menu is wired only when IsDisplayTel allows it and dn is non-null,
				// which keeps dn non-null for the TEL and SMS cases. Otherwise the icon is hidden,
				// the number is recoloured and tapping the row does nothing.
				if(user.IsDisplayTel(ChmobileApplication.mUser.clazz) && user.dn != null){
					telLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ContacksUserInfoPhoneMenuDialog dialog=new ContacksUserInfoPhoneMenuDialog();
							dialog.showSheet(context, ContacksUserInfoActivity.this, ContacksUserInfoActivity.this);
						}
					});
					telIconImageView.setVisibility(View.VISIBLE);
				}else {
					telIconImageView.setVisibility(View.GONE);
					telTextView.setTextColor(getResources().getColor(R.color.v2_jy_content));
				}
				// The last two characters are split off as the day. For example, year 2005 and
				// monthday rendering as 0312 give "2005-0312", length 9, bir1 "2005-03" and bir2
				// "12", so the result is "2005-03-12".
				String birthday=String.valueOf(user.year)+'-'+user.monthday;
				int length=birthday.length();
				String bir1=birthday.substring(0,length-2);
				String bir2=birthday.substring(length-2);
				birthday=bir1+'-'+bir2;
				// If either year or monthday is null, String.valueOf renders "null", so the
				// birthday field is left unchanged.
				if(!(String.valueOf(user.year)+'-'+user.monthday).contains("null"))
				  birthdayTextView.setText(birthday);
				typeTextView.setText(user.GetTypeString());
				// Only these three types get a coloured border; any other type keeps the default
				// background.
				switch (user.type) {
				case V2User.TYPE_TEACHER:
					typeTextView.setBackgroundResource(R.drawable.v2_teacher_boder);
					break;
				case V2User.TYPE_STUDENT:
					typeTextView.setBackgroundResource(R.drawable.v2_student_boder);
					break;
				case V2User.TYPE_PARENTS:
					typeTextView.setBackgroundResource(R.drawable.v2_parent_boder);
					break;
				default:
					break;
				}
				// is_friend is read when the button is tapped, so the menu reflects the loaded
				// profile.
				menuButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ContacksUserInfoMenuDialog menu=new ContacksUserInfoMenuDialog(user.is_friend);
						menu.showSheet(ContacksUserInfoActivity.this, ContacksUserInfoActivity.this, ContacksUserInfoActivity.this);
					}
				});
				// When messaging is allowed, only the add-friend controls are hidden and the chat
				// controls keep their layout visibility; otherwise the chat controls are swapped
				// out for the add-friend ones.
				if(user.CanSendMessage(ChmobileApplication.mUser.clazz)){
					tjhyImageView.setVisibility(View.GONE);
					tjhyTextView.setVisibility(View.GONE);
				}else{
					zxltImageView.setVisibility(View.GONE);   
					zxltTextView.setVisibility(View.GONE);
					tjhyImageView.setVisibility(View.VISIBLE);
					tjhyTextView.setVisibility(View.VISIBLE);
				}
				spaceLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserSpaceActivity.start(context, user.id, user.nickname,1);
					}
				});
				areaLayout.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, GrowingUpActivity.class);
						intent.putExtra(GrowingUpActivity.INTENT_PARAM_ID, user.id);
						// This uses the same class that is matched for the school line above.
						V2Clazz clazz=findCurrentClazz();
						if(clazz!=null){
							intent.putExtra(GrowingUpActivity.INTENT_PARAM_CLASS_ID, clazz.class_id);
							intent.putExtra(GrowingUpActivity.INTENT_PARAM_CLASS_NAME, clazz.class_name);
						}
						intent.putExtra(GrowingUpActivity.INTENT_PARAM_USER_TYPE, user.type);
						intent.putExtra(GrowingUpActivity.INTENT_PARAM_NICKNAME, user.nickname);
						startActivity(intent);
					}
				});
			}
		}
	}
	@Override
	public void onClickActionSheet(int which, Object data) {
		switch (which) {
		case ContacksUserInfoMenuDialog.MORE:
			Intent intent=new Intent(context,ContacksUserInfoDetailActivity.class);
			// Passed under the key that ContacksUserInfoDetailActivity reads as INTENT_PARAM_USER.
			intent.putExtra("USER",user);
			startActivity(intent);
			break;
		case ContacksUserInfoMenuDialog.DELETE_FRIEND:
			showDeleteFriendDialog();
			break;
		//打电话
		case ContacksUserInfoPhoneMenuDialog.TEL:
			String phone=user.dn;
		    // Numbers of five characters or fewer are treated as empty, so "12345" shows the toast
		    // instead of opening the dialer.
		    if (phone.length() > 5) {
		    	Intent mIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phone));
		    	startActivity(mIntent);
			}
		    else {
				Toast.makeText(context, "号码为空。", Toast.LENGTH_SHORT).show();
			}
			break;
		case ContacksUserInfoPhoneMenuDialog.SMS:
			String phone3=user.dn;
			if(phone3.length() > 5) {
				Intent intent3 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phone3));  
			 	startActivity(intent3);
			}
			else
			  Toast.makeText(context, "号码为空。", Toast.LENGTH_SHORT).show();
			break;

			//添加好友
		case ContacksAddFriendDialog.SEND:
			// FRIEND_ID arrives as a string and is parsed to a long inside AddFriendTask.
			Map<String,String> map=(Map<String, String>) data;
			String friend_id=map.get("FRIEND_ID");
			String message=map.get("MESSAGE");
			addFriendTask=new AddFriendTask();
			addFriendTask.execute(friend_id,message);
			break;
		default:
			break;
		}
	}
	protected void showDeleteFriendDialog(){
		new CustomDialog(context).setCustomTitle("系统提示")
		                      .setMessage("确定要删除好友？")
		                      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                	 
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The request starts before the dialog closes; both happen
										// on the same tap.
										new DeleteFirendTask().execute();
										dialog.dismiss();
									}
								})
								.setNegativeButton("取消",new DialogInterface.OnClickListener() {

							      @Override
							      public void onClick(DialogInterface dialog, int which) {
									    dialog.dismiss();
								      }
							     })
								.show();
	}
	protected class DeleteFirendTask extends AsyncTask<Void, Void, Result2>{
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result2 doInBackground(Void... params) {
			// Without a loaded profile that is already a friend, no request is made, and the null
			// result shows the failure toast.
			if(user != null && user.is_friend){
				try {
					return getApi().deleteFriendV2(context, user.id);
				} catch (ClientException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if(result != null){
				// Whatever the code, any non-null result shows desc, flags the contacts list as
				// changed and finishes the activity, so the restored controls are seen only until
				// the screen closes.
				if(result.code==0){
					zxltImageView.setVisibility(View.GONE);
					zxltTextView.setVisibility(View.GONE);
					tjhyImageView.setVisibility(View.VISIBLE);
					tjhyTextView.setVisibility(View.VISIBLE);
					menuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ContacksUserInfoMenuDialog menu=new ContacksUserInfoMenuDialog(false);
							menu.showSheet(ContacksUserInfoActivity.this, ContacksUserInfoActivity.this, ContacksUserInfoActivity.this);
						}
					});
				}
				Toast.makeText(context, result.desc, Toast.LENGTH_LONG).show();
				ContactsFragment.hasChanged = true;
				finish();
			}else{
				Toast.makeText(context, "删除失败！", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	/**
	 * With fromwhere true, getIntentParams uses buddy_id; with false it reads the ID extra, which
	 * this method does not put.
	 */
	public static void showUserInfo(Context from,long buddyId,boolean fromwhere){
		Intent intent = new Intent(from, ContacksUserInfoActivity.class);
		intent.putExtra("buddy_id",buddyId);
		intent.putExtra("fromchatview",fromwhere);
		from.startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		// Cancels the profile load if it is still pending when the activity is destroyed.
		CleanUtil.cancelTask(getUserInfoTask);
		super.onDestroy();
	}
	private AddFriendTask addFriendTask;
	public class AddFriendTask extends AsyncTask<String, Void, Result>{
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result=null;
			try{
				// params hold the friend id and the message, in the order the SEND case passes
				// them.
				long friend_id=Long.parseLong(params[0]);
				String message=params[1];
				result=ChmobileApplication.client.addfriend(ContacksUserInfoActivity.this,friend_id,message);
			}catch (ClientException e) {
				// On failure, result stays null, so onPostExecute only dismisses the progress
				// dialog.
				doError(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			if(result!=null)
			AlertUtil.showText(ContacksUserInfoActivity.this, result.desc);
		}
		
	}
}
