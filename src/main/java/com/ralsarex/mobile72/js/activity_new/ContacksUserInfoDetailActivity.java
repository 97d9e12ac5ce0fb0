/*
 * Shows the secondary fields of a V2User that arrives serialized under the USER extra, as
 * ContacksUserInfoUserActivity's MORE choice puts it. getIntentParams reads the user, initView
 * binds the views, and setView writes each field once.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.V2Clazz;
import com.ralsarex.mobile72.js.data.model.V2User;

public class ContacksUserInfoDetailActivity extends BaseActivity2 {
	protected static final String INTENT_PARAM_USER = "USER";
	private Button backButton;
	private V2User user;
	private TextView ageTextView;
	private TextView starTextView;
	private TextView emailTextView;
	private TextView schoolTextView;
	private TextView currentAddressTextView;
	private TextView addressTextView;
	private TextView detailTextView;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_contacks_userinfo_detail);
	}

	@Override
	protected void getIntentParams() {
		user = (V2User) getIntent().getSerializableExtra(INTENT_PARAM_USER);
	}

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ageTextView=(TextView) findViewById(R.id.ageTextView);
		starTextView=(TextView) findViewById(R.id.starTextView);
		emailTextView=(TextView) findViewById(R.id.emailTextView);
		schoolTextView=(TextView) findViewById(R.id.schoolTextView);
		currentAddressTextView=(TextView) findViewById(R.id.currentAddressTextView);
		addressTextView=(TextView) findViewById(R.id.addressTextView);
		detailTextView=(TextView) findViewById(R.id.detailTextView);
	}
	@Override
	protected void setView() {
		super.setView();
		// An age of 0 is shown as blank rather than "0".
		ageTextView.setText(user.age==0?"":user.age+"");
		starTextView.setText(user.star);
		emailTextView.setText(user.e_mail);
		if(user.clazzes!=null&&user.clazzes.size()!=0){
			V2Clazz clazz = null;
			// For the signed-in user's own profile, the class at classIndex is shown; for anyone
			// else, the first class is shown.
			if(ChmobileApplication.mUser.id==user.id){
				clazz = user.clazzes.get(classIndex);
			} else{
				clazz = user.clazzes.get(0);
			}
			String s = clazz != null ? clazz.school.school_name+" "+clazz.class_name : "";
			schoolTextView.setText(s);
		}
		// A null part concatenates as "null", so if any part is missing the whole line is blank.
		// For example, province "X" with a null city gives "Xnull…", which is then cleared.
		String curAddress=user.current_province+user.current_city+user.current_area+"";
		currentAddressTextView.setText(curAddress.contains("null")?"":curAddress);
		addressTextView.setText(user.town_address);
		detailTextView.setText(user.summary);
	}
}
