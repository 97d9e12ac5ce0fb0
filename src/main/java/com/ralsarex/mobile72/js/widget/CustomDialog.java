/*
 * Builds a themed, title-less dialog from a layout template with a title, a message and up to
 * three buttons, set up through chainable setters. Each button setter stores a Message template
 * aimed at a private Handler, carrying the button constant and the caller's listener. A click
 * copies that template and sends it, then sends a dismiss message, so the Handler runs the
 * listener first and dismisses the dialog afterwards. The constructors must run on a thread with a
 * Looper, because the Handler binds to the queue of the thread that creates it.
 */
package com.ralsarex.mobile72.js.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;

import java.lang.ref.WeakReference;

public class CustomDialog extends Dialog implements DialogInterface								
{
	
	/**
	 * The only type value the two-argument constructor treats specially; any other value falls
	 * back to the default template.
	 */
	public static final int ABOUT_DIALOG = 1;						
	/**
	 * Used by the int overloads to turn string resource ids into text.
	 */
	private Context mContext;									
	
	// 使用到的元件
	private TextView mTitleView;				
	private TextView mMessageView;					
	private Button mPositiveButton;								
	private Button mNegativeButton;								
	private Button mNeutralButton;								
	
	// 事件处理器监听注册事件的方法
	private View.OnClickListener mButtonHandler = new View.OnClickListener() 
	{

		// Copies the stored template with Message.obtain rather than sending it, because a sent
		// message is recycled after dispatch and the template must survive for later clicks.
		public void onClick(View v) 
		{
			// 取出指定View上绑定的消息
			Message m = null;
			if (v == mPositiveButton)				//获得"确认"按钮上的消息		
				m = Message.obtain(mPoitiveMessage);
			else if (v == mNegativeButton)			//获得"取消"按钮上的消息
				m = Message.obtain(mNegativeMessage);
			else if (v == mNeutralButton)			//获得中性按钮上的消息
				m = Message.obtain(mNeutralMessage);
			
			/**
			 * 获取消息不为空则分发消息到事件监听器
			 */
			if (m != null)
				m.sendToTarget();
						
			// Queued after the listener message on the same Handler, so the listener runs first;
			// the dismiss is sent even when the listener was null.
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, 
					CustomDialog.this).sendToTarget();
		}
	
	};
	
	private ButtonHandler mHandler;								
	/**
	 * Templates built by the setters: what is the DialogInterface button constant, obj is the
	 * listener and target is mHandler; each stays null until its setter is called.
	 */
	private Message mPoitiveMessage;								
	private Message mNegativeMessage;								
	private Message mNeutralMessage;								
	
	/**
	 * Static, so it holds no implicit reference to the dialog; its own reference is weak, so
	 * mDialog.get() can return null once the dialog is collected.
	 */
	private static final class ButtonHandler extends Handler {

		/**
		 * Distinct from the button constants, which are negative (-1, -2, -3), so the switch
		 * cannot confuse them.
		 */
		private static final int MSG_DISMISS_DIALOG = 1;

		private WeakReference<DialogInterface> mDialog;


		public ButtonHandler(DialogInterface dialog) 
		{
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// 为这个对话框注册的事件监听器
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:

				// A button set with a null listener skips the callback and is only dismissed.
				if (msg.obj != null)
					((DialogInterface.OnClickListener) msg.obj).onClick(
							mDialog.get(), msg.what);
				break;

			// Here obj is the dialog itself, passed directly by the click handler.
			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
			}
		}

	}
	
	/**
	 * 构造方法，默认显示框样式
	 */
	public CustomDialog(Context context) 
	{
		super(context, R.style.customDialog);
		/**
		 * Dialog默认是显示title的，去掉title
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		mContext = context;
		// Created before any setter can run, since every button setter calls
		// mHandler.obtainMessage.
		mHandler = new ButtonHandler(this);
		// Views are looked up only after the content is set; findViewById returns null before
		// that.
		setContentView(R.layout.dialog_template);

		/**
		 * 实例化布局中的元件
		 */
		mTitleView = (TextView) findViewById(R.id.title);
		mMessageView = (TextView) findViewById(R.id.message);
		mPositiveButton = (Button) findViewById(R.id.button1);
		mNegativeButton = (Button) findViewById(R.id.button2);
		mNeutralButton = (Button) findViewById(R.id.button3);

		/**
		 * 触摸空白影藏
		 */
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * 构造方法，type为对话框的样式
	 */
	public CustomDialog(Context context, int type) 
	{
		super(context, R.style.customDialog);
		/**
		 * Dialog默认是显示title的，去掉title
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mContext = context;
		mHandler = new ButtonHandler(this);
		
		/*
		 * 构造方法参数的type为定义对话框的样式
		 */
		if (type == ABOUT_DIALOG) 
		{
			// 载入“关于”对话框的布局模板
			setContentView(R.layout.about_layout);
			mTitleView = (TextView) findViewById(R.id.title);
			// In the about layout, setMessage and setMovementMethod act on the version view.
			mMessageView = (TextView) findViewById(R.id.version);
			mPositiveButton = (Button) findViewById(R.id.button1);
			mNegativeButton = (Button) findViewById(R.id.button2);
			mNeutralButton = (Button) findViewById(R.id.button3);
		} 
		else 
		{
			/**
			 * 其他类型使用默认的样式
			 */
			setContentView(R.layout.dialog_template);

			/**
			 * 实例化布局中的元件
			 */
			mTitleView = (TextView) findViewById(R.id.title);
			mMessageView = (TextView) findViewById(R.id.message);
			mPositiveButton = (Button) findViewById(R.id.button1);
			mNegativeButton = (Button) findViewById(R.id.button2);
			mNeutralButton = (Button) findViewById(R.id.button3);
		}

		/**
		 * 触摸空白影藏
		 */
		this.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 下面这些方法是通用部分，无论什么样式的对话框都要用到，即对对话框中的标题，按钮显示与否进行处理
	 */
	public CustomDialog setCustomTitle(CharSequence title) 
	{
		// Every setter returns this for chaining and relies on the views found in the constructor.
		mTitleView.setText(title);
		return this;
	}
	
	public CustomDialog setCustomTitle(int resId) 
	{
		mTitleView.setText(mContext.getText(resId));
		return this;
	}
	
	public CustomDialog setMessage(int resId) 
	{
		mMessageView.setText(mContext.getText(resId));
		return this;
	}
	
	public CustomDialog setMessage(CharSequence msg) 
	{
		mMessageView.setText(msg);
		return this;
	}
	
	public CustomDialog setMovementMethod(MovementMethod mm) 
	{
		mMessageView.setMovementMethod(mm);
		return this;
	}
	
	/**
	 * Calling a button setter again replaces its text and its message template and makes the
	 * button visible; the earlier template is dropped.
	 */
	public CustomDialog setPositiveButton(CharSequence text, OnClickListener l) 
	{
		mPositiveButton.setText(text);
		mPositiveButton.setOnClickListener(mButtonHandler);
		mPoitiveMessage = mHandler.obtainMessage(
				DialogInterface.BUTTON_POSITIVE, l);
		mPositiveButton.setVisibility(View.VISIBLE);
		return this;
	}
	
	public CustomDialog setPositiveButton(int textId, OnClickListener listener) 
	{
		mPositiveButton.setText(mContext.getText(textId));
		mPositiveButton.setOnClickListener(mButtonHandler);
		mPoitiveMessage = mHandler.obtainMessage(
				DialogInterface.BUTTON_POSITIVE, listener);
		mPositiveButton.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public CustomDialog setNegativeButton(CharSequence text, OnClickListener l) 
	{
		mNegativeButton.setText(text);
		mNegativeButton.setOnClickListener(mButtonHandler);
		mNegativeMessage = mHandler.obtainMessage(
				DialogInterface.BUTTON_NEGATIVE, l);
		mNegativeButton.setVisibility(View.VISIBLE);
		return this;
	}
	
	public CustomDialog setNegativeButton(int textId, OnClickListener l) 
	{
		mNegativeButton.setText(mContext.getText(textId));
		mNegativeButton.setOnClickListener(mButtonHandler);
		mNegativeMessage = mHandler.obtainMessage(
				DialogInterface.BUTTON_NEGATIVE, l);
		mNegativeButton.setVisibility(View.VISIBLE);

		return this;
	}
	
	public CustomDialog setNeutralButton(CharSequence text, OnClickListener l) 
	{
		mNeutralButton.setText(text);
		mNeutralButton.setOnClickListener(mButtonHandler);
		mNeutralMessage = mHandler.obtainMessage(
				DialogInterface.BUTTON_NEUTRAL, l);
		mNeutralButton.setVisibility(View.VISIBLE);

		return this;
	}
	
	public CustomDialog setNeutralButton(int textId, OnClickListener l) 
	{
		mNeutralButton.setText(mContext.getText(textId));
		mNeutralButton.setOnClickListener(mButtonHandler);
		mNeutralMessage = mHandler.obtainMessage(
				DialogInterface.BUTTON_NEUTRAL, l);
		mNeutralButton.setVisibility(View.VISIBLE);

		return this;
	}
}
