/*
 * Base screen for stream pages that inflates a shared layout with a title bar, a list, a loading
 * bar, a float menu panel and a bottom container of stackable frames. Subclasses register frames
 * with addFrame and fill the menu in onCreateFloatMenu. The Back key first closes the visible
 * frame's emoticon panel, then the frame itself, and only then closes the activity.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.widget.CommonFrame;

import java.util.ArrayList;
import java.util.List;

public abstract class StreamTemplateActivity extends BaseActivity implements View.OnClickListener, 
		OnFloatMenuSelectedListener {
	static final String TAG = "StreamTemplateActivity";

	private TextView mTitleLabelView;
	private FloatMenuPanel mFloatMenuPanel;
	private View mLoadingBar;
	private FrameLayout mBottomContent;
	/**
	 * Frames are kept in insertion order; showFrame and the Back handling walk this list in that
	 * order, and only frames added through addFrame are managed.
	 */
	private List<CommonFrame> mFrames = new ArrayList<CommonFrame>();
	protected ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stream_template);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mTitleLabelView = (TextView) findViewById(R.id.title_text);
		mTitleLabelView.setSelected(true);
		mLoadingBar = findViewById(R.id.loadingBar);
		mListView = (ListView) findViewById(R.id.list);

		LinearLayout menuContainer = (LinearLayout) findViewById(R.id.float_menu_layout);
		mFloatMenuPanel = new FloatMenuPanel(this, menuContainer);
		mFloatMenuPanel.setOnFloatMenuSelectedListener(this);
		
		mBottomContent = (FrameLayout)findViewById(R.id.bottom_container);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs here rather than in onCreate so the panel already exists and any subclass onCreate
		// that called super has finished before the menu is built.
		onCreateFloatMenu(mFloatMenuPanel);
	}

	@Override
	public void onFloatMenuSelected(FloatMenuItem menuItem) {
	}
	
	/**
	 * Needs mBottomContent, so it must be called after this class's onCreate, or it throws a
	 * NullPointerException.
	 */
	protected void addFrame(CommonFrame frame) {
		mFrames.add(frame);
		mBottomContent.addView(frame);
	}
	
	/**
	 * Acts as a toggle: the given frame becomes visible only if it is registered and not currently
	 * shown, and every other frame is hidden. With frames A and B and A showing, showFrame(B)
	 * hides A and shows B; a second showFrame(B) hides B.
	 */
	public void showFrame(CommonFrame frame) {
		for (CommonFrame f : mFrames) {
			if (f == frame && !frame.isShown()) {
				frame.setVisibility(View.VISIBLE);
			} else {
				f.hideFrame();
			}
		}
	}

	protected void onCreateFloatMenu(FloatMenuPanel floatMenuPanel) {
	}

	public void showFloatPanel() {
		mFloatMenuPanel.show();
	}
	
	public void hideFloatPanel() {
		mFloatMenuPanel.hide();
	}
	
	public void showLoadingBar(boolean show) {
		mLoadingBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected ListView getListView() {
		return mListView;
	}
	
	public void setTitleLabel(String str) {
		mTitleLabelView.setText(str);
	}
	
	public void showTitleProgressBar() {
		findViewById(R.id.title_progressbar).setVisibility(View.VISIBLE);
	}

	public void hideTitleProgressBar() {
		findViewById(R.id.title_progressbar).setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the first visible frame (or its emoticon panel) instead of the activity
			for (CommonFrame f : mFrames) {
				// isShown is true only when the frame and all of its ancestors are visible.
				if (f.isShown()) {
					if (f.isShowEmoticonPanel()) {
						f.hideEmoticonPanel();
					} else {
						f.hideFrame();
						mFloatMenuPanel.show();
					}
					// Returning true consumes the key so the activity stays open; only the first
					// shown frame in list order is handled.
					return true;
				}
			}
		}

		// Reached when no frame is shown or another key was pressed, so the default handling
		// applies.
		return super.onKeyDown(keyCode, event);
	}

}
