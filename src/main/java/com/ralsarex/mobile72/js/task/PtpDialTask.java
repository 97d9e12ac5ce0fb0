/*
 * Sends a dial request through the activity's API off the main thread, showing the activity's
 * progress dialog meanwhile and a toast of the result's description afterwards; the static
 * doPtpDial helpers build and start it.
 */
package com.ralsarex.mobile72.js.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralsarex.mobile72.js.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.telnenix.api.school.android.ClientException;

public class PtpDialTask extends AsyncTask<String, Void, Result>{

	private BasetaskActivity mAactivity;
	
	public PtpDialTask(BasetaskActivity activity){
		mAactivity = activity;
	}
	
	
	@Override
	protected void onPreExecute() {
		mAactivity.showProgressDialog();
		super.onPreExecute();
	}
	
	@Override
	protected Result doInBackground(String... params) {
		Result ret = null;
		try {
			// params[0] is the phone number and params[1] the student id; a null or empty id
			// selects the familiarity-number dial with the number alone, otherwise the
			// point-to-point dial gets both.
			if(TextUtils.isEmpty(params[1])){
				ret = mAactivity.getApi().TeacherToFamiliarityNumberDial(mAactivity.getBaseContext(), params[0]);
			}else{
				ret = mAactivity.getApi().PointToPointDial(mAactivity.getBaseContext(),params[0],params[1]);
			}
		} catch (ClientException e) {
			mAactivity.doError(e);
		}
		return ret;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		mAactivity.hideProgressDialog();
		// Result stays null when the API threw, so no toast appears then.
		if(result != null){
			AlertUtil.showText(mAactivity.getBaseContext(), result.description);
		}
	}

	/**
	 * 老师 给亲人的号码
	 * phonenum老人的电话
	 * sudentid 学生人员ID
	 */
	public static AsyncTask<?, ?, ?> doPtpDial(BasetaskActivity activity,
			String phonenum, long sudentid) {
		// A literal "null" string counts as no number, so an empty number goes out with the id.
		if (TextUtils.isEmpty(phonenum) || phonenum.equals("null")) {
			return new PtpDialTask(activity).execute("", String.valueOf(sudentid));
		} else {
			return new PtpDialTask(activity).execute(phonenum, String.valueOf(sudentid));
		}
	}

	/**
	 * 个人老师给亲人的号码
	 * phonenum老人的电话
	 */
	public static AsyncTask<?, ?, ?> doPtpDial(BasetaskActivity activity,
			String phonenum) {
		return new PtpDialTask(activity).execute(phonenum, null);
	}
}
