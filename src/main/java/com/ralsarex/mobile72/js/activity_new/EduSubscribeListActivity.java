/*
 * Lets the user choose among six education topics, filter them by title and save the choice as a
 * bitmask in which bit i stands for topic i. prepareInitData builds one Subscription per topic in
 * baseDataHashMap, reads the user's stored mask from the colsubsresult table and copies the map
 * into dataHashMap, which is what the list displays. Tapping a row toggles its flag, and typing in
 * the search box rebuilds dataHashMap from matching titles. Pressing OK folds the flags back into
 * a mask and replaces the user's stored row.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.ColSubsImpl;
import com.ralsarex.mobile72.js.data.model.ColsubsResult;

import java.util.HashMap;
import java.util.List;

/**
 * Lets the user choose which education topics to subscribe to; the choice is
 * stored per user as a bitmask (bit i = topic i).
 */
public class EduSubscribeListActivity extends BaseActivity2 {

	
	private ListView lvTypes;
	private Button ibBack,ibOk,btnSearchCancel;
	private Context context;

	private EditText searchEditText;
	private MyAdapter myAdapter;
	
	/**
	 * resIds, strTypes and strDetails are parallel arrays: index i of each describes topic i,
	 * which is also bit i of the mask.
	 */
	public static int[] resIds = {R.drawable.v2_jy_light,R.drawable.v2_jy_flower,R.drawable.v2_jy_chemistry,R.drawable.v2_jy_map,R.drawable.v2_jy_book,R.drawable.v2_jy_globe};
	public static String[] strTypes = {"幼儿启蒙","小学天地","中学天地","百科教育","地市热点","培优升学"};
	private String[] strDetails = {"锻炼和培养孩子思维想象力及兴趣爱好，帮助家长科学认识幼儿教育","关注小学生身心发展，小学作文精选推荐、教育资讯等","关注中学生青春转折期身心发展，培养正确人生价值观","网络天下趣事杂谈，父母教育经验分享","汇聚江苏全省各地市热点新闻及话题","提供最优最全的课堂学习、考试、升学等资讯"};
	/**
	 * Filtered view shown by MyAdapter, keyed 0..n-1 in display order. Its values are the same
	 * Subscription objects held in baseDataHashMap, so toggling a filtered row also changes the
	 * base entry.
	 */
	private HashMap<Integer, Subscription> dataHashMap = new HashMap<Integer, EduSubscribeListActivity.Subscription>();
    /**
     * One 0/1 slot per topic; it is filled when the mask is decoded and when it is rebuilt on OK.
     */
    private int [] isSelected = new int[6];
    /**
     * Defaults to all six bits set (63), which is the value used when the user has no stored row
     * yet.
     */
    private int intResult = 0b111111;
    
	
	@Override
	protected void setMainView() {
		
		setContentView(R.layout.v2_edu_subscribel_list);
	}

	@Override
	protected void initParmas() {
		
		context = this;
	}

