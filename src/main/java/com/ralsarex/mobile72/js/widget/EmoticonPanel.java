/*
 * A FrameLayout holding a grid of emoticons; a tap turns the chosen face into a SpannableString
 * whose text is the face's name and whose image span draws its picture, and hands it to the
 * registered listener. The grid's adapter gets a type value, 1 unless the int constructor passes
 * another, and names and drawable ids come from the shared Face instance. show and hide switch
 * visibility and scroll the grid back to its first item.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.util.Face;

public class EmoticonPanel extends FrameLayout {

	private static final String TAG = "EmoticonPanel";

	private Context mContext;
	private GridView mEmoticonGrid;
	private MoodAdapter mAdapter;
	private OnEmoticonClickListener mOnEmoticonClickListener;
	private Face mFace;

	private AdapterView.OnItemClickListener mOnEmoticonClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes Face.imagename for the name, and that name keys Face.map for
			// the drawable id.
			SpannableString ss = getSpannalableString(mFace.map
					.get(mFace.imagename[position]), mFace.imagename[position]);
			// With no listener set, taps are ignored.
			if (mOnEmoticonClickListener != null) {
				mOnEmoticonClickListener.onEmotionItemClick(ss);
			}
			
		}
	};

	public EmoticonPanel(Context context) {
		super(context);
		mContext = context;
		init(1);
	}
	public EmoticonPanel(Context context,int type) {
		super(context);
		mContext = context;
		init(type);
	}

	public EmoticonPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(1);
	}

	private void init(int type) {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attached to this view itself, so the returned root is this panel.
		FrameLayout rootView = (FrameLayout) li.inflate(
				R.layout.emoticon_grid, this, true);
		mEmoticonGrid = (GridView) rootView.findViewById(R.id.grid);
		mAdapter = new MoodAdapter(mContext,type);
		mEmoticonGrid.setAdapter(mAdapter);
		mEmoticonGrid.setOnItemClickListener(mOnEmoticonClick);
		mFace = Face.getinstance();
	}

	private SpannableString getSpannalableString(int id, String name) {
		SpannableString ss = new SpannableString(name);
		Drawable d = mContext.getResources().getDrawable(id);
		// Bounds start at 5, so a 40 by 40 pixel drawable is drawn as 35 by 35, shifted 5 pixels
		// right and down.
		d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		// The span covers the whole name, so the name stays in the text while the picture is drawn
		// in its place.
		ss.setSpan(span, 0, name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public void show() {
		setVisibility(VISIBLE);
		mEmoticonGrid.setSelection(0);
	}

	public void hide() {
		setVisibility(GONE);
		mEmoticonGrid.setSelection(0);
	}

	public void setOnEmoticonClickListener(OnEmoticonClickListener l) {
		System.out.print("!!!!!!!!!!!!");

		mOnEmoticonClickListener = l;
		System.out.print("!!!!!!!!!!!!");
	}

	public interface OnEmoticonClickListener {
		public void onEmotionItemClick(SpannableString item);

	}
}
