/*
 * Shows a list of message packs handed in through the "msgs" intent extra and opens one in a
 * detail screen when tapped. getIntentParams fills msgs, and setView binds ListAdapter and the tap
 * handler, both reading that same list. A tap sets the pack's readFlag to 1 locally, redraws the
 * list, and starts SetReadStateTask to report the read state to the server in the background. It
 * then starts XxzxDetailActivity with the tapped pack.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.XxzxMsgPack;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class XxzxMsgListActivity extends BaseActivity2
{

    /**
     * Stays null when the extra is absent; getCount then reports zero rows.
     */
    private List<XxzxMsgPack> msgs = null;
    private ListAdapter adapter;
    
    @Override
    protected void setMainView()
    {
        setContentView(R.layout.xxzx_msg_list);
    }
    
    @Override
    protected void getIntentParams()
    {
        super.getIntentParams();
        // Unchecked cast: the extra must be a serialized List of XxzxMsgPack.
        msgs = (List<XxzxMsgPack>) getIntent().getSerializableExtra("msgs");
    }
    
    @Override
    protected void setView()
    {
        findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
        adapter=new ListAdapter();
        ((ListView)findViewById(R.id.list)).setAdapter(adapter);
        ((ListView)findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The server call runs off the UI thread and its result does not change the list,
				// so the local flag is set right away and the unread marker clears without
				// waiting.
				new SetReadStateTask(msgs.get(position).message.id).execute();
				msgs.get(position).readFlag =1;
				// Makes getView redraw the tapped row with readFlag 1, which removes the unread
				// background.
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(context, XxzxDetailActivity.class);
        		intent.putExtra("message", msgs.get(position));
        		startActivity(intent);
			}
        	
        });
    }
    
    /**
     * Null becomes an empty string, and text longer than 40 characters is cut to its first 40 plus
     * "。。。". For example, a 50-character message shows as 43 characters, while exactly 40
     * characters is left as is.
     */
    private String getShortMsg (String msg)
    {
    	if (msg == null) {
    		msg = "";
    	} else if (msg.length() > 40) {
    		msg = msg.substring(0, 40) + "。。。";
    	}
    	
    	return msg;
    }
    
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.titlebtn_cancel)
        {
            finish();
        }
    }
    
    /**
     * Reads msgs directly, so readFlag changes show after notifyDataSetChanged.
     */
    private class ListAdapter extends BaseAdapter
    {
        
        @Override
        public int getCount()
        {
            return msgs == null ? 0 : msgs.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled, so every field below is set on each call to replace the previous
            // item's values.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.xxzx_msg_list_item, null);
            }
            int readFlag = msgs.get(position).readFlag;
            System.out.print(readFlag);
            // A readFlag of 0 shows the unread marker; any other value clears the background with
            // resource 0.
            if (msgs.get(position).readFlag == 0)
            {
                convertView.findViewById(R.id.state).setBackgroundResource(R.drawable.xxzx_noread);
            }
            else
            {
                convertView.findViewById(R.id.state).setBackgroundResource(0);
            }
            ((TextView) convertView.findViewById(R.id.content)).setText(getShortMsg(msgs.get(position).message.msgContent));
            ((TextView) convertView.findViewById(R.id.title)).setText(msgs.get(position).message.msgTitle);
            ((TextView) convertView.findViewById(R.id.time)).setText(msgs.get(position).message.sendTime);
            return convertView;
        }
        
    }
    
    /**
     * Reports one message id as read; the id is fixed when the task is built.
     */
    private class SetReadStateTask extends AsyncTask<Void, Void, Result>
    {
        private long messageId = 0;
        
        public SetReadStateTask(long mId)
        {
             messageId  = mId;
        }
        
        @Override
        protected Result doInBackground(Void... params)
        {
        	Result ret = null;
            try
            {
            	// On ClientException the trace is printed and null is returned. The list already
            	// shows the message as read.
            	ret = getApi().setMsgReadedXxzx(context, messageId);
            }
            catch (ClientException e)
            {
                e.printStackTrace();
            }
            return ret;
        }
        
        @Override
        protected void onPostExecute(Result result)
        {
            super.onPostExecute(result);
        }
        
    }
}
