package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.SpaceInfo;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.telnenix.api.school.android.ClientException;

/**
 * A user's space: the owner's picture and name and the counts of moods, blogs, photos and
 * guestbook messages, each leading to that user's list. Screens that change any of them set
 * hasChanged; the space reloads the next time it comes to the front.
 */
public class UserSpaceActivity extends BaseActivity2 {

	/** Set by the screens that post, delete, comment or praise; cleared when the space reloads. */
	public static boolean hasChanged;

	/**
	 * What the caller passed, maybe only id and nickname; replaced by the server's user once the
	 * load returns.
	 */
	private User user;

	private TextView titleText;
	private ImageView avatar;
	private TextView nicknameText;
	private TextView moodCount;
	private TextView blogCount;
	private TextView photoCount;
	private TextView guestbookCount;

	private GetSpaceInfoTask getSpaceInfoTask;

	/** type is 1 at every caller; the space has only the one kind. */
	public static void start(Context context, User user, int type) {
		// type goes into no extra; the screen never reads it.
		Intent intent = new Intent(context, UserSpaceActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	/** nickname may be null: the space shows the name the server gives. */
	public static void start(Context context, long userId, String nickname, int type) {
		User user = new User();
		user.id = userId;
		user.nickname = nickname;
		start(context, user, type);
	}

	@Override
	protected void getIntentParams() {
		// Must be present: setView and showUser read user.id without a null check.
		user = (User) getIntent().getSerializableExtra("user");
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_user_space);
	}

	@Override
	protected void initView() {
		titleText = (TextView) findViewById(R.id.title_text);
		avatar = (ImageView) findViewById(R.id.avatar);
		nicknameText = (TextView) findViewById(R.id.nickname);
		moodCount = (TextView) findViewById(R.id.ss_num);
		blogCount = (TextView) findViewById(R.id.rz_num);
		photoCount = (TextView) findViewById(R.id.zp_num);
		guestbookCount = (TextView) findViewById(R.id.ly_num);
	}

	@Override
	protected void setView() {
		AppUtils.setOnClickForViews(this, new int[] { R.id.back_button, R.id.ll_ss, R.id.ll_rz,
				R.id.ll_zp, R.id.ll_ly }, this);
		showUser();
		// Keyed by user.id alone, so the picture loads before the server replies.
		ImageDownloader.getinstace(context).download(AppUtils.getUserProfileUrl(user.id), avatar);
	}

	@Override
	protected void getData() {
		// Cleared before the load starts, so a change made while it runs flags it again for the
		// next resume.
		hasChanged = false;
		getSpaceInfoTask = new GetSpaceInfoTask();
		getSpaceInfoTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasChanged) {
			getData();
		}
	}

	/** "我的空间" for the logged-in user's own space, like the list screens' titles. */
	private void showUser() {
		// Needs ChmobileApplication.mUser set, or this throws NullPointerException; the own space
		// is told apart by id.
		if (user.id == ChmobileApplication.mUser.id) {
			titleText.setText("我的空间");
		} else if (TextUtil.isstringnull(user.nickname)) {
			titleText.setText("个人空间");
		} else {
			titleText.setText(user.nickname + "的空间");
		}
		nicknameText.setText(TextUtil.checkstringnull(user.nickname));
	}

	@Override
	public void onClick(View v) {
		// The lists get the user as the server gave it, so they can title themselves by its name.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.ll_ss:
			ShuoShuoListActivity.start(context, user);
			break;
		case R.id.ll_rz:
			BlogListActivity.start(context, user);
			break;
		case R.id.ll_zp:
			AlbumActivityNew.start(context, user);
			break;
		case R.id.ll_ly:
			LeaveMessageListActivity.start(context, user);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(getSpaceInfoTask);
		super.onDestroy();
	}

	private class GetSpaceInfoTask extends AsyncTask<Void, Void, SpaceInfo> {

		@Override
		protected SpaceInfo doInBackground(Void... params) {
			try {
				return getApi().getUserSpaceInfo(context, user.id);
			} catch (ClientException e) {
				doError(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(SpaceInfo info) {
			// null after an error: the counts keep what they showed.
			if (info == null) {
				return;
			}
			// A reply without a user keeps the one passed in, with its name and title.
			if (info.user != null) {
				user = info.user;
				showUser();
			}
			moodCount.setText(String.valueOf(info.count_mood));
			blogCount.setText(String.valueOf(info.count_blog));
			photoCount.setText(String.valueOf(info.count_photo));
			guestbookCount.setText(String.valueOf(info.count_guestbook));
		}
	}
}
