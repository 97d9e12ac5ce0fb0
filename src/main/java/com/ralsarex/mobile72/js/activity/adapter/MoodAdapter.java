package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.util.Face;

/**
 * The emoticon grid: item i is the picture of Face.imagename[i], in Face's order, so a click's
 * position indexes imagename directly.
 */
public class MoodAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Face face = Face.getinstance();

	public MoodAdapter(Context context) {
		this(context, 1);
	}

	/**
	 * type is 1 in the comment frame and 2 in the chat window (EmoticonPanel passes it on);
	 * nothing in the code tells how the two grids differ, so both show the same items.
	 */
	public MoodAdapter(Context context, int type) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// There is one cell per name in imagename, so position i is imagename[i].
		return face.imagename.length;
	}

	@Override
	public Object getItem(int position) {
		return face.imagename[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the index into imagename.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its layout and only gets a new picture. Every name in imagename
		// needs an entry in map, since a missing one unboxes null and throws.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_grid_smile_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.ivSmile))
				.setImageResource(face.map.get(face.imagename[position]));
		return convertView;
	}
}
