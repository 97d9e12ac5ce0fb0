/*
 * Base for message-list adapters that can highlight a search keyword. Subclasses call
 * setnameandcontent, which shows name and content as plain text when no keyword is set. Otherwise
 * it colours every occurrence of the keyword blue in both views.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseSmsAdapter extends BaseAdapter {

	protected String keywords;
	public void setKeywords(String keywords){
		this.keywords=keywords;
	}
	protected void setnameandcontent(TextView tv_name, TextView tv_content,
			String name, String content) {
		if (TextUtils.isEmpty(keywords)) {
			tv_name.setText(name);
			tv_content.setText(content);
		} else {
			setkeywords(tv_name, tv_content, name, content);
		}

	}
	
	protected void setkeywords(TextView tv_name, TextView tv_content,
			String name, String content) {
		// If either text is null, neither view is updated and both keep what they showed before.
		if(name==null||content==null) return;
		SpannableString spanname=new SpannableString(name);
		SpannableString spancontent=new SpannableString(content);
		
		Matcher m;
		int start;
		int end;
		// The keywords are quoted before compiling, so they match as literal text.
		Pattern p=Pattern.compile(Pattern.quote(keywords));
		m=p.matcher(spanname);
		// find resumes after each match, so hits never overlap: keyword "aa" in "aaaa" colours 0–2
		// and 2–4.
		while(m.find()){
			start=m.start();
			end=m.end();
			spanname.setSpan(new ForegroundColorSpan(Color.BLUE),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}
		tv_name.setText(spanname);
		
		p=Pattern.compile(Pattern.quote(keywords));
		m=p.matcher(spancontent);
		while(m.find()){
			start=m.start();
			end=m.end();
			spancontent.setSpan(new ForegroundColorSpan(Color.BLUE),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}
		tv_content.setText(spancontent);
		
	}
	/**
	 * Null observers are skipped because the base class's observable rejects null.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(observer!=null)
		super.unregisterDataSetObserver(observer);
	}
	
	
}