	@Override
	protected void setView() {
		
		ibBack = (Button) findViewById(R.id.btnBack);
		ibOk = (Button) findViewById(R.id.btnOk);
		lvTypes = (ListView) findViewById(R.id.listView);
		btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
		
		myAdapter = new MyAdapter();
		lvTypes.setAdapter(myAdapter);
		
		lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Toggles the flag and repaints only the clicked row's indicator directly, without
				// notifying the adapter.
				Subscription subscription = dataHashMap.get(position);
				
				if(!subscription.isSelected){
					
				view.findViewById(R.id.selectorImageView).
				setBackgroundResource(R.drawable.v2_jy_selected);
				subscription.isSelected = true;
				}else{
					view.findViewById(R.id.selectorImageView).
					setBackgroundResource(R.drawable.v2_jy_unselected);
					subscription.isSelected = false;
				}
				
			}
		});
		
		ibOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Copies each visible row's flag onto the base entry with the same title. Topics
				// hidden by the current filter keep their existing flags.
				for(Subscription item : baseDataHashMap.values()){
					
					Subscription tmp = findDataHashMapByTitle(item.title);
					
					if(tmp != null){
						
						item.isSelected = tmp.isSelected;
					}
					
				}
				
				int size = baseDataHashMap.size();
				for(int i = 0 ; i < size ; i++){
					isSelected[i] = baseDataHashMap.get(i).isSelected ? 1 : 0;
				}
				
				intResult = 0;
				
				// pack the selections into a bitmask
				for(int i = 0 ; i < isSelected.length ; i++){
					// Rebuilds the mask from the flags. For example, with topics 0, 1 and 5
					// selected, the result is 1 + 2 + 32 = 35.
					intResult = intResult + (isSelected[i] << i);
				}
				
				ColSubsImpl impl = new ColSubsImpl(context);
				ColsubsResult colResult = new ColsubsResult();
				colResult.id = ChmobileApplication.mUser.id;
				colResult.result = intResult;
				
				// Deletes the user's row before inserting, so the table holds one mask per user
				// id.
				impl.execSql("delete from colsubsresult WHERE id = ?", new String[]{String.valueOf(ChmobileApplication.mUser.id)});
				impl.insert(colResult);
				finish();
			}
		});
		
		ibBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSearchCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				searchEditText.clearFocus();
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				
				btnSearchCancel.setVisibility(View.GONE);
			}
		});
		
		searchEditText = (EditText) findViewById(R.id.search_text);
		
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					btnSearchCancel.setVisibility(View.VISIBLE);
				}else{
					btnSearchCancel.setVisibility(View.GONE);
				}
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String search = searchEditText.getText().toString();
				
				findSubscribe(search);
			}
		});
		
	}

	@Override
	protected void getData() {
		prepareInitData();
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Uses the filtered map, so only matching topics are counted; getView looks rows up by
			// the same 0-based keys.
			return dataHashMap.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and every field plus the selection icon is rewritten
			// below so that no stale state carries over.
			if(convertView == null){
			convertView= LayoutInflater.from(context).inflate(R.layout.v2_edu_subscribel_list_item, null);
			}
			TextView type=(TextView)convertView.findViewById(R.id.titleTextView);
			TextView detail=(TextView)convertView.findViewById(R.id.detailTextView);
			ImageView typeIco = (ImageView) convertView.findViewById(R.id.iconImageView);
			ImageView state=(ImageView) convertView.findViewById(R.id.selectorImageView);
			Subscription subscription = dataHashMap.get(position);
			typeIco.setBackgroundResource(subscription.imgId);
			type.setText(subscription.title);
			detail.setText(subscription.detail);
			if(subscription.isSelected){
				state.setBackgroundResource(R.drawable.v2_jy_selected);
			}else{
				state.setBackgroundResource(R.drawable.v2_jy_unselected);
			}
			return convertView;
		}
		
	}
	
	public class Subscription{
		
		public int imgId;
		public String title;
		public String detail;
		public Boolean isSelected;
		
		public Subscription(int resId, String title, String detail, Boolean selected){
			this.imgId = resId;
			this.title = title;
			this.detail = detail;
			this.isSelected = selected;
		}
	}
	
	/**
	 * Full set of six topics, keyed by topic index. The bitmask is read into this map and written
	 * from it.
	 */
	private HashMap<Integer, Subscription> baseDataHashMap = new HashMap<Integer, EduSubscribeListActivity.Subscription>();
	/**
	 * myAdapter must already exist here because it is notified at the end, so setView has to run
	 * before getData.
	 */
	private void prepareInitData(){
		
		int length = strTypes.length;
		
		for(int i = 0 ; i < length ; i++){
			baseDataHashMap.put(i, new Subscription(resIds[i], strTypes[i], strDetails[i], false));	
		}
		
		ColSubsImpl impl = new ColSubsImpl(context);
		List<ColsubsResult> colsubsResult = impl.rawQuery("select * from colsubsresult WHERE id = ?", new String[]{String.valueOf(ChmobileApplication.mUser.id)});
		
		
		// A user with no row is saved with all topics selected. intResult keeps its default of 63,
		// so every flag below also comes out set.
		if(colsubsResult == null || colsubsResult.size() == 0){
			ColsubsResult colResult = new ColsubsResult();
			colResult.id = ChmobileApplication.mUser.id;
			colResult.result = 0b111111;
			impl.insert(colResult);
		}else{
			intResult = colsubsResult.get(0).result;
		}
		
		
		for(int i = 0 ; i < isSelected.length ; i++){
			
			// Extracts bit i as 0 or 1. For example, a stored mask of 5 (binary 101) selects
			// topics 0 and 2 only.
			isSelected[i] = ((intResult & (1 << i)) >> i);
			Subscription subscription = baseDataHashMap.get(i);
			subscription.isSelected = (isSelected[i] == 0 ? false : true);
		}
		
		// HashMap.clone makes a shallow copy: a new map holding the same Subscription objects.
		// Clearing dataHashMap during a search therefore leaves the base map intact while flags
		// stay shared.
		dataHashMap = (HashMap<Integer, Subscription>) baseDataHashMap.clone();
		myAdapter.notifyDataSetChanged();
		
	}
	
	public void findSubscribe(String str){
		if(str != null || str != ""){
			
			// Rebuilds the visible map with consecutive keys from 0, so adapter positions line up
			// with entries.
			dataHashMap.clear();
			
			int length = strTypes.length;
			
			int count = 0;
			
			for(int i = 0 ; i < length ; i++){
				String title = strTypes[i];
				// A plain substring match against the topic title. Typing "天地" keeps "小学天地" and
				// "中学天地" as keys 0 and 1, and an empty string matches all six.
				if(title.contains(str)){
					
					Subscription subscription = findByTitle(title);
					dataHashMap.put(count++, subscription);
				}
			}
			
		}else{
			
			dataHashMap = (HashMap<Integer, Subscription>) baseDataHashMap.clone();
		}
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Scans keys 0 to size-1, which relies on baseDataHashMap being keyed by consecutive topic
	 * indices; it returns null when no title matches.
	 */
	public Subscription findByTitle(String title){
		int size = baseDataHashMap.size();
		Subscription result = null;
		for(int i = 0 ; i < size ; i++){
			Subscription item = baseDataHashMap.get(i);
			if(title.equals(item.title)){
				result = item;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same scan over the filtered map, whose keys are also consecutive from 0. A null result means
	 * the topic is not currently visible, and the OK handler then leaves that topic's base flag as
	 * it was.
	 */
	public Subscription findDataHashMapByTitle(String title){
		int size = dataHashMap.size();
		Subscription result = null;
		for(int i = 0 ; i < size ; i++){
			Subscription item = dataHashMap.get(i);
			if(title.equals(item.title)){
				result = item;
				break;
			}
		}
		return result;
	}
}
