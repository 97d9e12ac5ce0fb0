/*
 * Stores a task result as a row of the v2cluster table via ahibernate. result, taskId and position
 * are public, while userId and contackerId are private behind getters and setters. All the
 * accessors copy values without checks.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "v2cluster")
public class V2Cluster extends Base implements Serializable {
	private static final long serialVersionUID = 1L;
	@Column(name = "result")
	public String result;
	/**
	 * Carries both annotations, so Gson reads it from the taskId JSON key and ahibernate stores it
	 * in the taskId column.
	 */
	@SerializedName("taskId")
	@Column(name = "taskId")
	public String taskId;
	@Column(name = "position")
	public String position;
	@Column(name = "userId")
	private String userId;
	@Column(name = "contackerId")
	private String contackerId;

	public String getResult() {
		return result;
	}

	/**
	 * A static accessor that returns the serialVersionUID constant, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getPosition() {
		return position;
	}

	public String getUserId() {
		return userId;
	}

	public String getContackerId() {
		return contackerId;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setContackerId(String contackerId) {
		this.contackerId = contackerId;
	}

}
