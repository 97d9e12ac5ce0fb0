/*
 * Row for the "cluster" table, mapped by the ahibernate annotations. Each of the three String
 * fields is stored in a column of the same name: fromUserid, toRecordid and taskId. The getters
 * and setters only read and write those fields.
 */
package com.ralsarex.mobile72.js.data.chatbean;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "cluster")
public class V2Cluster {
	
	@Column(name = "fromUserid")
	String fromUserid;
	
	@Column(name = "toRecordid")
	String toRecordid;
	
	@Column(name = "taskId")
	String taskId;
	
	
	public String getFromUserid() {
		return fromUserid;
	}
	public void setFromUserid(String fromUserid) {
		this.fromUserid = fromUserid;
	}
	
	public String getToRecordid() {
		return toRecordid;
	}
	public void setToRecordid(String toRecordid) {
		this.toRecordid = toRecordid;
	}
	
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	

}
