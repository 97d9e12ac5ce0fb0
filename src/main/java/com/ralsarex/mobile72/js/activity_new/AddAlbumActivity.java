/*
 * Form for creating a photo album: a required name, a description, one of eight types chosen in a
 * dialog, one of four visibility modes and three on/off flags. The chosen mode and the flags are
 * kept only as the visibility of marker views, which AddNewAlbumTask reads at submit and sends to
 * createAlbumsV2. Choosing the question mode first opens SetAlbumQuestionActivity and takes effect
 * only when it returns a question and an answer. On success both list screens' hasChanged flags
 * are set and the form closes.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.CustomDialogBase;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

public class AddAlbumActivity extends BaseActivity2 {

	/**
	 * Request code that marks the return from SetAlbumQuestionActivity in onActivityResult.
	 */
	private static final int REQUEST_SET_QUESTION = 2;
	private String albumName;//相册名称
	private String albumDesc;//相册描述

	private EditText etAlbumName;
	private EditText etAlumDesc;
	private TextView tvAlbumType;

	private Dialog selectTypeDialog;
	private RadioGroup rgSelectAlbumType;

	private View vAllPeopleSee;
	private View vMeSee;
	private View vAnswerSee;
	private View vFriendSee;

	/**
	 * Parallel to albumTypeRadioIds: radio i selects type index i, and that index names the type
	 * shown and sent.
	 */
	private final String[] albumTypeNames = {"最爱","人物","风景","动物","游记","卡通","生活","其他"};
	private final int[] albumTypeRadioIds = {R.id.radio1,R.id.radio2,R.id.radio3,R.id.radio4,R.id.radio5
			,R.id.radio6,R.id.radio7,R.id.radio8};


	private View contentView;
	private AsyncTask<?, ?, ?> task;

	/**
	 * Index into both seeTypes and seeViews (0 all, 1 answer, 2 friend, 3 me), so both must keep
	 * the same order; this index is sent as the visibility mode.
	 */
	private int curSeeType =0;//当前可见设置
	private int albumType = 0;//相册类型

	private View vPermissionComment;
	private View vPermissionReprint;
	private View vHideInfo;

	/**
	 * Choice pending in the dialog; it becomes albumType only on ok, so closing the dialog by
	 * other means keeps the earlier type.
	 */
	private int selectAlbumType = 0;

	private int[] seeTypes = {R.id.rl_all_people_see, R.id.rl_answer_see, R.id.rl_friend_see, R.id.rl_me_see};
	private List<View> seeViews = new ArrayList<View>();

	/**
	 * Filled only by onActivityResult after the question mode is chosen; otherwise sent as null.
	 */
	private String question;
	private String answer;

	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A checked id that is not in the array leaves selectAlbumType unchanged.
			for (int i = 0; i < albumTypeRadioIds.length; i++) {
				if(albumTypeRadioIds[i] == checkedId){
					selectAlbumType = i;
				}
			}
		}
	};

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_add_album);
	}

	@Override
	protected void initView() {
		// Built once and shown or hidden again on each tap of the type row.
		selectTypeDialog = new CustomDialogBase(context, R.style.customDialog);
		setDialogView();
		selectTypeDialog.setContentView(contentView);
		etAlbumName = (EditText) findViewById(R.id.et_name);
		etAlumDesc = (EditText) findViewById(R.id.et_desc);
		vAllPeopleSee = findViewById(R.id.iv_all_people_see);
		vAnswerSee = findViewById(R.id.iv_answer_see);
		vFriendSee = findViewById(R.id.iv_friend_see);
		vMeSee = findViewById(R.id.iv_me_see);
		// Added in the same order as seeTypes, which setSeeType relies on.
		seeViews.add(vAllPeopleSee);
		seeViews.add(vAnswerSee);
		seeViews.add(vFriendSee);
		seeViews.add(vMeSee);
		tvAlbumType = (TextView) findViewById(R.id.tv_type);
		vPermissionComment = findViewById(R.id.iv_permission_comment);
		vPermissionReprint = findViewById(R.id.iv_permission_reprint);
		vHideInfo  = findViewById(R.id.iv_hide_info);

	}
	private void setDialogView() {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.select_album_type, null);
		rgSelectAlbumType = (RadioGroup) contentView.findViewById(R.id.radioGroup);
		rgSelectAlbumType.setOnCheckedChangeListener(listener);
		// Routes the dialog's ok button to this activity's onClick.
		contentView.findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	protected void setView() {
		AppUtils.setOnClickForViews(this, new int[] { R.id.back, R.id.commit,
				R.id.rl_all_people_see,R.id.rl_me_see,R.id.rl_answer_see,R.id.rl_friend_see,R.id.rl_type,
				R.id.rl_permission_reprint,R.id.rl_permission_comment,R.id.rl_hide_info},this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.ok:
				albumType = selectAlbumType;
				tvAlbumType.setText(albumTypeNames[albumType]);
				selectTypeDialog.dismiss();
				break;
			case R.id.commit:
				albumName = etAlbumName.getText().toString();
				albumDesc = etAlumDesc.getText().toString();
				// Only the name is required; the description may be empty.
				if(!TextUtils.isEmpty(albumName)){
					// Starts a new submission only when no earlier one is still running, so double
					// taps do not create two albums.
					if (CleanUtil.isAsynctaskFinished(task)) {
						task = new AddNewAlbumTask().execute();
					}
				}else{
					AlertUtil.showText(context,"相册名称不能为空！");
				}
				break;
			case R.id.rl_type:
				if(selectTypeDialog.isShowing()){
					selectTypeDialog.dismiss();
				}else{
					selectTypeDialog.show();
				}
				break;
			case R.id.rl_permission_reprint:
				setVisibleState(vPermissionReprint);
				break;
			case R.id.rl_permission_comment:
				setVisibleState(vPermissionComment);
				break;
			case R.id.rl_hide_info:
				setVisibleState(vHideInfo);
				break;
			default:
				// Handles the four visibility rows, and tapping the current mode does nothing. Row
				// index 1 opens the question screen instead of switching; the other rows switch at
				// once.
				if(v.getId()!=seeTypes[curSeeType]){
					for (int i = 0; i < 4; i++) {
						if (seeTypes[i] == v.getId()) {
							if (i==1){
								startActivityForResult(new Intent(context, SetAlbumQuestionActivity.class),REQUEST_SET_QUESTION);
							}else{
								setSeeType(i);
							}
							break;
						}
					}
				}
				break;
		}
	}

	/**
	 * A marker that is VISIBLE means the flag is on and is sent as 1.
	 */
	private void setVisibleState(View v) {
		if(v.getVisibility()==View.VISIBLE){
			v.setVisibility(View.INVISIBLE);
		}else {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the new marker before hiding the old one, then records the index.
	 */
	private void setSeeType(int index) {
		seeViews.get(index).setVisibility(View.VISIBLE);
		seeViews.get(curSeeType).setVisibility(View.INVISIBLE);
		curSeeType = index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The mode changes only when the question screen returns RESULT_OK; cancelling it keeps
		// the earlier mode.
		if(requestCode == REQUEST_SET_QUESTION && resultCode == RESULT_OK){
			setSeeType(1);
			question = data.getStringExtra("question");
			answer = data.getStringExtra("answer");
		}
	}

	private class AddNewAlbumTask extends AsyncTask<Void, Void, Result2> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("在正提交数据...");
		}

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
				// Each flag is 1 when its marker view is visible, otherwise 0.
				result = getApi().createAlbumsV2(context, albumName, albumDesc, albumType, curSeeType
						, vPermissionComment.getVisibility()==View.VISIBLE?1:0, vPermissionReprint.getVisibility()==View.VISIBLE?1:0
						, vHideInfo.getVisibility()==View.VISIBLE?1:0, question, answer);
			} catch (ClientException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Only a result that Result2.checkResult accepts marks both screens as changed and
			// closes the form.
			if (Result2.checkResult(context, result)) {
				AlbumActivityNew.hasChanged=true;
				UserSpaceActivity.hasChanged = true;
				AlertUtil.showText(context,"新建成功");
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}
}
