/*
 * Lists education news for the sections the current user subscribes to, loading pageSize items at
 * a time as the user scrolls. onResume reads the user's six-bit subscription mask from the local
 * colsubsresult table, turns it into a comma list of section ids in sectionIds, and calls
 * prepareData. GetEduNewsTask fetches the current page with those ids, appends the items to
 * listDataOfOthers, advances page and updates hasMore, and ListAdapter renders the list. The
 * subscribe button clears the list and resets paging, so returning to this screen rebuilds the
 * mask and reloads from page 1.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.ColSubsImpl;
import com.ralsarex.mobile72.js.data.model.ColsubsResult;
import com.ralsarex.mobile72.js.data.model.LogRet;
import com.ralsarex.mobile72.js.data.model.V2EduNewsData;
import com.ralsarex.mobile72.js.data.model.V2EduNewsRet;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.telnenix.api.school.android.ClientException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 功能描述: 教育资讯列表页<br>
 */
public class EduNewsListActivity extends BaseActivity2 {
    private Context context;
    /**
     * Backing list for ListAdapter; it grows one page at a time and is cleared only by the
     * subscribe button.
     */
    private List<V2EduNewsData> listDataOfOthers;
    private ListAdapter newsAdapter;
    private Button btnBack, btnSubscribe;
    private AsyncTask<Void, Void, V2EduNewsRet> task;
    private View footerView;
    private ListView newsListView;
    private boolean isFinish = false;
    /**
     * Becomes false once a page comes back empty, which stops the scroll listener from requesting
     * more.
     */
    private boolean hasMore = true;
    /**
     * True only from initParmas until the end of the first onResume, so the first resume always
     * fetches, even with an empty mask.
     */
    private boolean firstCreate = false;
    /**
     * Set by the subscribe button so the next onResume rebuilds sectionIds and reloads the list.
     */
    private boolean isGotoColSubs = false;
    /**
     * Next 1-based page to request; it advances only after a non-empty page arrives.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Comma-terminated section id list such as "4032,4034,"; it stays empty when the mask is 0.
     */
    private StringBuffer sectionIds;


    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_edu_news_list);
    }

    @Override
    protected void initParmas() {
        context = this;
        firstCreate = true;
        
        listDataOfOthers = new ArrayList<V2EduNewsData>();
        newsAdapter = new ListAdapter(context);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs only on the first resume or after returning from the subscribe screen; other
    	// resumes keep the list already loaded.
    	if (isGotoColSubs||firstCreate){
    		isGotoColSubs = false;
        	
        	// Default mask with all six bits set, which the loop below reads as all sections; it
        	// is also stored for a user who has no row yet.
        	int result = 0x3F;
        	ColSubsImpl impl = new ColSubsImpl(context); 
        	List<ColsubsResult> colsubsResult = impl.rawQuery("select * from colsubsresult WHERE id = ?", new String[]{String.valueOf(ChmobileApplication.mUser.id)});
        	if ((colsubsResult == null)||(colsubsResult.size() == 0)){
        		ColsubsResult colResult = new ColsubsResult();
        		colResult.id = ChmobileApplication.mUser.id;
        		colResult.result = 0x3F;
        		impl.insert(colResult);
        	}else{
        		// Only the first row for this user id is used.
        		result = colsubsResult.get(0).result;
        	}
        	// The footer is removed after each load or when the mask is empty, so it is added back
        	// before a new load.
        	if (newsListView.getFooterViewsCount()==0)
        		newsListView.addFooterView(footerView, null, true);
            sectionIds = new StringBuffer("");
            // With result 0x05 (bits 0 and 2 set) the loop builds "4032,4034,".
            if (result != 0) {
	            // each set bit i of the subscription mask selects section 403(i+2)
	            for(int i=0;i<6;i++) {
	            	if ((result&(1<<i))>0) {
	            		sectionIds.append("403"+(i+2)+",");
	            	}
	            }
         	prepareData();
            }
            else {
            	Toast.makeText(context, "订阅栏目为空，请重新设置", Toast.LENGTH_LONG).show();
            	newsListView.removeFooterView(footerView);
            	newsAdapter.notifyDataSetChanged();
            	// With no sections selected, a return from the subscribe screen does not fetch;
            	// only the very first resume still fetches, with an empty sectionIds.
            	if (firstCreate)
            		prepareData();
            }
            firstCreate = false;
         }
    }
    

    private void prepareData() {
        // Skips a new fetch while one is RUNNING, so repeated scroll events do not request the
        // same page twice; a finished task is replaced.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new GetEduNewsTask().execute();
        }
    }

    @Override
    protected void initView() {
    	btnSubscribe = (Button) findViewById(R.id.btnSubscribe);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling keeps a running request from appending into the list that is cleared
				// next; page goes back to 1 so onResume reloads from the start.
				if (task != null) {
		            task.cancel(true);
		        }
				isGotoColSubs = true;
				listDataOfOthers.clear();
	            page = 1;
	            newsAdapter.notifyDataSetChanged();
				Intent i = new Intent(EduNewsListActivity.this, EduSubscribeListActivity.class);
				startActivity(i);
			}
		
        	
        });
    	
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EduNewsListActivity.this.finish();
            }
        });

        newsListView = (ListView) findViewById(R.id.listView);
        footerView = View.inflate(this, R.layout.v2_edu_news_list_loading, null);
        newsListView.addFooterView(footerView, null, true);

        newsListView.setAdapter(newsAdapter);
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on any scroll-state change while the last row is visible; with 10 items
                // plus the footer, getCount() is 11 and the check is getLastVisiblePosition() ==
                // 10.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
                    prepareData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }

        });
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // Positions at or past the data size belong to the footer row, so tapping it does
                // nothing.
                if (index < listDataOfOthers.size()) {
                	// Marking the item as read lets getView hide its unread marker on the next
                	// redraw.
                	listDataOfOthers.get(index).isRead = true;
                	newsAdapter.notifyDataSetChanged();
                    Intent intent = new Intent(context, EduNewsShowActivity.class);
                    intent.putExtra("edudata", listDataOfOthers.get(index));
                    startActivity(intent);
                }
            }

        });
    }

    private class GetEduNewsTask extends AsyncTask<Void, Void, V2EduNewsRet> {

        @Override
        protected V2EduNewsRet doInBackground(Void... params) {
            V2EduNewsRet ret = null;
            try {
                // Uses page and sectionIds as they stand when the task runs; a ClientException
                // goes to doError and the task returns null.
                ret = getApi().getEduNewsV2(context, sectionIds.toString(), page, pageSize);
            } catch (ClientException e) {
                doError(e);
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isFinish = false;
            // Disabling the list during the request blocks item clicks until onPostExecute enables
            // it again.
            newsListView.setEnabled(false);
        }

        @Override
        protected void onPostExecute(V2EduNewsRet result) {
            super.onPostExecute(result);
            newsListView.setEnabled(true);
            isFinish = true;
            // On failure page and hasMore stay unchanged, so the next scroll to the end retries
            // the same page.
            if (result == null || result.code != 0) {
                Toast.makeText(context, "获取失败", Toast.LENGTH_LONG).show();
            }
            else {
                newsListView.setVisibility(View.VISIBLE);
                // A non-empty page moves page forward by one (for example from 1 to 2 after the
                // first ten items); an empty page ends paging.
                if (result.data != null && result.data.size() != 0) {
                    page++;
                    hasMore = true;
                    for(int i=0;i<result.data.size();i++) {
                        listDataOfOthers.add(result.data.get(i));
                    }
                    newsAdapter.notifyDataSetChanged();
                }
                else {
                    hasMore = false;
                }
            }
            // The footer is removed after every response, success or failure, and only onResume
            // adds it back.
            newsListView.removeFooterView(footerView);
        }

    }

    @Override
    protected void onDestroy() {
        CleanUtil.cancelTask(task);
        super.onDestroy();
    }

    /**
     * Reads the activity's list directly for its count and rows; getItem and getItemId return
     * placeholders that the shown code does not use.
     */
    private class ListAdapter extends BaseAdapter {
        private Context context;

        public ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return listDataOfOthers.size();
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
            
            // Reuses a recycled row when one is given, otherwise inflates a new one without a
            // parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v2_edu_news_list_item,
                        null);
            }
            // only items created after this date can show the unread marker
            boolean flag = false;
    	    // If createat fails to parse, flag stays false and the unread marker stays hidden;
    	    // only the leading yyyy-MM-dd part of each string is read.
    	    try {
    	    	String myString = "2014-05-23";
    	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);		
    	    	Date d = sdf.parse(myString);
    	    	String myString2 = listDataOfOthers.get(position).createat;
    	    	Date nowdate = sdf.parse(myString2); 
    	    	flag = nowdate.after(d);
    	    } catch (ParseException e) {
                Log.i("TAG", e.getMessage());
                e.printStackTrace();
    	    }
    	    Log.i("TAG", "1:"+listDataOfOthers.get(position).eduinfotitle+ ":"+!flag);
    	    // The marker shows only for items that are unread and newer than the cutoff.
    	    if ((listDataOfOthers.get(position).isRead==true)||(!flag))
    	    	((ImageView) convertView.findViewById(R.id.weiduTextView)).setVisibility(View.GONE);
    	    else
    	    	((ImageView) convertView.findViewById(R.id.weiduTextView)).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.itemTitle)).setText(listDataOfOthers.get(position).eduinfotitle);
            ((TextView) convertView.findViewById(R.id.itemContent)).setText(listDataOfOthers.get(position).eduinfosummary);
            ((TextView) convertView.findViewById(R.id.itemType)).setText(EduSubscribeListActivity.strTypes[listDataOfOthers.get(position).section_id-4032]);
            ((TextView) convertView.findViewById(R.id.itemDateTime)).setText(listDataOfOthers.get(position).createat);
            return convertView;
        }
        
    }
    
    /**
     * Sends one log entry with the fixed event code 500002 and the source type and id given to the
     * constructor.
     */
    class AddLogTask extends AsyncTask<Void, Void, LogRet> {
    	private long source_type;
    	private String source_id;

    	public AddLogTask(long sourcetype, String sourceid) {
    		source_type = sourcetype;
    	    source_id = sourceid;
    	}

    	@Override
    	protected LogRet doInBackground(Void... args) {
    		LogRet ret = null;
    		try {
    			// A ClientException is ignored and the task returns null.
    			ret = getApi().addLog(getApplicationContext(), 500002, source_type, source_id);
    		} catch (ClientException e) {
    		}
    		return ret;
    	}
    }

}
