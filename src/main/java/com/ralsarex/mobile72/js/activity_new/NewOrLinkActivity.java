/*
 * Serves three input modes chosen by the start_type extra: a read-only external link that can be
 * copied, a new folder name, or a rename. In rename mode, item type 1 also edits a description. OK
 * validates the name, returns it through setResult (new_folder_name, or name_new plus desc) and
 * finishes; back returns RESULT_CANCELED.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.FileUtil;

public class NewOrLinkActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private TextView tvTitle;
	private EditText etContent;
	private EditText etDesc;
	
	private String linkAddress;
	private String desc;
	private int type;
	
	private int startType;  //输入框类型    0 复制外链  1 新建文件夹  2 重命名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_wp_new_or_link);
		context = this;
		tvTitle = (TextView) findViewById(R.id.titlebar_label);
		etContent = (EditText) findViewById(R.id.content);
		
		// A missing extra yields -1, which falls to the error branch and closes the screen.
		startType = getIntent().getIntExtra("start_type", -1);
		
		
		if(startType == 0){ //外链
			tvTitle.setText("外链");
			linkAddress = getIntent().getStringExtra("link_address");
			if(linkAddress == null){
				finish();
				return;
			}
			// The link is shown as a hint in a disabled field, so it cannot be edited, only
			// copied.
			etContent.setHint(linkAddress);
			etContent.setEnabled(false);
		}else if(startType == 1){ //新建文件夹
			tvTitle.setText("新建文件夹");
			etContent.setHint("请输入文件夹名");
			findViewById(R.id.link_address).setVisibility(View.GONE);
			findViewById(R.id.bottom_bg).setVisibility(View.GONE);
			findViewById(R.id.copy).setVisibility(View.GONE);
		}else if(startType == 2){  //重命名
			tvTitle.setText("重命名");
			type = getIntent().getIntExtra("type", -1);
			
			// Rename mode needs the type extra; without it the screen closes at once.
			if(type == -1){
				finish();
				return;
			}
			if(type == 1){
				findViewById(R.id.ll_desc).setVisibility(View.VISIBLE);
				// etDesc is only assigned for type 1, and the OK handler reads it under the same
				// condition.
				etDesc = (EditText) findViewById(R.id.desc);
				etDesc.setText(getIntent().getStringExtra("desc"));
			}
			etContent.setText(getIntent().getStringExtra("name"));
			findViewById(R.id.link_address).setVisibility(View.GONE);
			findViewById(R.id.bottom_bg).setVisibility(View.GONE);
			findViewById(R.id.copy).setVisibility(View.GONE);
		}else{
			Toast.makeText(this, "请求出错", 0).show();
			finish();
			return;
		}
		setView();
	}
	
	private void setView(){
		findViewById(R.id.copy).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
	}
	
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS toggles the keyboard so the screen leaves without it showing.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		case R.id.back_button:
			hideInput();
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.ok:
			if(startType == 1 || startType == 2){
				// The empty check trims whitespace, but the 20-character limit below counts the
				// untrimmed text, so 19 letters plus two spaces is rejected.
				if(etContent.getText() == null || etContent.getText().toString().trim().length() == 0){
					AlertUtil.showText(context, "不能为空，请重新输入");
					return;
				}
				if(etContent.getText().toString().length() > 20){
					AlertUtil.showText(context, "名称不能超过20个字符");
					return;
				}
				if(!FileUtil.stringFilter(etContent.getText().toString())){
					AlertUtil.showText(context, "不能包含/\\:*?<>|\",请重新输入");
					return;
				}
			}
			if(startType == 1){
				Intent data = new Intent();
				data.putExtra("new_folder_name", etContent.getText().toString());
				setResult(RESULT_OK, data);
			}else if(startType == 2){
				Intent data = new Intent();
				data.putExtra("name_new", etContent.getText().toString());
				if(type == 1){
					// The returns here and above come before setResult and finish, so invalid
					// input keeps the screen open for correction.
					if(etDesc.getText().toString().length() > 80){
						AlertUtil.showText(context, "描述不能超过80个字符");
						return;
					}
					data.putExtra("desc", etDesc.getText().toString());
				}
				setResult(RESULT_OK, data);
			}
			// In link mode no result is set, so the caller receives the default RESULT_CANCELED.
			hideInput();
			finish();
			break;
		case R.id.copy:
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Only reachable in link mode, where onCreate has already ensured linkAddress is
			// non-null.
			cmb.setText(linkAddress);
			Toast.makeText(this, "已复制到粘贴板", 0).show();
			break;
		default:
			break;
		}
	}
}
