/*
 * Shows a QR code built from the number in the dynamic-password text view, and offers a menu to
 * draw a new code or save the current one. initView wires the back and menu buttons and draws the
 * first code. The menu dialog calls back onClickActionSheet, which either writes a new random
 * number and redraws, or opens a save dialog. getTwoDimensionCode reads the text view each time,
 * so the text must be set before it is called. Saving writes the image view's drawing cache to a
 * PNG file on external storage.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.util.EncodingHandler;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.ElectronicDoorMenuDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 电子门禁二维码
 */
public class ElectronicDoorActivity extends BaseActivity2 implements ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener{
	
	private TextView tv_dynamic_password_number;
	private ImageView tv_my_two_dimension_code_pic;
	private Button backButton,menuButton;
	/**
	 * Holds the text most recently read for encoding; it is overwritten on every redraw.
	 */
	private String contentString;// 原二维码转换数字
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.yxt_electronic_door);//设置主视图
	}
	

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.backButton);// 返回按钮
		menuButton = (Button) findViewById(R.id.menuButton);// 图标菜单
		tv_dynamic_password_number = (TextView) findViewById(R.id.tv_dynamic_password_number);//动态密码产生
		tv_my_two_dimension_code_pic = (ImageView) findViewById(R.id.tv_my_two_dimension_code_pic);//二维码图片
		
		
		//返回按钮操作
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		///菜单按钮
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is passed for every argument, since it implements both listener
				// interfaces this class declares.
				new ElectronicDoorMenuDialog().showSheet(ElectronicDoorActivity.this, ElectronicDoorActivity.this, ElectronicDoorActivity.this);//选择对话框
			}
		});
		
		// Encodes whatever text the layout puts in the view; if that text is empty, no image is
		// set.
		getTwoDimensionCode();//获取并生成二维码图片
	}
	
	
	 /**
     * 菜单点击事件
     */
	@Override
	public void onClickActionSheet(int whichButton, Object param) {
		switch (whichButton) {
		case ElectronicDoorMenuDialog.REGet:
			int min=10,max=50000;
			// Math.random() is in [0,1), so the result runs from 10 to 50009; for example 0.5
			// gives 0.5*50000+10 = 25010.
			int number = (int) (Math.random()*max + min);//生成一个随机数
			tv_dynamic_password_number.setText(Integer.toString(number));//改变动态密码
			// Must come after setText, because the QR content is read back from the text view.
			getTwoDimensionCode();//重新生成照片
			break;

		case ElectronicDoorMenuDialog.SAVE:
			saveIntoSdcard();
			break;
		}
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	
	
	/**
	 * 获取并生成二维码图片
	 */
	private void getTwoDimensionCode() {
		contentString = tv_dynamic_password_number.getText().toString();
		//定义一个字符串来接收tv_dynamic_password_number里的数字，然后转换成二维码作为接收
		if (!contentString.equals("")) {
			Bitmap qrCodeBitmap =null;
			try {
				// If encoding throws, qrCodeBitmap stays null and setImageBitmap(null) clears the
				// image.
				qrCodeBitmap = EncodingHandler.createQRCode(contentString, 500);
			} catch (WriterException e1) {

				e1.printStackTrace();
			}

			tv_my_two_dimension_code_pic.setImageBitmap(qrCodeBitmap);// 生成二维码图片
		}
	}

	/**
	 * 保存图片到sdcard中
	 */
	private void saveIntoSdcard() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		// The save dialog is offered only when external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The typed text becomes part of the file name.
			final EditText in =new EditText(this);
			builder.setTitle("确认保存吗？");
			builder.setView(in);
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String filename = in.getText().toString();
					File file = new File("/sdcard/ErWeiCode/");
					if (!file.exists()) {
						file.mkdirs();
					}
					// Input "7" gives doorcode7.png, and empty input gives doorcode.png;
					// FileOutputStream truncates an existing file of the same name, so it is
					// overwritten.
					File imageFile = new File(file, "doorcode"+filename+".png");
					try {
						imageFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(imageFile);
						// The cache is on only for the capture; the bitmap is taken from it before
						// it is turned off again.
						tv_my_two_dimension_code_pic.setDrawingCacheEnabled(true);
						Bitmap obmp=Bitmap.createBitmap(tv_my_two_dimension_code_pic.getDrawingCache());
						tv_my_two_dimension_code_pic.setDrawingCacheEnabled(false);
						// PNG is lossless, so the quality value 100 has no effect.
						obmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
						Toast.makeText(ElectronicDoorActivity.this, "成功保存到SD卡"+imageFile, Toast.LENGTH_LONG).show();				
						Log.i("1", "meicuo");
					} catch (IOException e) {
						Log.i("1", "catch");
						e.printStackTrace();
					}	
				}
			});
			builder.show();
		} else {
			Toast.makeText(this, "sdcard不存在!", Toast.LENGTH_LONG).show();
		}
	
	}


	
}
